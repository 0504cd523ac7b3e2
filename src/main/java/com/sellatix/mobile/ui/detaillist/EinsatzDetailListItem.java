/*
 * Base for detail-list rows whose tag must be one of the EinsatzDetailTag constants, and home of
 * the view-type numbers that can be stored per row through setItemViewType.
 */
package com.sellatix.mobile.ui.detaillist;

/**
 * Enthaelt alle noetigen INFOS fuer die im Detail List auftaucheden Elemente
 * 
 */
public abstract class EinsatzDetailListItem extends CustomViewListItem {
	public static enum EinsatzDetailTag implements Tag {
		LADE_SPINNER, OFFLINE_WIEDERHOLEN, DATUM, HELFER_ZEIT, VERANSTALTUNGSORT, TREFFPUNKT, VERANSTALTER_TEL, VERANSTALTER_EMAIL, VERANSTALTER_ADRESSE, VERANSTALTER_FIRMA, ANSPRECHPARTNER, KLEIDUNG, MELDUNG, MELDESCHLUSS, RUECKMELDUNG, EINSATZLEITER, PERSONAL_ANZEIGEN, VERPFLEGUNG, ANZAHL_BESUCHER, EINSATZ_NR, BEMERKUNG, BEMERKUNG_INTERN, WEITERE_SCHICHTEN, HINWEIS_FREIAGBE, MELDE_QUALIFIKATION_HINWEIS, VERANSTALTER_NAME
	}

	public EinsatzDetailListItem(final EinsatzDetailTag tag) {
		super(tag);
	}

	// Setup ViewTypes
	/**
	 * Types fuer unterschiedliche View Types
	 * 
	 */
	public static interface Types {
		int DIVIDER = 0;
		int TITEL = 1;
		int INFO = 2;
		int INFO_SPINNER = 3;
		int SECTION_TITLE = 4;
		int LADE_SPINNER = 5;
		int OFFLINE_WIEDERHOLEN = 6;
	}

	/**
	 * Counts the constants in Types by reflection, since interface fields are public static, which
	 * gives seven here; adding a constant raises it, and the values 0 to 6 stay below COUNT only
	 * while they run on from zero without gaps.
	 */
	public static int COUNT = Types.class.getFields().length;
}
