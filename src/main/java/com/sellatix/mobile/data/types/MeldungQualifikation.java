/*
 * Maps a MeldungQualifikation between the letters N, P and Q read by create, the full names
 * written by toString and read back by fromString, and a NULL constant for anything unrecognized.
 */
package com.sellatix.mobile.data.types;

import com.sellatix.mobile.tools.ErrorHelpers;

public enum MeldungQualifikation
{
	NICHT_QUALIFIZIERT,
	PRAKTIKANT,
	QUALIFIZIERT,
	NULL;
	
	public static MeldungQualifikation create(String q)
	{
		if (q != null)
		{
			if (q.equals("N"))
			{
				return NICHT_QUALIFIZIERT;
			}
			else if (q.equals("P"))
			{
				return PRAKTIKANT;
			}
			else if (q.equals("Q"))
			{
				return QUALIFIZIERT;
			}
		}

		// A null or unknown letter is reported through ErrorHelpers before NULL is returned.
		// fromString, by contrast, falls back to NULL without reporting.
		ErrorHelpers.sendAcraIllegalStateReport("Unbekannte MeldungQualifikation erhalten: "+q);

		return NULL;
	}

	@Override
	public String toString()
	{
		switch (this)
		{
			case NICHT_QUALIFIZIERT:
				return "NICHT_QUALIFIZIERT";
			case PRAKTIKANT:
				return "PRAKTIKANT";
			case QUALIFIZIERT:
				return "QUALIFIZIERT";
			default:
				return "NULL";
		}
	}

	public static MeldungQualifikation fromString(String string){
		if (string != null)
		{
			if (string.equals("NICHT_QUALIFIZIERT"))
			{
				return NICHT_QUALIFIZIERT;
			}
			else if (string.equals("PRAKTIKANT"))
			{
				return PRAKTIKANT;
			}
			else if (string.equals("QUALIFIZIERT"))
			{
				return QUALIFIZIERT;
			}
		}
		return NULL;
	}

}
