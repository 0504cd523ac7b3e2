/*
 * Stores one staffing requirement of an Einsatz, linked by einsatz_id and mapped to a table
 * through ORMLite. It holds a head count, up to three qualifications, two trainings, a driving
 * licence, a remark and a Typ. The long setters create referenced objects that carry only an id.
 * The fillIn methods then copy display names into them from lookup lists. toString turns those
 * names into a multi-line label, and sort and compareTo order profiles by Typ#getOrder.
 */
package com.sellatix.mobile.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sellatix.mobile.storage.AusbildungDataPersister;
import com.sellatix.mobile.storage.FahrerlaubnisDataPersister;
import com.sellatix.mobile.storage.QualifikationDataPersister;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Model-Klasse eines Anforderungsprofils.
 * 
 */
@DatabaseTable(tableName = Anforderungsprofil.TableCols.PATH)
public class Anforderungsprofil implements Serializable, Comparable<Anforderungsprofil> {

	/**
	 * toString uses these only when none of the three qualifications produced text; an anzahl of
	 * exactly 1 picks the singular form, and any other value, including 0, picks the plural.
	 */
	private static final String DEFAULT_BEZ_PERSONEN_SINGULAR = "Person";
	private static final String DEFAULT_BEZ_PERSONEN_PLURAL = "Personen";

	// ##### MembersVariables #####
	@DatabaseField(columnName = TableCols._ID, generatedId = true)
	private long id;

	/**
	 * Holds the id of the owning Einsatz; it is written by setEinsatzId and read by getEinsatz_id.
	 */
	@DatabaseField(columnName = TableCols.EINSATZ_ID)
	private long einsatz_id;

	@DatabaseField(columnName = TableCols.ANZAHL)
	private int anzahl;

	/**
	 * The long setter creates a model that holds only its number, via setZahl; fillInQualiData
	 * later fills in the short and long names.
	 */
	@DatabaseField(columnName = TableCols.QUALI_1, persisterClass = QualifikationDataPersister.class)
	private QualifikationenModel quali1;

	@DatabaseField(columnName = TableCols.QUALI_2, persisterClass = QualifikationDataPersister.class)
	private QualifikationenModel quali2;

	@DatabaseField(columnName = TableCols.QUALI_3, persisterClass = QualifikationDataPersister.class)
	private QualifikationenModel quali3;

	/**
	 * The long setters store only the online id; fillInAusbildungData later copies the name (bez)
	 * from a lookup list.
	 */
	@DatabaseField(columnName = TableCols.AUSB_1, persisterClass = AusbildungDataPersister.class)
	private Ausbildung ausbildung1;

	@DatabaseField(columnName = TableCols.AUSB_2, persisterClass = AusbildungDataPersister.class)
	private Ausbildung ausbildung2;

	/**
	 * The long setter stores only the bit value; fillInFahrerlaubnisData later fills in bez and
	 * kurz from a lookup list.
	 */
	@DatabaseField(columnName = TableCols.FAHRERLAUBNIS, persisterClass = FahrerlaubnisDataPersister.class)
	private Fahrerlaubnis fahrerlaubnis;

	@DatabaseField(columnName = TableCols.BEMERKUNG)
	private String bemerkung;

	/**
	 * Decides the position of the profile in sort and compareTo; setType(String) sets it from a
	 * one-letter code.
	 */
	@DatabaseField(columnName = TableCols.TYPE)
	private Typ type;

	// ##### Sort #####
	public static void sort(List<Anforderungsprofil> profile) {
		// The comparator only delegates to compareTo. Collections.sort is stable, so profiles with
		// the same Typ keep their relative order.
		Collections.sort(profile, new Comparator<Anforderungsprofil>() {
			@Override
			public int compare(Anforderungsprofil lhs, Anforderungsprofil rhs) {
				return lhs.compareTo(rhs);
			}
		});
	}

	/**
	 * Die <code>Anforderungsprofile</code> werden nach deren {@link Typ#getOrder()} geordnet.
	 * 
	 * <pre>
	 * 	<code>e → n → z → o</code>
	 * </pre>
	 * 
	 * @see Typ
	 * @see Typ#getOrder()
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(@NonNull Anforderungsprofil another) {
		// Both profiles need a type, because getOrder is called on getType(). The orders lie
		// between 0 and 3, so the difference cannot overflow. For example, EXCLUSIV (0) against
		// NORMAL (1) gives -1, which puts the exclusive profile first.
		return this.getType().getOrder() - another.getType().getOrder();
	}

	/**
	 * Returns true only when this profile sorts strictly earlier, so two profiles of the same Typ
	 * give false.
	 */
	public boolean isLessThan(Anforderungsprofil other) {
		return compareTo(other) < 0;
	}

	// ### Getter & Setter ###
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setEinsatzId(long id) {
		einsatz_id = id;
	}

	public long getEinsatz_id() {
		return einsatz_id;
	}

	public int getAnzahl() {
		return anzahl;
	}

	public void setAnzahl(int anzahl) {
		this.anzahl = anzahl;
	}

	public QualifikationenModel getQuali1() {
		return quali1;
	}

	/**
	 * Each call replaces the previous object, so any names filled in earlier are lost until
	 * fillInQualiData runs again.
	 */
	public void setQuali1(long quali1) {
		this.quali1 = new QualifikationenModel();
		this.quali1.setZahl(quali1);
	}

	public void setQuali1(QualifikationenModel quali1) {
		this.quali1 = quali1;
	}

	public QualifikationenModel getQuali2() {
		return quali2;
	}

	public void setQuali2(long quali2) {
		this.quali2 = new QualifikationenModel();
		this.quali2.setZahl(quali2);
	}

	public void setQuali2(QualifikationenModel quali2) {
		this.quali2 = quali2;
	}

	public QualifikationenModel getQuali3() {
		return quali3;
	}

	public void setQuali3(long quali3) {
		this.quali3 = new QualifikationenModel();
		this.quali3.setZahl(quali3);
	}

	public void setQuali3(QualifikationenModel quali3) {
		this.quali3 = quali3;
	}

	public Ausbildung getAusbildung1() {
		return ausbildung1;
	}

	public void setAusbildung1(long ausbildung1) {
		this.ausbildung1 = new Ausbildung();
		this.ausbildung1.setOnline_id(ausbildung1);
	}

	public void setAusbildung1(Ausbildung ausbildung1) {
		this.ausbildung1 = ausbildung1;
	}

	public Ausbildung getAusbildung2() {
		return ausbildung2;
	}

	public void setAusbildung2(long ausbildung2) {
		this.ausbildung2 = new Ausbildung();
		this.ausbildung2.setOnline_id(ausbildung2);
	}

	public void setAusbildung2(Ausbildung ausbildung2) {
		this.ausbildung2 = ausbildung2;
	}

	public Fahrerlaubnis getFahrerlaubnis() {
		return fahrerlaubnis;
	}

	public void setFahrerlaubnis(long fahrerlaubnis) {
		this.fahrerlaubnis = new Fahrerlaubnis();
		this.fahrerlaubnis.setBit(fahrerlaubnis);
	}

	public void setFahrerlaubnis(Fahrerlaubnis fahrerlaubnis) {
		this.fahrerlaubnis = fahrerlaubnis;
	}

	public String getBemerkung() {
		// Returns "" instead of null, so toString skips the remark through appendString's empty
		// check.
		return bemerkung == null ? "" : bemerkung;
	}

	public void setBemerkung(String bemerkung) {
		this.bemerkung = bemerkung;
	}

	public Typ getType() {
		return type;
	}

	public void setType(String type) {
		// Only the first character is examined, so both "n" and "normal" map to NORMAL; an empty
		// or unknown code throws IllegalArgumentException.
		this.type = Typ.fromShortString(type);
	}

	public void setType(Typ type) {
		this.type = type;
	}

	// ##### Other public methods #####
	/**
	 * Setzt die Detailinformationen aus den uebergebenen Quailisten in die Qualifikationen dieser Instanz.
	 * 
	 * @param qualisListe
	 *            Liste der moeglichen Qualistufenlisten
	 */
	public void fillInQualiData(List<QualifikationListe> qualisListe) {
		// Each list states its own position, which is matched to quali1, quali2 or quali3. A
		// position other than 1 to 3 throws IllegalStateException, and an empty slot is skipped.
		for (QualifikationListe qualiListe : qualisListe) {
			QualifikationenModel qualiDataModel = getQualModelByPosition(qualiListe.getListenPosition());
			if (qualiDataModel == null) {
				continue;
			}

			// The entry is matched on the map id of the stored model; if the list has no such
			// entry, the names stay unchanged.
			QualifikationenModel qualiDetails = qualiListe.getEintragByMapId(qualiDataModel.getMapId());
			if (qualiDetails == null) {
				continue;
			}

			qualiDataModel.setBezeichnung(qualiDetails.getBezeichnung());
			qualiDataModel.setBezeichnungLang(qualiDetails.getBezeichnungLang());
		}
	}

	/**
	 * Both trainings are resolved independently against the same list; a null slot is ignored
	 * inside setAusbiData.
	 */
	public void fillInAusbildungData(List<Ausbildung> ausbiListe) {
		setAusbiData(ausbildung1, ausbiListe);
		setAusbiData(ausbildung2, ausbiListe);
	}

	public void fillInFahrerlaubnisData(List<Fahrerlaubnis> fahrerlaubnisList) {
		if (fahrerlaubnis == null) {
			return;
		}

		// The licence is matched by its bit value; if there is no match, bez and kurz stay as they
		// were.
		Fahrerlaubnis fData = Fahrerlaubnis.findFahrerlaubnisByBit(fahrerlaubnis.getBit(), fahrerlaubnisList);
		if (fData != null) {
			fahrerlaubnis.setBez(fData.getBez());
			fahrerlaubnis.setKurz(fData.getKurz());
		}
	}

	// ##### Internal methods #####
	private void setAusbiData(Ausbildung ausbildung, List<Ausbildung> ausbiListe) {
		if (ausbildung == null) {
			return;
		}

		// The first list entry with an equal online id supplies the name; if none matches, bez is
		// left untouched.
		Ausbildung ausbiData = Ausbildung.findAusbildungByOnlineId(ausbildung.getOnline_id(), ausbiListe);
		if (ausbiData != null) {
			ausbildung.setBez(ausbiData.getBez());
		}
	}

	private QualifikationenModel getQualModelByPosition(int listenPosition) {
		QualifikationenModel ret;
		switch (listenPosition) {
		case 1:
			ret = quali1;
			break;
		case 2:
			ret = quali2;
			break;
		case 3:
			ret = quali3;
			break;
		default:
			throw new IllegalStateException("Unbekannte Quali-Listen-Position: " + listenPosition);
		}

		return ret;
	}

	// ##### ToString #####
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Tracks whether anything has been written yet, so a delimiter appears only between
		// entries and never before the first one.
		boolean prependDelimiter = false;
		prependDelimiter = appendString(getQuali1(), sb, prependDelimiter);
		prependDelimiter = appendString(getQuali2(), sb, prependDelimiter);
		prependDelimiter = appendString(getQuali3(), sb, prependDelimiter);

		// Ohne Qualifikationen wird 'Personen' ausgegeben. Falls die anzahl 1 ist, wird es Singular
		if (!prependDelimiter) {
			String bezPersonen = getDefaultBezPersonen();
			prependDelimiter = appendString(bezPersonen, sb, false);
		}

		// Trainings and the licence follow, each on its own line and only if its text is non-empty
		// and not "-ohne-".
		prependDelimiter = appendString(getAusbildung1(), sb, prependDelimiter);
		prependDelimiter = appendString(getAusbildung2(), sb, prependDelimiter);

		prependDelimiter = appendString(getFahrerlaubnis(), sb, prependDelimiter);

		// The remark is separated by a blank line instead of a single newline. Example: no
		// qualification names, anzahl 2, training "X" and remark "Y" give "Personen\nX\n\nY".
		appendString(getBemerkung(), sb, prependDelimiter, "\n\n");

		return sb.toString();
	}

	private String getDefaultBezPersonen() {
		return anzahl == 1 ? DEFAULT_BEZ_PERSONEN_SINGULAR : DEFAULT_BEZ_PERSONEN_PLURAL;
	}

	private boolean appendString(@Nullable Object object, @NonNull StringBuilder sb, boolean prependDelimiter) {
		return appendString(object, sb, prependDelimiter, "\n");
	}

	/**
	 * append String, if object is not null, not empty and not "-ohne-"
	 * 
	 * @param object
	 *            object, whose string is appended
	 * @param sb
	 *            StringBuilder
	 * @param prependDelimiter
	 *            if true, the string will be appended to the StringBuilder with a preceded delimiter. Otherwise the
	 *            string is appended, if it exists.
	 * @param delimiter
	 *            to separate the previously appended object
	 * @return true, if a string was appended now or the given prependDelimiter was already true
	 */
	private boolean appendString(@Nullable Object object, @NonNull StringBuilder sb, boolean prependDelimiter,
			@NonNull String delimiter) {

		// Skips null objects, objects whose toString() is empty, and objects whose text is exactly
		// "-ohne-".
		if (object != null && !object.toString().isEmpty() && !object.toString().equals("-ohne-")) {
			// delimiter for any other string than the first one!
			if (prependDelimiter) {
				sb.append(delimiter);
			}

			sb.append(object.toString());
			// Returning true here makes the next caller prepend its delimiter; on a skip, the
			// incoming flag is passed through unchanged.
			prependDelimiter = true;
		}

		return prependDelimiter;
	}

	// ##### Inner Classes #####
	/**
	 * Beinhaltet die moeglichen Anforderungsprofiltypen
	 * 
	 */
	public enum Typ {
		NORMAL, EXCLUSIV, ZUSATZ, OPTIONAL;

		public static Typ fromShortString(String t) {
			Typ ret;
			if (t.isEmpty()) {
				throw new IllegalArgumentException("Kein zulässiger Typ eines Anforderungprofils");
			}

			// Compares only the first character; a null argument fails with NullPointerException
			// at isEmpty().
			if (t.toCharArray()[0] == 'n') {
				ret = NORMAL;
			} else if (t.toCharArray()[0] == 'e') {
				ret = EXCLUSIV;
			} else if (t.toCharArray()[0] == 'z') {
				ret = ZUSATZ;
			} else if (t.toCharArray()[0] == 'o') {
				ret = OPTIONAL;
			} else {
				throw new IllegalArgumentException("Kein zulässiger Typ eines Anforderungprofils: " + t);
			}

			return ret;
		}

		@Override
		public String toString() {
			// Produces the same one-letter codes that fromShortString accepts, so the two convert
			// back and forth.
			String ret;
			switch (this) {
			case NORMAL:
				ret = "n";
				break;
			case EXCLUSIV:
				ret = "e";
				break;
			case ZUSATZ:
				ret = "z";
				break;
			case OPTIONAL:
				ret = "o";
				break;
			default:
				throw new IllegalArgumentException("Kein zulässiger Typ eines Anforderungprofils");
			}

			return ret;
		}

		/**
		 * @return die <code>int</code>-Ordnung des Typs, um die Gruppirungreihenfolge zu ermitteln.
		 */
		public int getOrder() {
			// EXCLUSIV has the lowest order, so it sorts ahead of NORMAL, ZUSATZ and OPTIONAL.
			int ret;
			switch (this) {
			case NORMAL:
				ret = 1;
				break;

			case EXCLUSIV:
				ret = 0;
				break;

			case ZUSATZ:
				ret = 2;
				break;

			case OPTIONAL:
				ret = 3;
				break;

			default:
				throw new IllegalArgumentException("Kein zulässiger Typ eines Anforderungprofils");
			}
			return ret;
		}
	}

	/**
	 * Beinhaltet die Spalten-Definition der Tabelle, in der Daten zu Anforderungsprofile gespeichert werden.
	 * 
	 */
	public final static class TableCols {
		public final static String PATH = "hiorg__anforderungsprofile";
		public final static String _ID = "_id";
		public final static String EINSATZ_ID = "einsatz_id";
		public final static String ANZAHL = "anzahl";
		public final static String QUALI_1 = "quali1";
		public final static String QUALI_2 = "quali2";
		public final static String QUALI_3 = "quali3";
		public final static String AUSB_1 = "ausb1";
		public final static String AUSB_2 = "ausb2";
		public final static String FAHRERLAUBNIS = "fahrerlaubnis";
		public final static String BEMERKUNG = "bemerkung";
		public final static String TYPE = "type";
	}
}
