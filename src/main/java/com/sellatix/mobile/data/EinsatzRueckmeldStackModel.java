/*
 * Stores one record per einsatz_id, ref_user_id and SEND or RECEIVE type. Each record holds two
 * query flags, a real end time, treatment and transport counts, the time and user of the
 * statistics entry, and a helper remark. OrmLite maps the annotated fields to the table named by
 * TableCols.PATH, and toContentVal builds the same row by hand from the same column constants. The
 * String setter overloads parse raw text into the typed fields. A ServerReturnValue carries the
 * server's answer, kept only in memory and in Java serialization.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;

import com.sellatix.mobile.storage.DbModel;
import com.sellatix.mobile.storage.HiOrgBaseColumns;
import com.sellatix.mobile.tools.DataTools;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The table name comes from TableCols.PATH, so changing that constant changes the table OrmLite
 * reads and writes.
 */
@DatabaseTable(tableName = EinsatzRueckmeldStackModel.TableCols.PATH)
public class EinsatzRueckmeldStackModel implements DbModel, Serializable {
	/**
	 * The fixed serialVersionUID lets serialized instances read back while the field layout stays
	 * compatible; changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 3780757311643502462L;

	/**
	 * The text form of each constant is what toContentVal writes into the type column and what
	 * createFromDB expects back.
	 */
	public static enum Type {
		SEND, 
		RECEIVE;
		/**
		 * Matching is exact and case-sensitive: "SEND" and "RECEIVE" map to their constants, text
		 * such as "send" throws IllegalArgumentException, and a null argument throws
		 * NullPointerException on the equals call.
		 */
		public static Type createFromDB(String typ) {
			if(typ.equals(SEND.toString()))			return SEND;
			if(typ.equals(RECEIVE.toString()))		return RECEIVE;
			throw new IllegalArgumentException("Bei dem String handelt es sich um keinen erlaubten Rückmelde-Typ: " + typ);
		}
		@Override
		public String toString() {
			// Each case returns the constant's name explicitly, so the stored text does not depend
			// on the default enum naming; no current constant reaches the throw below the switch.
			switch (this) {
			case SEND:
				return "SEND";
			case RECEIVE:
				return "RECEIVE";
			}
			throw new IllegalArgumentException("Bei dem String handelt es sich um keinen erlaubten Rückmelde-Typ: " + this);
		}
	};
	/**
	 * The OrmLite annotations below and toContentVal both use these column names, so a row written
	 * either way uses the same columns.
	 */
	public final static class TableCols implements HiOrgBaseColumns {
		public static final String PATH = "hiorg__einsatz_rueckmeld_stack";
		/**
		 * <p>
		 * TypeName: long
		 * </p>
		 */
		public static final String EINSATZ_ID = "einsatz_id";
		
		/**Typ: SEND oder RECEIVE</br>
		 * <p>
		 * TypeName: String - für den Type siehe {@link Type}
		 * </p>
		 */
		public static final String TYPE = "type";
		
		/**Zeigt an, ob eine Endzeitabfrage gestellt wurde</br>
		 * <p>
		 * TypeName: boolean
		 * </p>
		 */
		public static final String ENDZEIT_ABFRAGE = "endzeit_abfrage";
		
		/**
		 * <p>
		 * TypeName: Date
		 * </p>
		 */
		public static final String REAL_ENDZEIT = "real_endzeit";
		
		/**Zeigt an, ob eine Dienststatistikabfrage ausgeführt wurde</br>
		 * <p>
		 * TypeName: boolean
		 * </p>
		 */
		public static final String DIENSTSTAT_ABFRAGE = "dienststat_abfrage";
		
		/**Anzahl der Behandlungen
		 * <p>
		 * TypeName: int
		 * </p>
		 */
		public static final String DIENSTSTAT_BEHANDLUNGEN = "dienststat_behandlungen";
		
		/**Anzahl der Transporte
		 * <p>
		 * TypeName: int
		 * </p>
		 */
		public static final String DIENSTSTAT_TRANSPORTE = "dienststat_transporte";
		
		/**
		 * <p>
		 * TypeName: Date
		 * </p>
		 */
		public static final String DIENSTSTAT_EINTRAG_ZEIT = "dienststat_eintrag_zeit";
		/**
		 * <p>
		 * TypeName: String
		 * </p>
		 */
		public static final String DIENSTSTAT_EINTRAG_USER_ID = "dienstat_eintrag_user_id";
		public static final String DIENSTSTAT_EINTRAG_USER_NAME = "dienststat_eintrag_user_name";
		/**Helfer-Bemerkung<br/>
		 * <p>
		 * TypeName: String
		 * </p>
		 */
		public static final String HELFER_BEMERKUNG = "helferbem";
	}
	/**
	 * Einsatz-ID
	 */
	public final static String PARAM_EINSATZ_ID = "id";
	/**
	 * Reale Endzeit
	 */
	public final static String PARAM_REALEND = "realendzeit";
	/**
	 * (Anzahl der Behandlungen)
	 */
	public final static String PARAM_ANZ_BEHANDLUNGEN = "anz_behandlungen";
	/**
	 * (Anzahl der Transporte)
	 */
	public final static String PARAM_ANZ_TRANSPORTE = "anz_transporte";
	
	/**
	 * Helfer-Bemerkung
	 */
	public final static String PARAM_HELFER_BEM = "helferbem";
	

	/**
	 * With generatedId, OrmLite assigns _id when the object is inserted, so a new object reports 0
	 * from getId until it has been stored.
	 */
	@DatabaseField(generatedId=true, columnName = "_id")
	private long id;
	/**
	 * @see #PARAM_EINSATZ_ID
	 */
	@DatabaseField(columnName = TableCols.EINSATZ_ID, uniqueCombo = true)
	private long einsatz_id;
	/**
	 * This column is named by a literal here and in toContentVal, so both places must change
	 * together. It is the second part of the unique combination with einsatz_id and type.
	 */
	@DatabaseField(columnName="ref_user_id", uniqueCombo = true)
	private String ref_user_id;
	/**
	 * OrmLite stores the enum by its name. Because the triple einsatz_id, ref_user_id and type is
	 * uniqueCombo, one einsatz and user can have at most one SEND row and one RECEIVE row.
	 */
	@DatabaseField(columnName=TableCols.TYPE, uniqueCombo = true)
	private Type type;
	/**
	 * Both flags are primitives, so they always have a value (false by default) and satisfy
	 * canBeNull=false.
	 */
	@DatabaseField(columnName=TableCols.ENDZEIT_ABFRAGE , canBeNull=false)
	private boolean endzeitAbfrage;
	/**
	 * realEndzeit may stay null; toContentVal then passes it through dateToDbFormat and writes
	 * null.
	 */
	@DatabaseField(columnName = TableCols.REAL_ENDZEIT, canBeNull = true, dataType=DataType.DATE)
	private Date realEndzeit;
	@DatabaseField(columnName=TableCols.DIENSTSTAT_ABFRAGE, canBeNull=false)
	private boolean dienststatAbfrage;
	/**
	 * The column is declared nullable, but the primitive int reads 0 whenever no count was set,
	 * including when the String setter got null or empty text.
	 */
	@DatabaseField(columnName=TableCols.DIENSTSTAT_BEHANDLUNGEN, canBeNull=true)
	private int anzBehandlungen;
	@DatabaseField(columnName=TableCols.DIENSTSTAT_TRANSPORTE, canBeNull=true)
	private int anzTransporte;
	@DatabaseField(columnName = TableCols.DIENSTSTAT_EINTRAG_ZEIT, canBeNull = true, dataType=DataType.DATE)
	private Date dienststatEintragZeit;
	@DatabaseField(columnName=TableCols.DIENSTSTAT_EINTRAG_USER_ID, canBeNull=true)
	private String dienststatEintragUserId;
	@DatabaseField(columnName=TableCols.DIENSTSTAT_EINTRAG_USER_NAME, canBeNull=true)
	private String dienststatEintragUserName;
	/**Helfer-Bemerkung*/
	@DatabaseField(columnName=TableCols.HELFER_BEMERKUNG, canBeNull=true)
	private String helferBem;
	
	/**
	 * This field has no annotation, so OrmLite never stores or loads it. It stays null on every
	 * object read from the table until setServerReturnValue is called.
	 */
	private ServerReturnValue serverReturnValue;

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getEinsatz_id() {
		return einsatz_id;
	}

	public void setEinsatz_id(long einsatz_id) {
		this.einsatz_id = einsatz_id;
	}

	public String getRef_user_id() {
		return ref_user_id;
	}

	public void setRef_user_id(String ref_user_id) {
		this.ref_user_id = ref_user_id;
	}
	
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public boolean isEndzeitAbfrage() {
		return endzeitAbfrage;
	}
	/**
	 * Returns the flag as a number, 1 for true and 0 for false; toContentVal uses this form so the
	 * column gets an integer.
	 */
	public int getEndzeitAbfrage() {
		return isEndzeitAbfrage() ? 1 : 0;
	}

	public void setEndzeitAbfrage(boolean endzeitAbfrage) {
		this.endzeitAbfrage = endzeitAbfrage;
	}
	/**
	 * Boolean.TRUE.toString().substring(0, 1) is "t", so only the exact string "t" sets the flag.
	 * "true", "T" and "1" all clear it, and null throws NullPointerException on equals.
	 */
	public void setEndzeitAbfrage(String endzeitAbfrage) {
		setEndzeitAbfrage(endzeitAbfrage.equals(Boolean.TRUE.toString().substring(0, 1)));
	}

	public boolean isDienststatAbfrage() {
		return dienststatAbfrage;
	}
	public int getDienststatAbfrage() {
		return isDienststatAbfrage() ? 1 : 0;
	}

	public void setDienststatAbfrage(boolean dienststatAbfrage) {
		this.dienststatAbfrage = dienststatAbfrage;
	}
	
	/**
	 * Uses the same rule as setEndzeitAbfrage(String): only "t" gives true.
	 */
	public void setDienststatAbfrage(String dienststatAbfrage) {
		setDienststatAbfrage(dienststatAbfrage.equals(Boolean.TRUE.toString().substring(0, 1)));
	}

	public Date getRealEndzeit() {
		return realEndzeit;
	}
	/**
	 * Formats only hour and minute, using a new formatter on each call, so an end time of 17:05 on
	 * any day yields "17:05". realEndzeit must be set before this is called.
	 */
	public String getRealEndzeitString() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);
		return sdf.format(realEndzeit);
	}

	public void setRealEndzeit(Date realEndzeit) {
		this.realEndzeit = realEndzeit;
	}
	/**
	 * 
	 * @param realEndzeit2parse Datum als String im Format von {@link DataTools#DB_DATE_FORMAT}
	 * @throws ParseException
	 */
	public void setRealEndzeit(String realEndzeit2parse) throws ParseException {
		setRealEndzeit(DataTools.DB_DATE_FORMAT.parse(realEndzeit2parse));
	}

	public int getAnzBehandlungen() {
		return anzBehandlungen;
	}

	public void setAnzBehandlungen(int dienststatBehandlungen) {
		this.anzBehandlungen = dienststatBehandlungen;
	}
	/**
	 * Null or empty text is ignored and the previous count is kept. Any other non-numeric text,
	 * such as "3a", throws NumberFormatException from parseInt.
	 */
	public void setAnzBehandlungen(String dienststatBehandlungen) {
		if(dienststatBehandlungen != null && !dienststatBehandlungen.isEmpty())
			setAnzBehandlungen(Integer.parseInt(dienststatBehandlungen));
	}

	public int getAnzTransporte() {
		return anzTransporte;
	}

	public void setAnzTransporte(int dienststatTransporte) {
		this.anzTransporte = dienststatTransporte;
	}
	/**
	 * Follows the same rules as setAnzBehandlungen(String).
	 */
	public void setAnzTransporte(String dienststatTransporte) {
		if(dienststatTransporte != null && !dienststatTransporte.isEmpty())
			setAnzTransporte(Integer.parseInt(dienststatTransporte));
	}

	public Date getDienststatEintragZeit() {
		return dienststatEintragZeit;
	}

	public void setDienststatEintragZeit(Date dienststatEintragZeit) {
		this.dienststatEintragZeit = dienststatEintragZeit;
	}
	/**Konvertiert den übergebenen String DD.MM.YYYY in ein Date-Objekt, die Uhrzeit bleibt die aktuelle*/
	public void setDienststatEintragZeit(String dienststatEintragZeit) {
		if(dienststatEintragZeit != null && !dienststatEintragZeit.isEmpty()) {
			// split takes a regular expression, so the dot has to be escaped; unescaped, every
			// character would count as a separator.
			String[] strArr = dienststatEintragZeit.split("\\.");
			// Input with any other number of parts, such as one with no year, is ignored without
			// change. A non-numeric part throws NumberFormatException.
			if(strArr.length == 3) {
				int day = Integer.parseInt(strArr[0]);
				int mon = Integer.parseInt(strArr[1]);
				int year= Integer.parseInt(strArr[2]);

				// Starts from the current moment, so the resulting time of day is the clock time
				// at the call, not midnight.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, day);
				// Calendar.MONTH beginnt bei 0
				cal.set(Calendar.MONTH, mon - 1);
				cal.set(Calendar.YEAR, year);
				// Passes the result to the Date overload; for a month part of 3, Calendar.MONTH
				// was set to 2.
				setDienststatEintragZeit(cal.getTime());
			}
		}
	}

	public String getDienststatEintragUserId() {
		return dienststatEintragUserId;
	}

	public void setDienststatEintragUserId(String dienststatEintragUserId) {
		this.dienststatEintragUserId = dienststatEintragUserId;
	}

	public String getDienststatEintragUserName() {
		return dienststatEintragUserName;
	}

	public void setDienststatEintragUserName(String dienststatEintragUserName) {
		this.dienststatEintragUserName = dienststatEintragUserName;
	}

	public String getHelferBem() {
		return helferBem;
	}

	public void setHelferBem(String helferBem) {
		this.helferBem = helferBem;
	}

	public ServerReturnValue getServerReturnValue() {
		return serverReturnValue;
	}

	public void setServerReturnValue(ServerReturnValue serverReturnValue) {
		this.serverReturnValue = serverReturnValue;
	}

	public enum DienstatStatus {ALREADY_SAVED, NO_STATISTIC_SAVED, NULL; 
		/**
		 * Maps the server's text, which uses spaces ("ALREADY SAVED", "NO STATISTIC SAVED"), to
		 * constants with underscores. An empty string gives NULL, any other text throws
		 * IllegalArgumentException, and a null argument throws NullPointerException on isEmpty.
		 */
		public static DienstatStatus create(String status) {
			if(status.isEmpty())					return NULL;
			else if(status.equals("ALREADY SAVED"))	return ALREADY_SAVED;
			else if(status.equals("NO STATISTIC SAVED"))	return NO_STATISTIC_SAVED;
			else throw new IllegalArgumentException("Bei dem String handelt es sich um keinen erlaubten Rückmelde-Dienststatistik-Status: " + status);
		}
	}

	/**
	 * Rückgabewerte des Servers auf eine Rückmeldung
	 */
	public class ServerReturnValue implements Serializable {

		private static final long serialVersionUID = -3589473279719879464L;
		private DienstatStatus dienstatStatus;
		private ServerStatus status;
		private String fehler;

		/**
		 * dienstatStatus is parsed first, so a value DienstatStatus.create rejects stops
		 * construction before status and fehler are set. As a non-static inner class, this type
		 * can only be created through an EinsatzRueckmeldStackModel instance.
		 */
		public ServerReturnValue(String dienstatStatus, String status, String fehler) {
			setDienstatStatus(dienstatStatus);
			setStatus(status);
			setFehler(fehler);
		}

		public DienstatStatus getDienstatStatus() {
			return dienstatStatus;
		}

		public void setDienstatStatus(DienstatStatus dienstatStatus) {
			this.dienstatStatus = dienstatStatus;
		}
		public void setDienstatStatus(String dienstatStatus) {
			setDienstatStatus(DienstatStatus.create(dienstatStatus));
		}

		public ServerStatus getStatus() {
			return status;
		}

		public void setStatus(ServerStatus status) {
			this.status = status;
		}
		public void setStatus(String status) {
			// ServerStatus.create decides which texts this setter accepts.
			setStatus(ServerStatus.create(status));
		}

		public String getFehler() {
			return fehler;
		}

		public void setFehler(String fehler) {
			this.fehler = fehler;
		}
	}
	
	/**
	 * Returns null for a null date, so optional dates go into ContentValues as null; any other
	 * date is formatted with DataTools.DB_DATE_FORMAT.
	 */
	public String dateToDbFormat(Date time) {
		if(time == null)
			return null;
		
		String formatted = DataTools.DB_DATE_FORMAT.format(time);
		return formatted;
	}

	@Override
	public ContentValues toContentVal() {
		// Fills the same columns as the annotations but leaves out _id. Flags go in as 1 or 0 and
		// dates as DB_DATE_FORMAT text.
		ContentValues values = new ContentValues();
		values.put(TableCols.EINSATZ_ID, getEinsatz_id());
		values.put("ref_user_id", getRef_user_id());
		// getType() must be non-null here; a model without a type throws NullPointerException at
		// this call.
		values.put(TableCols.TYPE, getType().toString());
		values.put(TableCols.ENDZEIT_ABFRAGE, getEndzeitAbfrage());
		values.put(TableCols.REAL_ENDZEIT, dateToDbFormat(getRealEndzeit()));
		values.put(TableCols.DIENSTSTAT_ABFRAGE, getDienststatAbfrage());
		values.put(TableCols.DIENSTSTAT_BEHANDLUNGEN, getAnzBehandlungen());
		values.put(TableCols.DIENSTSTAT_TRANSPORTE, getAnzTransporte());
		values.put(TableCols.DIENSTSTAT_EINTRAG_ZEIT, dateToDbFormat(getDienststatEintragZeit()));
		values.put(TableCols.DIENSTSTAT_EINTRAG_USER_ID, getDienststatEintragUserId());
		values.put(TableCols.DIENSTSTAT_EINTRAG_USER_NAME, getDienststatEintragUserName());
		values.put(TableCols.HELFER_BEMERKUNG, getHelferBem());
		return values;
	}
}
