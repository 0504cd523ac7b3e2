package com.sellatix.mobile;

import android.os.Bundle;

/** 
 * Interface für den Rückruf aus den Melde-Dialogs
 */
public interface MeldungDialogCallback {
	/** Key für Übergabe der Aktion */
	public final static String KEY_MELDUNG_ACTION = "KEY_MELDUNG_ACTION";
	/**
	 * Bundle keys for commitMeldung: the reason for CANCEL_MELDUNG, and start and end as long
	 * milliseconds for MELDEN with a self-chosen time span.
	 */
	public final static String KEY_GRUND = "KEY_GRUND";
	public final static String KEY_MELD_START_TIME = "KEY_MELD_START_TIME";
	public final static String KEY_MELD_END_TIME = "KEY_MELD_END_TIME";
	
	/** Parameter für die Aktion */
	public final static String PARAM_ACTION = "action";
	/** Wert für Meldeaktion */
	public final static String VALUE_PARAM_ACTION_MELDEN = "m";
	/** Wert für Meldeaktion (keine Zeit) */
	public final static String VALUE_PARAM_ACTION_NO_TIME = "da";
	/** Wert für Meldeaktion (Storno) */
	public final static String VALUE_PARAM_ACTION_STORNO = "s";
	/** Wert für Aktion Absage */
	public final static String VALUE_PARAM_ACTION_CANCEL_MELDUNG = "a";
	
	/** Parameter für Startzeit */ 
	public final static String PARAM_START_TIME = "start";
	/** Parameter für Endzeit */ 
	public final static String PARAM_END_TIME = "ende";
	/** Parameter für Grund */ 
	public final static String PARAM_REASON = "grund";
	/** Parameter für Einsatz-ID */
	public final static String PARAM_EINSATZ_ID = "id";
	
	/**
	 * Enumeration für einzelne Aktionen der Teilnehmer/Mitglieds/Benutzers
	 */
	public static enum Action {
		/** Teilnehmer meldet sich für einen Einsatz */
		MELDEN,
		/** Teilnehmer sagt sich für einen Einsatz ab */
		CANCEL_MELDUNG,
		/** Teilnehmer hat keine Zeit */
		NO_TIME,
		/** Meldung wird storniert */
		STORNO,
		/** kein Callback getätigt */
		NO_ACTION;
		/**
		 * Gibt die Ressource der warten String-Message zu jedem enum zurück. bei NO_ACTION IllegalStateException
		 * @return String Message
		 */
		public int getPendingTextResourceId() {
			// -1 is returned only for a constant that no case handles. At present every constant
			// either sets a resource or throws.
			int ressourceId = -1;
			switch(this) {
				case MELDEN: {
					ressourceId = R.string.helfer_meldung_melden_pending;
					break;
				}
				case STORNO: {
					ressourceId = R.string.helfer_meldung_storno_pending;
					break;
				}
				case NO_ACTION: {
					throw new IllegalStateException("Aktion " + this + " hat keine Warten-Text");
				}
				case CANCEL_MELDUNG: {
					ressourceId = R.string.helfer_meldung_absage_pending;
					break;
				}
				// NO_TIME shows the same pending text as CANCEL_MELDUNG.
				case NO_TIME: {
					ressourceId = R.string.helfer_meldung_absage_pending;
					break;
				}
			}
			return ressourceId;
		}
	}

	/**
	 * Wird aufgrufen, nachdem auf den OK-Button der Meldung gedrückt wurde. 
	 * @param aBundle Beinhaltet alle Einstellungen für die Meldung, z.B. welche Aktion ausgeführt werden soll sowie 
	 * 		- Start/Endzeit bei einer Meldung mit eigenem Zeitraum
	 *        - Grund bei einer Absage
	 */
	public void commitMeldung(Bundle aBundle);
}
