/*
 * Converts HelferMeldungTyp values between a server letter read by create, the upper-case name
 * written by toString and read by createFromDB, and the dialog action that getAction picks for
 * each value.
 */
package com.sellatix.mobile.data.types;

import com.sellatix.mobile.einsaetze.MeldungDialogCallback;

public enum HelferMeldungTyp
{
	FEST,
	MELD,
	ABGESAGT,
	RUECKMELD,
	NULL,
	IMPLIZITE_ABSAGE;
	
	public static HelferMeldungTyp create(final String typ)
	{
		// Null or empty input gives the NULL constant, but an unrecognized first letter returns
		// Java null. No letter maps to IMPLIZITE_ABSAGE, so that value can only come from
		// createFromDB.
		return typ == null || typ.isEmpty() ?
			NULL : typ.toCharArray()[0] == 'f' ?
				FEST : typ.toCharArray()[0] == 'm' ?
					MELD : typ.toCharArray()[0] == 'a' ?
						ABGESAGT : typ.toCharArray()[0] == 'r' ? RUECKMELD : null;
	}
	
	/**
	 * Unlike create, a null argument throws NullPointerException here, and an unknown name yields
	 * Java null rather than NULL.
	 */
	public static HelferMeldungTyp createFromDB(final String typ)
	{
		return typ.isEmpty() ? NULL : typ.equals("FEST") ?
			FEST : typ.equals("MELD") ?
				MELD : typ.equals("ABGESAGT") ?
					ABGESAGT : typ.equals("IMPLIZITE_ABSAGE") ?
						IMPLIZITE_ABSAGE : typ.equals("RUECKMELD") ? RUECKMELD : null;
	}
	
	public MeldungDialogCallback.Action getAction(boolean isTermin)
	{
		switch(this)
		{
			// FEST depends on the flag: getAction(true) gives CANCEL_MELDUNG and getAction(false)
			// gives NO_ACTION. IMPLIZITE_ABSAGE has no case, so it falls to the default and throws
			// IllegalStateException.
			case FEST:
				return isTermin ? MeldungDialogCallback.Action.CANCEL_MELDUNG : MeldungDialogCallback.Action.NO_ACTION;
			case MELD:
				return MeldungDialogCallback.Action.CANCEL_MELDUNG;
			case ABGESAGT:
				return MeldungDialogCallback.Action.STORNO;
			case RUECKMELD:
				return MeldungDialogCallback.Action.MELDEN;
			case NULL:
				return MeldungDialogCallback.Action.NO_ACTION;
			default:
				throw new IllegalStateException("HelferMeldungTyp unbekannt: " + this);
		}
	}

	@Override
	public String toString()
	{
		switch (this)
		{
			case FEST:				return "FEST";
			case MELD:				return "MELD";
			case ABGESAGT:				return "ABGESAGT";
			case RUECKMELD:				return "RUECKMELD";
			case NULL: 				return "NULL";
			case IMPLIZITE_ABSAGE:	return "IMPLIZITE_ABSAGE";
			default:
				throw new NullPointerException();
		}
	}
}
