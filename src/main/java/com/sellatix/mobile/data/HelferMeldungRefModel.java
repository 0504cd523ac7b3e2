/*
 * Holds one ORMLite-persisted reference entry tied to an einsatz id and a user id, with a
 * HelferMeldungTyp, start and end times, two remark texts and a MeldungQualifikation flag. Only
 * fields annotated with @DatabaseField are stored. Names, contact status, three
 * QualifikationenModel values and the PositionsBox object exist only in memory and must be set by
 * callers after loading. Time setters accept Unix-second strings, raw timestamps or
 * database-formatted strings, and fall back to the epoch on bad input. getSubText combines times,
 * qualification warning, remarks and qualification names into a display text whose layout depends
 * on the type.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.util.Log;

import com.sellatix.mobile.data.ContactModel.Status;
import com.sellatix.mobile.data.types.HelferMeldungTyp;
import com.sellatix.mobile.data.types.MeldungQualifikation;
import com.sellatix.mobile.storage.DbModel;
import com.sellatix.mobile.tools.DataTools;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = "hirg__helfer_meldung_reference")
public class HelferMeldungRefModel implements DbModel, Serializable {

    private static final long serialVersionUID = 7283190459502542567L;
    private static final String LOG_TAG = HelferMeldungRefModel.class.getName();

    @DatabaseField(generatedId = true)
    private long id;

    public HelferMeldungRefModel() { }

    /**
     * Sets only user, remarks and type. einsatzId has a non-null column and still needs
     * setEinsatzId before the row is stored.
     */
    public HelferMeldungRefModel(String user_id, String bem, String bemEinteilung, HelferMeldungTyp type) {
        super();
        setUser_id(user_id);
        setBemerkung(bem);
        setBemerkungEinteilung(bemEinteilung);
        setType(type);
	}

    @Override
	public long getId() {
        return id;
    }

    @DatabaseField(columnName = "einsatz_id", canBeNull = false)
    private long einsatzId;
	
	public void setEinsatzId(long aktionId) {
        this.einsatzId = aktionId;
    }
	
	@DatabaseField(columnName = "type", canBeNull = false)
	private HelferMeldungTyp type;

    public HelferMeldungTyp getType() {
        return type;
    }

    public void setType(HelferMeldungTyp type) {
        this.type = type;
    }
	
	@DatabaseField(columnName = "user_id", canBeNull = false)
	private String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

	private String name;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    private String vorname;

    public String getVorname() { return vorname; }

    public void setVorname(String vorname) { this.vorname = vorname; }

    @DatabaseField(columnName = "meldung_qualifikation", canBeNull = true)
	private MeldungQualifikation meldungQualifikation = MeldungQualifikation.NULL;

    public boolean isPraktikant(){
		return this.meldungQualifikation.equals(MeldungQualifikation.PRAKTIKANT);
	}

    public boolean isNichtQualifiziert() {
        return this.meldungQualifikation.equals(MeldungQualifikation.NICHT_QUALIFIZIERT);
    }

    public void setMeldungQualifikation(MeldungQualifikation meldungQualifikation) {
        this.meldungQualifikation = meldungQualifikation;
    }

    private Status contactStatus;

    private Status getContactStatus() {
        // An unset status counts as AKTIV, so isGesperrt is false until GESPERRT is set
        // explicitly.
        return (contactStatus == null ? Status.AKTIV : contactStatus);
    }

    public void setContactStatus(Status status) { this.contactStatus = status; }

    public boolean isGesperrt(){
        return ( getContactStatus().equals(Status.GESPERRT) );
    }

    private QualifikationenModel quali1;

	public void setQuali1(QualifikationenModel quali) {
		this.quali1 = quali;
	}

	private QualifikationenModel quali2;

    public void setQuali2(QualifikationenModel quali) {
		this.quali2 = quali;
	}

	private QualifikationenModel quali3;

	public void setQuali3(QualifikationenModel quali) {
		this.quali3 = quali;
	}

	@DatabaseField(columnName = "start_time", dataType = DataType.DATE)
	private Date startTime;

    public Date getStartTime() { return startTime; }

    /**
     * Treats the string as Unix seconds and multiplies by 1000 for the millisecond Date, so "90"
     * becomes 90000 ms. Null, empty or non-numeric input stores new Date(0). getZeitString later
     * discards such an epoch value as older than a year.
     */
    public void setStartTime(String startTime) {
        if (startTime == null) {
            setStartTime(new Date(0));
        } else if(startTime.isEmpty()) {
            setStartTime(new Date(0));
		} else {
			try{
                setStartTime(new Date(Long.parseLong(startTime) * 1000));
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "NumberFormatException", e);
                setStartTime(new Date(0));
            }
        }
	}

    public void setStartTimeFromUnixTS(long startTimeStamp) {
        setStartTime( new Date(startTimeStamp * 1000) );
    }

    /**
     * Unlike the single-argument overload, null leaves the current value untouched. With parse
     * true the text goes through DataTools.DB_DATE_FORMAT, and any exception stores the epoch.
     * With parse false it is read as Unix seconds.
     */
    public void setStartTime(String startTime, boolean parse) throws ParseException {
        if (startTime == null){
            return;
		}

        if (parse){
			try {
                setStartTime(DataTools.DB_DATE_FORMAT.parse(startTime));
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception", e);
                setStartTime(new Date(0));
            }
		}else{
			setStartTime(startTime);
		}
	}

	void setStartTime(Date startTime){
		this.startTime = startTime;
	}


	@DatabaseField(columnName = "end_time", dataType = DataType.DATE)
	private Date endTime;

    public Date getEndTime() { return endTime; }

    /**
     * Same handling as the string start-time setter: seconds times 1000, and the epoch for null,
     * empty or unparsable input.
     */
    public void setEndTime(String endTime) {
        if (endTime == null) {
            setEndTime(new Date(0));
        } else if(endTime.isEmpty()) {
            setEndTime(new Date(0));
		} else {
			try{
                setEndTime( new Date(Long.parseLong(endTime) * 1000));
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "NumberFormatException", e);
                setEndTime(new Date(0));
            }
        }
    }

    public void setEndTimeFromUnixTS(long endTimeStamp) {
        setEndTime( new Date(endTimeStamp * 1000) );
    }

    /**
     * Null returns without a change. parse chooses between DB_DATE_FORMAT parsing and Unix-second
     * parsing, as in the start-time variant.
     */
    public void setEndTime(String endTime, boolean parse) throws ParseException {
		if(endTime == null){
			return;
		}

        if(parse){
			try {
                setEndTime(DataTools.DB_DATE_FORMAT.parse(endTime));
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception", e);
                setEndTime(new Date(0));
            }
        } else {
            setEndTime(endTime);
        }
	}

	void setEndTime(Date endTime){
		this.endTime = endTime;
	}


    @DatabaseField(columnName = "posbox", canBeNull = true)
    private String posbox;

    private PositionsBox positionsBox;

    public String getPosbox(){
        // The PositionsBox object wins over the stored column string. That string is used only
        // when no object is set, and "" is returned when both are null. setPosbox(String) does not
        // clear an earlier object, which then still takes precedence.
        return positionsBox == null ? (posbox == null ? "" : posbox) : positionsBox.toString();
    }

    public PositionsBox getPosboxObject() {
        return positionsBox;
    }

    public void setPosbox(PositionsBox posbox){
        // A null box is ignored. Otherwise the column string is kept in sync with the object's
        // toString so the persisted value matches.
        if ( posbox != null ) {
            this.positionsBox = posbox;
            this.posbox = positionsBox.toString();
        }
    }

    public void setPosbox(String posbox) {
        this.posbox = posbox;
    }

    @DatabaseField(columnName = "bem")
    private String bemerkung;

    public String getBemerkung() { return (bemerkung == null ? "" : bemerkung); }

    public void setBemerkung(String bemerkung) { this.bemerkung = bemerkung; }

    @DatabaseField(columnName = "bem_einteilung")
    private String bemerkungEinteilung;

    public void setBemerkungEinteilung(String bemerkungEinteilung) {
        this.bemerkungEinteilung = bemerkungEinteilung;
	}

    private String getBemerkungEinteilung() {return (bemerkungEinteilung == null ? "" : bemerkungEinteilung); }

    @Override
    public ContentValues toContentVal() {
        return null;
    }

    @Override
	public String toString() {
		return DataTools.formatDisplayName(name, vorname);
	}
	
	@Override
	public int hashCode() {
        // Truncates the generated id to int. Equal ids give equal hashes, which keeps this
        // consistent with equals.
        return (int) getId();
    }
	
	@Override
	public boolean equals(Object obj) {
        // Identity rests only on the generated id, so any two instances with the same id are equal
        // whatever their other fields hold.
        if (obj instanceof HelferMeldungRefModel && ((HelferMeldungRefModel) obj).getId() == getId()) {
            return true;
        }
		return false;
	}
	public CharSequence getSubText() {
	    StringBuilder sb = new StringBuilder();
        // Meldung oder Festmeldung: Zeitangabe voranstellen, danach weiter wie bei Absagen
        switch (getType()) {

            case MELD:
			case FEST:
                sb.append(getZeitString());
            case ABGESAGT:
			case IMPLIZITE_ABSAGE:
                // The break is added only when a qualification warning follows, because otherwise
                // getQualifikationString is empty.
                if(sb.length() != 0 && (this.isPraktikant() || this.isNichtQualifiziert())){
                    sb.append("\n");
                }

                sb.append(getQualifikationString());

                if(sb.length() != 0 && !getBemerkungenString().isEmpty()) {
                    sb.append("\n");
                }

                sb.append(getBemerkungenString());

                // With no other text, the long qualification names become the whole text.
                // Otherwise the short names are put in brackets at the front.
                if(sb.length() == 0){
                    String part = getQualiString(false);
                    if (!part.isEmpty()){
                        sb.append(part);
                    }
                } else {
                    String part = getQualiString(true);
                    if (!part.isEmpty()){
                        sb.insert(0, "[" + part + "] ");
                    }
                }


				return sb.toString();
				
			default:
				break;
		}
		
		return "";
	}
	
	private String getQualifikationString(){
        return this.isPraktikant() ? "Nur als Praktikant qualifiziert" : (this.isNichtQualifiziert() ? "Anforderungen nicht erf\u00fcllt" : "");
	}
	
	private String getBemerkungenString(){
		// The assignment remark comes first and the general remark second, with a line break only
		// when both are non-empty.
		StringBuilder sb = new StringBuilder(getBemerkungEinteilung());

		if(sb.length() != 0 && !getBemerkung().isEmpty())
			sb.append("\n");

		sb.append(getBemerkung());

		return sb.toString();
	}
	
	/**
	 * Joins up to three qualification names in order with ", ", skipping empty ones and "-ohne-".
	 * For example, "A", "-ohne-", "B" yields "A, B". shortQuali selects getBezeichnung over
	 * getBezeichnungLang.
	 */
	private String getQualiString(boolean shortQuali){
        List<String> qualis = new LinkedList<String>();

        if(this.quali1 != null){
            qualis.add(shortQuali ? this.quali1.getBezeichnung() : this.quali1.getBezeichnungLang());
        }

        if(this.quali2 != null){
            qualis.add(shortQuali ? this.quali2.getBezeichnung() : this.quali2.getBezeichnungLang());
        }

        if(this.quali3 != null){
            qualis.add(shortQuali ? this.quali3.getBezeichnung() : this.quali3.getBezeichnungLang());
        }

		StringBuilder sb = new StringBuilder();
		
		boolean isFirst = true;
		
		for(String quali : qualis){
            if (quali.isEmpty() || quali.equals("-ohne-")) {
                continue;
            }

			if(isFirst){
				isFirst = false;
			}else{
				sb.append(", ");
			}
			
			sb.append(quali);
		}
		
		return sb.toString();
	}
	
	private String getZeitString(){
		// Writes the cleaned values back into the fields, so calling getSubText for MELD or FEST
		// permanently clears times older than one year.
		this.startTime = setDateEmptyIfInvalid(this.startTime);
		this.endTime = setDateEmptyIfInvalid(this.endTime);
		
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);

        // Startzeit und Endzeit
        if(this.startTime != null && this.endTime != null){
			return sdf.format(this.startTime) + " bis " + sdf.format(this.endTime) + " Uhr";
		}

        // Nur Startzeit
        if(this.startTime != null){
			return "ab " + sdf.format(this.startTime) + " Uhr";
		}

        // Nur Endzeit
        if(this.endTime != null){
			return "bis " + sdf.format(this.endTime) + " Uhr";
		}
		
		return "";
	}

    /**
     * Returns null for any date earlier than the current moment minus one calendar year. This also
     * catches the epoch fallback stored by the setters.
     */
    private Date setDateEmptyIfInvalid(Date date) {
        if (date == null) return null;

        Calendar calLastYear = new GregorianCalendar();
        calLastYear.add(Calendar.YEAR, -1);

        if(date.getTime() < calLastYear.getTimeInMillis()) {
            return null;
        } else {
            return date;
        }
    }

    public static final class HelferMeldungRef implements BaseColumns {
        public static final String PATH = "hirg__helfer_meldung_reference";
        public static final String EINSATZ_ID = "einsatz_id";
        public static final String TYPE = "type";

        public static final String USER_ID = "user_id";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String POSBOS = "posbox";


        public static final String BEMERKUNG = "bem";
        public static final String BEMERKUNG_EINTEILUNG = "bem_einteilung";
        public static final String MELDUNG_QUALIFIKATION = "meldung_qualifikation";

    }
	
}
