/*
 * Holds one Einsatz record for a user. ORMLite persists its annotated fields in table
 * hiorg__einsatz, and toContentVal builds the same data as ContentValues for raw writes and for
 * the checksum. Setters accept Dates, milliseconds, Unix seconds or strings; zero clears the
 * helper times. Calendar and feedback logic read sortdate, enddate and the helper times: the
 * calendar bounds prefer the helper times, while getDate refreshes one shared HiOrgStartEndDate
 * that requestRueckmeldung and showRueckmeldButton compare with the current time and the feedback
 * status.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;
import android.util.Log;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.types.AktionenMelden;
import com.sellatix.mobile.data.types.EinsatzTyp;
import com.sellatix.mobile.data.types.HelferMeldungTyp;
import com.sellatix.mobile.data.types.HiOrgStartEndDate;
import com.sellatix.mobile.data.types.MeldungQualifikation;
import com.sellatix.mobile.data.types.StatusDienst;
import com.sellatix.mobile.data.types.ZeitraumTyp;
import com.sellatix.mobile.storage.DbModel;
import com.sellatix.mobile.tools.DataTools;
import com.sellatix.mobile.ui.detaillist.CustomViewListItem;
import com.sellatix.mobile.ui.detaillist.Divider;
import com.sellatix.mobile.ui.detaillist.EinsatzDetailListItem;
import com.sellatix.mobile.ui.detaillist.Info;
import com.sellatix.mobile.ui.detaillist.Titel;
import com.sellatix.mobile.util.Hash;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = "hiorg__einsatz")
public class EinsatzModel implements ZeitraumMeldeInfo, DbModel, Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across class changes as long as
     * this value stays the same.
     */
    private static final long serialVersionUID = -66409505205716902L;
    private static final String LOG_TAG = EinsatzModel.class.getName();

    /**
     * Local row key generated by the database and separate from online_id; equals and hashCode
     * compare only this value, so two unsaved instances with id 0 count as equal.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private long id;

    @DatabaseField(columnName = "online_id", canBeNull = false)
    private long online_id;

    @DatabaseField(columnName = "voll_besetzt")
    private boolean vollBesetzt;

    /**
     * New instances start as released until a setter or a database load says otherwise.
     */
    @DatabaseField(columnName = "veranstaltung_freigegeben")
    private boolean veranstaltungFreigegeben = true;

    @DatabaseField(columnName = "ref_user_id", canBeNull = false)
    private String user_id;

    @DatabaseField(columnName = "type")
    private EinsatzTyp typ;

    @DatabaseField(columnName = "sortdate", dataType = DataType.DATE)
    private Date sortdate;

    @DatabaseField(columnName = "enddate", dataType = DataType.DATE)
    private Date enddate;

    @DatabaseField(columnName = "helferend", canBeNull = true, dataType = DataType.DATE)
    private Date helferEndDate;

    @DatabaseField(columnName = "helferstart", canBeNull = true, dataType = DataType.DATE)
    private Date helferStartDate;

    @DatabaseField(columnName = "zeitraum_id", canBeNull = false)
    private long zeitraum_id;

    @DatabaseField(columnName = "rueckmeldung")
    private StatusDienst rueckmeldung;

    @DatabaseField(columnName = "zeitraum_typ")
    private ZeitraumTyp zeitraumTyp;

    @DatabaseField(columnName = "zeitraum_bezeichnung")
    private String zeitraumBezeichnung;

    @DatabaseField(columnName = "bezeichnung")
    private String bezeichnung;

    @DatabaseField(columnName = "veranstalter")
    private String veranstalter;

    private AktionenMelden erlaubteAktionen;
    private String meldeBlocker;


    // These attributes are only local, so do not save them in database
    private String treffzeit;
    private String treffpunkt;
    /**
     * A single instance that getDate overwrites and returns on every call, so callers share it.
     */
    private HiOrgStartEndDate date = new HiOrgStartEndDate();


    /**
     * status_helfer and meldungQualifikation start as NULL constants, so toZeitraumContentValues
     * can call toString on them unless a setter stored null.
     */
    @DatabaseField(columnName = "status_helfer")
    private HelferMeldungTyp status_helfer = HelferMeldungTyp.NULL;

    @DatabaseField(columnName = "meldung_qualifikation")
    private MeldungQualifikation meldungQualifikation = MeldungQualifikation.NULL;

    @DatabaseField(columnName = "endzeit_tats", dataType = DataType.DATE)
    private Date endzeit_tats;

    @DatabaseField(columnName = "account")
    private String account;


    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Parses the text as an int and widens it to long; non-numeric text, or a value outside the
     * int range, throws NumberFormatException.
     */
    public void setId(String id) {
        setId(Integer.parseInt(id));
    }

    public long getOnlineId() {
        return online_id;
    }

    public void setOnlineId(long onlineId) {
        this.online_id = onlineId;
    }

    @Override
    public long getZeitraumId() {
        return zeitraum_id;
    }

    @Override
    public void setZeitraumId(long zeitraumId) {
        this.zeitraum_id = zeitraumId;
    }

    public boolean isVeranstaltungFreigegeben() {
        return veranstaltungFreigegeben;
    }

    /**
     * The 1/0 form is what toContentVal writes for the column.
     */
    public int getVeranstaltungFreigegeben() {
        return veranstaltungFreigegeben ? 1 : 0;
    }

    public void setVeranstaltungFreigegeben(boolean veranstaltungFreigegeben) {
        this.veranstaltungFreigegeben = veranstaltungFreigegeben;
    }

    @Override
    public String getUserId() {
        return user_id;
    }

    @Override
    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public EinsatzTyp getTyp() {
        return typ;
    }

    public void setTyp(EinsatzTyp typ) {
        this.typ = typ;
    }

    public void setTyp(String typ) {
        this.typ = EinsatzTyp.create(typ);
    }

    public Date getSortdate() {
        return sortdate;
    }

    public void setSortdate(Date sortdate) {
        this.sortdate = sortdate;
    }

    /**
     * The parsed value is read as seconds and converted to milliseconds. Text that is not a
     * valid long throws NumberFormatException.
     */
    public void setSortdate(String sortdateunix) {
        setSortdateFromUnixTimestamp(Long.parseLong(sortdateunix));
    }

    /**
     * Multiplies by 1000, so 1500 seconds becomes 1500000 milliseconds.
     */
    public void setSortdateFromUnixTimestamp(long sortdateunix) {
        // convert seconds to milliseconds
        setSortdate(sortdateunix * 1000);
    }

    /**
     * The value is taken as milliseconds, with no conversion.
     */
    public void setSortdate(long sortdateunix) {
        setSortdate(new Date(sortdateunix));
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    /**
     * Milliseconds; unlike the helper setters, zero is stored as the epoch Date, which
     * getCalendarEndDate then treats as no end.
     */
    public void setEnddate(long enddateunix) {
        setEnddate(new Date(enddateunix));
    }

    public void setEnddateFromUnixTimestamp(long enddateunix) {
        // convert seconds to milliseconds
        setEnddate(enddateunix * 1000);
    }

    /**
     * Returns the helper start when set, otherwise sortdate, which can itself be null.
     */
    public Date getCalendarBeginDate() {
        if(this.getHelferStartDate() != null)
            return this.getHelferStartDate();
        return this.getSortdate();
    }

    /**
     * A helper end wins. Otherwise enddate is used unless it is null or the epoch, in which case
     * the end is sortdate plus two hours, e.g. 18:00 gives 20:00; that fallback needs a non-null
     * sortdate.
     */
    public Date getCalendarEndDate() {
        Date retDate = this.getEnddate();

        if(getHelferEndDate() != null) {
            retDate = getHelferEndDate();
        } else {
            if(retDate == null || retDate.getTime() == 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(getSortdate());
                cal.add(Calendar.HOUR_OF_DAY, 2);
                retDate = cal.getTime();
            }
        }

        return retDate;
    }

    public Date getHelferStartDate() {
        return helferStartDate;
    }

    /**
     * Formats hours and minutes with the German locale; the helper start must be non-null.
     */
    public String getHelferStartDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        return sdf.format(getHelferStartDate());
    }

    public void setHelferStartDate(Date helferStartDate) {
        this.helferStartDate = helferStartDate;
    }

    /**
     * Zero clears the field to null, and isHelferZeitAvailable and the calendar bounds read null
     * as no helper time.
     */
    public void setHelferStartDate(long helferStartDateUnix) {
        if (helferStartDateUnix == 0) {
            helferStartDate = null;
            return;
        }
        setHelferStartDate(new Date(helferStartDateUnix));
    }

    /**
     * Zero seconds stays zero after the multiplication and so also clears the field.
     */
    public void setHelferStartDateFromUnixTimestamp(long helferStartDateUnix) {
        // convert seconds to milliseconds
        setHelferStartDate(helferStartDateUnix * 1000);
    }

    public Date getHelferEndDate() {
        return helferEndDate;
    }

    public String getHelferEndDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        return sdf.format(getHelferEndDate());
    }

    public void setHelferEndDate(Date helferEndDate) {
        this.helferEndDate = helferEndDate;
    }

    public void setHelferEndDate(long helferEndDateUnix) {
        if (helferEndDateUnix == 0) {
            helferEndDate = null;
            return;
        }
        setHelferEndDate(new Date(helferEndDateUnix));
    }

    public void setHelferEndDateFromUnixTimestamp(long helferEndDateUnix) {
        // convert seconds to milliseconds
        setHelferEndDate(helferEndDateUnix * 1000);
    }

    public void setZeitraumTyp(String z) {
        setZeitraumTyp(ZeitraumTyp.create(z));
    }

    public void setZeitraumTyp(ZeitraumTyp zeitraumTyp) {
        this.zeitraumTyp = zeitraumTyp;
    }

    /**
     * Replaces a null with SCHICHT and keeps it, so later reads and toContentVal see SCHICHT.
     */
    public ZeitraumTyp getZeitraumTyp() {
        if (zeitraumTyp == null)
            zeitraumTyp = ZeitraumTyp.SCHICHT;
        return zeitraumTyp;
    }

    public void setZeitraumBezeichnung(String zeitraumBezeichnung) {
        this.zeitraumBezeichnung = zeitraumBezeichnung;
    }

    public String getZeitraumBezeichnung() {
        return zeitraumBezeichnung == null ? "" : zeitraumBezeichnung;
    }

    /**
     * With both times this gives "08:00 - 16:00", or "08:00-16:00" when small; with only a start,
     * "ab 08:00"; otherwise "bis" plus the end time. The last branch formats the end date, so call
     * isHelferZeitAvailable first.
     */
    public String getHelferZeitString(boolean small) {
        StringBuilder s = new StringBuilder();

        if (this.getHelferStartDate() != null && this.getHelferEndDate() != null) {
            s.append(this.getHelferStartDateString());
            s.append(small ? "-" : " - ");
            s.append(this.getHelferEndDateString());

        } else if (this.getHelferStartDate() != null) {
            s.append("ab ");
            s.append(this.getHelferStartDateString());

        } else {
            s.append("bis ");
            s.append(this.getHelferEndDateString());

        }

        return s.toString();
    }

    public boolean isHelferZeitAvailable() {
        return null != this.getHelferStartDate() || null != this.getHelferEndDate();
    }

    public String getBezeichnung() {
        return bezeichnung;
    }

    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }

    public String getVeranstalter() {
        return veranstalter != null ? veranstalter : "";
    }

    public void setVeranstalter(String veranstalter) {
        this.veranstalter = veranstalter;
    }


    @Override
    public HelferMeldungTyp getStatus_helfer() {
        return status_helfer;
    }

    @Override
    public void setStatus_helfer(String s) {
        this.status_helfer = HelferMeldungTyp.create(s);
    }

    public void setStatus_helfer(HelferMeldungTyp s) {
        this.status_helfer = s;
    }

    @Override
    public MeldungQualifikation getMeldungQualifikation() {
        return meldungQualifikation == null ? MeldungQualifikation.NULL : meldungQualifikation;
    }

    @Override
    public void setMeldungQualifikation(String s) {
        this.meldungQualifikation = MeldungQualifikation.create(s);
    }

    /**
     * True only for the DIENST type when sortdate still lies in the future; sortdate and typ must
     * be non-null.
     */
    public boolean isVollBesetztValid() {
        boolean einsatzAngefangen = this.getSortdate().before(new Date());
        boolean isDienst = this.getTyp().equals(EinsatzTyp.DIENST);
        boolean canDienstVollVesetztBeProcessed = !einsatzAngefangen;
        return isDienst && canDienstVollVesetztBeProcessed;
    }

    @Override
    public boolean isVollBesetzt() {
        return vollBesetzt;
    }

    public int getVollBesetzt() {
        return vollBesetzt ? 1 : 0;
    }

    @Override
    public void setVollBesetzt(boolean vollBesetzt) {
        this.vollBesetzt = vollBesetzt;
    }

    @Override
    public StatusDienst getRueckmeldung() {
        // Readers get NOT_GIVEN for a null field, but toZeitraumContentValues reads the raw field.
        return rueckmeldung == null ? StatusDienst.NOT_GIVEN : rueckmeldung;
    }

    @Override
    public void setRueckmeldung(StatusDienst rueckmeldung) {
        this.rueckmeldung = rueckmeldung;
    }

    @Override
    public void setRueckmeldung(String s) {
        setRueckmeldung(StatusDienst.create(s, true));
    }

    public Date getEndzeit_tats() {
        return endzeit_tats;
    }

    public void setEndzeit_tats(Date endzeit_tats) {
        this.endzeit_tats = endzeit_tats;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * A null date stays null, so ContentValues holds NULL for that column instead of formatted
     * text.
     */
    public String dateToDbFormat(Date v) {
        return v == null ? null : DataTools.DB_DATE_FORMAT.format(v);
    }

    @Override
    public String toString() {
        return getBezeichnung();
    }

    /**
     * Builds the detail rows: a title, the date, and, if helper times exist, a divider and a
     * helper-time row. Tablet mode prefixes the title with the long type name and shows the full
     * date string; otherwise the compact form is used.
     */
    public List<CustomViewListItem> getListViewItems(boolean tabletMode) {
        // Set up list items
        List<CustomViewListItem> items = new LinkedList<>();

        StringBuilder bez = new StringBuilder(getBezeichnung());
        if (tabletMode)
            bez.insert(0, this.getTyp().toLongString() + ": ");
        items.add(new Titel(bez.toString()));

        String s = tabletMode ? getDate().toString() : getDate().toStringSmallPrepend();
        items.add(new Info(s, R.drawable.ic_date, EinsatzDetailListItem.EinsatzDetailTag.DATUM));

        if (this.isHelferZeitAvailable()) {
            items.add(new Divider());
            items.add(new Info(R.string.einsatz_detail_helfer_zeit,
                    R.drawable.ic_clock,
                    EinsatzDetailListItem.EinsatzDetailTag.HELFER_ZEIT,
                    new Object[]{getHelferZeitString(false)}));
        }

        return items;
    }

    /**
     * Starts from the period columns and adds the event columns; type is left out when typ is
     * null. Dates become text through DB_DATE_FORMAT and the release flag becomes 1/0. The local
     * _id is not included.
     */
    @Override
    public ContentValues toContentVal() {
        ContentValues values = new ContentValues();

        values.putAll(toZeitraumContentValues());
        values.put("zeitraum_typ", getZeitraumTyp().toString());
        values.put("zeitraum_bezeichnung", getZeitraumBezeichnung());
        values.put("online_id", online_id);

        if (typ != null) {
            values.put("type", typ.toString());
        }

        values.put("sortdate", dateToDbFormat(sortdate));
        values.put("enddate", dateToDbFormat(enddate));
        values.put("helferstart", dateToDbFormat(helferStartDate));
        values.put("helferend", dateToDbFormat(helferEndDate));
        values.put("bezeichnung", bezeichnung);
        values.put("veranstalter", veranstalter);
        values.put("veranstaltung_freigegeben", getVeranstaltungFreigegeben());
        values.put("endzeit_tats", dateToDbFormat(endzeit_tats));
        values.put("account", account);

        return values;
    }

    /**
     * Writes the period and feedback state, with voll_besetzt as 1/0; rueckmeldung, status_helfer
     * and meldungQualifikation must be non-null here because each gets toString.
     */
    @Override
    public ContentValues toZeitraumContentValues() {
        ContentValues values = new ContentValues();

        values.put("zeitraum_id", zeitraum_id);
        values.put("voll_besetzt", this.getVollBesetzt());
        values.put("rueckmeldung", rueckmeldung.toString());
        values.put("status_helfer", status_helfer.toString());
        values.put("meldung_qualifikation", meldungQualifikation.toString());
        values.put("ref_user_id", user_id);

        return values;
    }

    /**
     * Concatenates the values in the key set's iteration order with no separator. Java string
     * concatenation appends null values as the text "null", and the result is hashed with SHA-256.
     */
    @Override
    public String getChecksum() {
        // Create KV of SQL Output
        ContentValues contentValues = this.toContentVal();

        // concatenate values to one string
        String values = "";
        for (String s : contentValues.keySet())
            values += contentValues.getAsString(s);

        return Hash.checksumSHA256(values);
    }

    @Override
    public void setTreffpunkt(String treffpunkt) {
        this.treffpunkt = treffpunkt;
    }

    @Override
    public String getTreffpunkt() {
        return treffpunkt == null ? "" : treffpunkt;
    }

    @Override
    public void setTreffzeit(String treffzeit) {
        this.treffzeit = treffzeit;
    }

    @Override
    public String getTreffzeit() {
        return treffzeit == null ? "" : treffzeit;
    }

    @Override
    public void setMeldeBlocker(String meldeBlocker) {
        this.meldeBlocker = meldeBlocker;
    }

    @Override
    public String getMeldeBlocker() {
        return meldeBlocker;
    }

    @Override
    public void setErlaubteAktionen(AktionenMelden erlaubteAktionen) {
        this.erlaubteAktionen = erlaubteAktionen;
    }

    @Override
    public AktionenMelden getErlaubteAktionen() {
        return this.erlaubteAktionen;
    }

    /**
     * Copies sortdate and enddate into the shared instance on every call, so a result held earlier
     * changes when this is called again.
     */
    public HiOrgStartEndDate getDate() {
        this.date.setStart(this.sortdate);
        this.date.setEnd(this.enddate);
        return date;
    }

    /**
     * The end is enddate, or start plus two hours when enddate is null. Once now reaches the end,
     * the result depends on rueckmeldAllowed; e.g. start 10:00 with no end at 12:30 passes 12:00
     * and checks the status. Helper times and an epoch end are not considered here.
     */
    public boolean requestRueckmeldung() {
        Calendar currentDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        if (this.getDate().getEnd() == null) {
            endDate.setTime(this.getDate().getStart());
            endDate.add(Calendar.HOUR_OF_DAY, 2);
        } else {
            endDate.setTime(this.getDate().getEnd());
        }

        boolean request = false;
        if (currentDate.getTimeInMillis() >= endDate.getTimeInMillis()) {
            Log.i(LOG_TAG, "##### Einsatzende übschritten ggf. Einsatzabschluss. #####");
            request = rueckmeldAllowed();
        }
        return request;
    }

    /**
     * The button appears from the start time onward, and only while the status allows feedback;
     * the start date must be non-null.
     */
    public boolean showRueckmeldButton() {
        Calendar currentDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(this.getDate().getStart());

        return currentDate.getTimeInMillis() >= startDate.getTimeInMillis() && rueckmeldAllowed();
    }

    /**
     * Only CONFIRM, ENDZEIT_STATISTIK and ENDZEIT allow feedback; a null field reads as NOT_GIVEN
     * through the getter and falls into the default, giving false.
     */
    private boolean rueckmeldAllowed() {
        boolean ret;
        switch (this.getRueckmeldung()) {
            case CONFIRM:
            case ENDZEIT_STATISTIK:
            case ENDZEIT:
                ret = true;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }


    @Override
    public boolean equals(Object o) {
        // Identity rests only on the local id; online_id and the content are ignored.
        return o instanceof EinsatzModel && this.getId() == ((EinsatzModel) o).getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, which matches equals.
        long v = this.getId();
        return (int) (v ^ (v >>> 32));
    }


    /**
     * Uses the same start check as isVollBesetztValid; sortdate must be non-null.
     */
    public boolean isEinsatzAngefangen() {
        return this.getSortdate().before(new Date());
    }

    /**
     * Compares the raw enddate, without the two-hour fallback of getCalendarEndDate; enddate must
     * be non-null.
     */
    public boolean isEinsatzVorbei() {
        return this.getEnddate().before(new Date());
    }
}
