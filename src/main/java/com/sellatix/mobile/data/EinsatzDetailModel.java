/*
 * Holds the detail data of one Einsatz for one user and turns it into the ordered item list that
 * the detail screen shows. Scalar fields carry ORMLite annotations and live in one table, where
 * online id plus user id form a unique combination. Typed setters and string-parsing setters fill
 * these fields. The helper lists, Anforderungsprofile and Zeitraum-Meldeinfos stay in memory only.
 * getListViewItems, getCalenderOriginalZeit and the personal block read the attached EinsatzModel
 * and the current Zeitraum-Meldeinfo, so both must be set first; isDepricated compares two
 * instances, and toValueMap and toContentVal flatten the persisted fields.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;
import android.support.annotation.Nullable;
import android.util.Log;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.types.EinsatzTyp;
import com.sellatix.mobile.data.types.HelferMeldungTyp;
import com.sellatix.mobile.data.types.Koordinaten;
import com.sellatix.mobile.data.types.MeldungQualifikation;
import com.sellatix.mobile.exceptions.InvalidCoordinate;
import com.sellatix.mobile.storage.DbModel;
import com.sellatix.mobile.tools.DataTools;
import com.sellatix.mobile.ui.detaillist.CustomViewListItem;
import com.sellatix.mobile.ui.detaillist.Divider;
import com.sellatix.mobile.ui.detaillist.EinsatzDetailListItem;
import com.sellatix.mobile.ui.detaillist.Info;
import com.sellatix.mobile.ui.detaillist.MeldeButtonEintrag;
import com.sellatix.mobile.ui.detaillist.PersonalEintrag;
import com.sellatix.mobile.ui.detaillist.SectionTitle;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Enthält die Detailinformation zu einem Termin oder einem Dienst vom HiOrg-Server.
 * Die einzelnen Felder sind mit ORM-Annotierungen versehen und werden gespeichert.
 * Die Personallisten werden nicht in der DB gespeichert.
 */
@DatabaseTable(tableName = "hiorg__einsatz_detail")
public class EinsatzDetailModel  implements DbModel, Serializable {
    /**
     * Tag for every Log call in this class, taken from the fully qualified class name.
     */
    private static final String LOG_TAG = EinsatzDetailModel.class.getName();
    /**
     * Zeit die Details maximal gecached werden. 60 Minuten
     */
    public static final int MAX_CHACHE_TIME = 60*60*1000;

    /**
     * Cannot be null in the table; getListViewItems switches on it, so DIENST and TERMIN each get
     * their own layout and any other value only logs an error.
     */
    @DatabaseField(canBeNull = false, columnName = "detail_type")
    private EinsatzTyp type;
    /**
     * Datenbank ID
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    /**
     * ID des HiOrg-Servers
     */
    @DatabaseField(columnName = "detail_online_id", uniqueCombo = true)
    private long online_id;
    /**
     * Referenzierte User ID
     */
    @DatabaseField(columnName = "ref_user_id", uniqueCombo = true, canBeNull = false)
    private String ref_user_id;
    /**
     * Referenzierter Einsatz
     * @see EinsatzModel
     */
    private EinsatzModel einsatzModel;
    /**
     * gibt an, wann das Objekt gecached wurde
     */
    @DatabaseField(columnName = "lastdetailupdate", dataType = DataType.DATE)
    private Date lastdetailupdate;
    /**
     * Name des Veranstalters
     */
    @DatabaseField(columnName = "abs_name")
    private String abs_name;
    /**
     * Anschrift des Veranstalters
     */
    @DatabaseField(columnName = "abs_adresse")
    private String abs_adresse;
    /**
     * Locality part of the organiser address, combined with abs_adresse in getAbsAdresseKomplett.
     */
    @DatabaseField(columnName = "abs_ort")
    private String abs_ort;
    /**
     * Not persisted and built lazily; once getAbsAdresseKomplett has created it, later calls to
     * setAbs_adresse or setAbs_ort do not change the cached value.
     */
    private HiOrgAddress absAdresseKomplett;
    /**
     * Dialable form of the organiser phone number; setAbsTel keeps it in step with absTel, and
     * hasAbsInfos checks only this form.
     */
    @DatabaseField(columnName = "abs_tel")
    private String absTelAnruf;
    /**
     * Display form of the organiser phone number, paired with absTelAnruf.
     */
    @DatabaseField(columnName = "abs_tel_anzeige")
    private String absTelAnzeige;
    /**
     * Not persisted, so after a database load it stays null until getAbs_tel builds it from the
     * two stored strings.
     */
    private Telefonnummer absTel;
    @DatabaseField(columnName = "abs_email")
    private String abs_email;
    /**
     * Shown as its own row under the additional infos only when non-empty.
     */
    @DatabaseField(columnName = "einsatz_nr")
    private String einsatz_nr;
    /**
     * Visitor count; the value 0 hides the visitor row in appendAdditionalInfos.
     */
    @DatabaseField(columnName = "anz_bes")
    private int anz_bes;
    /**
     * Venue text shown first in the detail list; setVeran_ort stores null as an empty string.
     */
    @DatabaseField(columnName = "veran_ort")
    private String veran_ort;
    /**
     * The stored value 0 counts as unset, because getVeranOrtKoordinaten returns null when either
     * latitude or longitude equals exactly 0.
     */
    @DatabaseField(columnName = "veran_ort_latitude")
    private double veranOrtLatitude;
    @DatabaseField(columnName = "veran_ort_longitude")
    private double veranOrtLongitude;
    @DatabaseField(columnName = "ansprech")
    private String ansprech;
    /**
     * The public remark, used in the Bemerkung section and as the start of getCalendarDescription.
     */
    @DatabaseField(columnName = "bem")
    private String bem;
    @DatabaseField(columnName = "bem_intern")
    private String bem_intern;
    /**
     * Clothing note, shown through appendAdditionalInfos for DIENST and directly under additional
     * infos for TERMIN.
     */
    @DatabaseField(columnName = "kleidung")
    private String kleidung;
    /**
     * Persisted id of the lead, compared in isDepricated; the display name is kept in the
     * unpersisted einsatzleiter field.
     */
    @DatabaseField(columnName = "einsatzleiter")
    private String einsatzleiterUid;
    /** Enthält Namen, Vorname des Einsatzleiters */
    private String einsatzleiter;
    /**
     * The int setter treats only 1 as true; the string setter accepts "checked" or "1".
     */
    @DatabaseField(columnName = "verpflegung")
    private boolean verpflegung;

    /**
     * A persisted column, but getTreff_ort does not read it; the meeting point comes from the
     * current Zeitraum in zeitraumMeldeInfos.
     */
    @DatabaseField(columnName = "treff_ort")
    private String treff_ort;
    /**
     * getTreff_zeit likewise returns the meeting time as text from the current Zeitraum, not this
     * Date column.
     */
    @DatabaseField(columnName = "treff_zeit", dataType = DataType.DATE)
    private Date treff_zeit;
    @DatabaseField(columnName = "gruppe")
    private int gruppe;

    /**
     * Foreign reference that ORMLite refreshes on load; setKategorie replaces it with a model
     * holding only the map id, and getKategorie reads that id back.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "kategorie")
    private KatMapModel kategorie_model;

    @DatabaseField(columnName = "dienstart")
    private String dienstart;

    /**
     * The string setter maps unparseable text to 0.
     */
    @DatabaseField(columnName = "anz_sanis")
    private int anz_sanis;
    @DatabaseField(columnName = "absage_grund")
    private String absage_grund;
    /**
     * The string setter treats a value as true only when its first character is 't'.
     */
    @DatabaseField(columnName = "freigabe_einteilung")
    private boolean freigabe_einteilung;
    /**
     * Written by toContentVal but not by toValueMap.
     */
    @DatabaseField(columnName = "zeitraeume_gleich_behandeln")
    private boolean zeitraeumeGleichBehandeln;
    /**
     * A null date or one whose time is 0 suppresses the deadline row in
     * appendPersonalToDetailList.
     */
    @DatabaseField(columnName = "meldeschluss", dataType = DataType.DATE)
    private Date meldeschluss;
    /**
     * Liste an Anforderungsprofilen des Einsatzes
     */
    private List<Anforderungsprofil> anforderungsprofile;
    /**
     * Liste an Helfern, die für den Einsatz eingeteilt/gemeldet wurden. Kann leer sein
     * @see {@link #getHelferList()}
     */
    private List<HelferMeldungRefModel> festList;
    /**
     * Liste an Helfern, die sich für den Einsatz beworben haben. Kann leer seien
     * @see {@link #getHelferList()}
     */
    private List<HelferMeldungRefModel> meldList;
    /**
     * Liste an Helfern, sie sich abgemeldet haben. Kann leer sein.
     * @see {@link #getHelferList()}
     */
    private List<HelferMeldungRefModel> abgesagtList;
    /**
     * Liste an Helfern, deren Meldungen impliziet abgesagt wurde. Kann leer sein.
     * @see {@link #getHelferList()}
     */
    private List<HelferMeldungRefModel> abgesagtImplizitList;
    /**
     * Liste der Zeitraum-Meldeinfos zu jedem Zeitraum.
     */
    private ZeitraumMeldeInfoList zeitraumMeldeInfos;
    /**
     * Referenz auf die Liste mit gewünschten Qualifikationen der Helfer.
     */
    private EinsatzSollQualiRefListModel sollQualiList;

    public String getRefUserId() {
        return ref_user_id;
    }

    /**
     * Pushes the user id into every Zeitraum-Meldeinfo already attached, then stores it. Infos
     * attached later keep their own user id, so call setZeitraumMeldeInfos before this when both
     * are needed.
     */
    public void setRefUserId(String ref_user_id) {
        if (zeitraumMeldeInfos != null) {
            for (ZeitraumMeldeInfo zeitraumMeldeInfo : zeitraumMeldeInfos) {
                zeitraumMeldeInfo.setUserId(ref_user_id);
            }
        }
        this.ref_user_id = ref_user_id;
    }

    public EinsatzTyp getType() {
        return type;
    }

    public void setType(EinsatzTyp type) {
        this.type = type;
    }

    /**
     * Parses the column text via EinsatzTyp.createFromDB; toContentVal writes the type back with
     * toString().
     */
    public void setType(String type) {
        this.type = EinsatzTyp.createFromDB(type);
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Long.parseLong throws NumberFormatException on null or non-numeric text.
     */
    public void setId(String id) {
        setId(Long.parseLong(id));
    }

    public long getOnlineId() {
        return online_id;
    }

    public void setOnlineId(long online_id) {
        this.online_id = online_id;
    }

    /**
     * Parsing goes through Integer.parseInt, so the text must fit the int range; "2147483648", for
     * example, throws NumberFormatException although the field is a long.
     */
    public void setOnlineId(String online_id) {
        Log.d(LOG_TAG, "OnlineID to parse: " + online_id);
        // Logs the raw text before parsing, so input that fails to parse still shows up in the
        // debug log.
        setOnlineId(Integer.parseInt(online_id));
    }

    public EinsatzModel getEinsatzModel() {
        return einsatzModel;
    }

    public void setEinsatzModel(EinsatzModel einsatzModel) {
        this.einsatzModel = einsatzModel;
    }

    public Date getLastdetailupdate() {
        return lastdetailupdate;
    }

    public void setLastdetailupdate(Date lastdetailupdate) {
        this.lastdetailupdate = lastdetailupdate;
    }

    /**
     * Expects the DataTools.DB_DATE_FORMAT pattern; text that does not match propagates
     * ParseException and leaves the field unchanged.
     */
    public void setLastdetailupdate(String lastdetailupdate2parse) throws ParseException {
        setLastdetailupdate(DataTools.DB_DATE_FORMAT.parse(lastdetailupdate2parse));
    }

    /**
     * Treats the int as seconds and converts it to milliseconds; 1000 becomes 1000000L, and the
     * long literal keeps large second counts from overflowing int arithmetic.
     */
    public void setLastdetailupdate(int lastdetailupdate) {
        setLastdetailupdate(lastdetailupdate*1000L);
    }

    /**
     * The argument is milliseconds since the epoch, as Date expects.
     */
    public void setLastdetailupdate(long lastdetailupdate) {
        this.lastdetailupdate = new Date(lastdetailupdate);
    }

    /**
     * Name des Veranstalters
     * @return liefert den Namen
     */
    public String getAbs_name() {
        // Null becomes "", so isDepricated and the list builders can call equals and isEmpty
        // without a null check; most text getters below follow the same rule.
        return abs_name == null ? "" : abs_name;
    }

    public void setAbs_name(String abs_name) {
        this.abs_name = abs_name;
    }

    public String getAbs_adresse() {
        return abs_adresse == null ? "" : abs_adresse;
    }

    public void setAbs_adresse(String abs_adresse) {
        this.abs_adresse = abs_adresse;
    }

    public String getAbs_ort() {
        return abs_ort == null ? "" : abs_ort;
    }

    public void setAbs_ort(String abs_ort) {
        this.abs_ort = abs_ort;
    }

    /**
     * On the first call, builds the address from the null-mapped street and locality with an empty
     * middle part, then caches it; hasAbsInfos, getListViewItems and isDepricated all read it
     * through here.
     */
    public HiOrgAddress getAbsAdresseKomplett() {
        if (absAdresseKomplett == null) {
            absAdresseKomplett = new HiOrgAddress(getAbs_adresse(), "", getAbs_ort());
        }
        return absAdresseKomplett;
    }

    public String getAbs_email() {
        return abs_email == null ? "" : abs_email;
    }

    public void setAbs_email(String abs_email) {
        this.abs_email = abs_email;
    }

    /**
     * Never returns null: on the first call it wraps the two stored strings, which may be null, in
     * a Telefonnummer and caches it.
     */
    public Telefonnummer getAbs_tel() {
        if (absTel == null) {
            absTel = new Telefonnummer(absTelAnruf, absTelAnzeige);
        }
        return absTel;
    }

    /**
     * Copies both number forms into the persisted columns and replaces the cache, so the table and
     * getAbs_tel agree; a null argument throws NullPointerException.
     */
    public void setAbsTel(Telefonnummer absTel) {
        this.absTelAnruf = absTel.getNummerAnruf();
        this.absTelAnzeige = absTel.getNummerAnzeige();
        this.absTel = absTel;
    }
    public String getEinsatz_nr() {
        return einsatz_nr == null ? "" : einsatz_nr;
    }

    public void setEinsatz_nr(String einsatz_nr) {
        this.einsatz_nr = einsatz_nr;
    }

    public int getAnz_bes() {
        return anz_bes;
    }

    public String getVeran_ort() {
        return veran_ort == null ? "" : veran_ort;
    }

    public void setVeran_ort(String veran_ort) {
        // Unlike most setters here, this one stores null as "" at write time, not only at read
        // time.
        this.veran_ort = veran_ort == null ? "" : veran_ort;
    }

    /**
     * Latitude der Veranstaltung.
     * @param veranOrtLatitude Latitude der Veranstaltung.
     */
    public void setVeranOrtLatitude(double veranOrtLatitude) { this.veranOrtLatitude = veranOrtLatitude; }

    /**
     * Longitude der Veranstaltung.
     * @param veranOrtLongitude Longitude der Veranstaltung.
     */
    public void setVeranOrtLongitude(double veranOrtLongitude) { this.veranOrtLongitude = veranOrtLongitude; }

    /**
     * Wenn sowohl Longitude, als auch Latitude definiert sind, wird ein #Koordinaten Objekt zurückgeliefert, sonst NULL
     * @return Liefert die im #Einsatzdetail gespeicherten Koordinaten als seperates Objekt.
     */
    @Nullable
    public Koordinaten getVeranOrtKoordinaten() {
        // A coordinate of exactly 0 counts as missing, so (51.0, 0.0), for example, yields null
        // just like an unset pair.
        if (veranOrtLatitude == 0 || veranOrtLongitude == 0) {
            return null;
        }
        // When Koordinaten rejects the pair with InvalidCoordinate, the failure is logged with the
        // online id and the method returns null instead of throwing.
        try {
            return new Koordinaten(veranOrtLatitude, veranOrtLongitude);
        } catch (InvalidCoordinate invalidCoordinate) {
            Log.e(LOG_TAG, "Koordinaten können nicht dargestellt werden. Veran-ID:" + getOnlineId());
        }
        return null;
    }

    /**
     * The narrowing cast keeps only the low 32 bits, so values outside the int range wrap around.
     */
    public void setAnz_bes(long anz_bes) {
        this.anz_bes = (int) anz_bes;
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text, whereas
     * setAnz_sanis(String) falls back to 0.
     */
    public void setAnz_bes(String anz_bes) {
        setAnz_bes(Integer.parseInt(anz_bes));
    }

    /**
     * @return liefert den Ansprechpartner, Default ""
     */
    public String getAnsprech() {
        return ansprech == null ? "" : ansprech;
    }

    public void setAnsprech(String ansprech) {
        this.ansprech = ansprech;
    }

    /**
     * Die Bemerkung wird um die Original-Zeit des Einsatzes und den Treffpunkt ergänzt.
     * @return liefert die Eventbeschreibung für den Kalendereintrag
     */
    public String getCalendarDescription() {
        // Passes the remark, the original-time note and "\n\n" to DataTools.concat, then appends
        // "Treff: " and the place after a blank line only when getTreff_ort is non-empty.
        StringBuilder builder = new StringBuilder();
        builder.append(DataTools.concat(getBem(), getCalenderOriginalZeit(), "\n\n"));
        if (! getTreff_ort().isEmpty()) {
            builder.append("\n\n");
            builder.append("Treff: ");
            builder.append(getTreff_ort());
        }
        return builder.toString();
    }

    /**
     * Returns "" unless the EinsatzModel reports separate helper times; with start text 08:00 and
     * end text 16:00 it would return "(Original-Zeit: 08:00-16:00)".
     */
    public String getCalenderOriginalZeit() {
        String result = "";

        // Throws NullPointerException when no EinsatzModel is attached.
        if (getEinsatzModel().isHelferZeitAvailable()) {
            String origZeit = getEinsatzModel().getDate().getStartTimeString() +
                    "-" +
                    getEinsatzModel().getDate().getEndTimeString();
            result = "(Original-Zeit: "+origZeit+")";
        }
        return result;
    }

    public String getBem() {
        return bem == null ? "" : bem;
    }

    public void setBem(String bem) {
        this.bem = bem;
    }

    public String getBem_intern() {
        return bem_intern == null ? "" : bem_intern;
    }

    public void setBem_intern(String bem_intern) {
        this.bem_intern = bem_intern;
    }

    public String getKleidung() {
        return kleidung == null ? "" : kleidung;
    }

    public void setKleidung(String kleidung) {
        this.kleidung = kleidung;
    }

    public String getEinsatzleiterUid() {
        return einsatzleiterUid == null ? "" : einsatzleiterUid;
    }

    /**
     * Ist im Regelfall die ID des Einsatzleiters.
     * @param einsatzleiter ID des Einsatzleiters
     */
    public void setEinsatzleiterUid(String einsatzleiter) {
        this.einsatzleiterUid = einsatzleiter;
    }

    /**
     * Liefert den Namen des Einsatzleiters. Default ""
     * @return Namen des Einsatzleiters
     */
    public String getEinsatzleiter() {
        return einsatzleiter == null ? "" : einsatzleiter;
    }

    public void setEinsatzleiter(String einsatzleiter) {
        this.einsatzleiter = einsatzleiter;
    }

    /**
     * Speichert den Einsatzleiter in der Form Nachname Vorname
     * @param vorname Vorname des Einsatzleiters
     * @param name Nachname des Einsatzleiters
     */
    public void setEinsatzleiter(String vorname, String name) {
        // Passes the arguments to formatDisplayName as (name, vorname), the same order the list
        // comparators use.
        setEinsatzleiter(DataTools.formatDisplayName(name, vorname));
    }

    public boolean isVerpflegung() {
        return verpflegung;
    }

    public void setVerpflegung(boolean verpflegung) {
        this.verpflegung = verpflegung;
    }

    /**
     * Only exactly 1 yields true; 0, 2 and -1 all yield false.
     */
    public void setVerpflegung(int verpflegung) {
        setVerpflegung(verpflegung == 1);
    }

    /**
     * Any text other than "checked" or "1" yields false; null throws NullPointerException.
     */
    public void setVerpflegung(String verpflegung) {
        setVerpflegung((verpflegung.equals("checked") || verpflegung.equals("1")));
    }

    public String getTreff_ort() {
        String s;
        try {
            // Looks up the info for the current Zeitraum id. A missing list gives "", and any
            // exception in the lookup chain, such as no entry for that id, is logged and also
            // gives "".
            s = getZeitraumMeldeInfos() == null ? "" : getZeitraumMeldeInfos().getByZeitraumId(getZeitraumMeldeInfos().getCurrentZeitraumId()).getTreffpunkt();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error getTreffOrt", e);
            s = "";
        }
        return s;
    }

    public String getTreff_zeit() {
        String s;
        try {
            // Same lookup as getTreff_ort, returning the meeting time as text.
            s = getZeitraumMeldeInfos() == null ? "" : getZeitraumMeldeInfos().getByZeitraumId(getZeitraumMeldeInfos().getCurrentZeitraumId()).getTreffzeit();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error getTreffZeit", e);
            s = "";
        }
        return s;
    }

    public int getGruppe() {
        return gruppe;
    }

    /**
     * The narrowing cast wraps values outside the int range.
     */
    public void setGruppe(long gruppe) {
        this.gruppe = (int) gruppe;
    }

    public void setGruppe(String gruppe) {
        setGruppe(Integer.parseInt(gruppe));
    }

    /**
     * Needs kategorie_model to be set by setKategorie or a database load; toValueMap and
     * toContentVal both call this, so a null model makes them throw NullPointerException.
     */
    public int getKategorie() {
        return (int) this.kategorie_model.getMapId();
    }

    /**
     * Builds a placeholder KatMapModel that carries only the id, with its three text values empty.
     */
    public void setKategorie(long kategorie) {
        kategorie_model = new KatMapModel(kategorie, "", "", "");
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text.
     */
    public void setKategorie(String kategorie) {
        setKategorie(Integer.parseInt(kategorie));
    }

    public String getDienstart() {
        return dienstart == null ? "" : dienstart;
    }

    public void setDienstart(String dienstart) {
        this.dienstart = dienstart;
    }

    public int getAnz_sanis() {
        return anz_sanis;
    }

    public void setAnz_sanis(int anz_sanis) {
        this.anz_sanis = anz_sanis;
    }

    /**
     * Text that is not an int, such as "", "abc" or null, falls back to 0, because
     * Integer.parseInt throws NumberFormatException for each of them.
     */
    public void setAnz_sanis(String anz_sanis) {
        try {
            setAnz_sanis(Integer.parseInt(anz_sanis));
        } catch (NumberFormatException e)
        {
            setAnz_sanis(0);
        }
    }

    public String getAbsage_grund() {
        return absage_grund == null ? "" : absage_grund;
    }

    public void setAbsage_grund(String absage_grund) {
        this.absage_grund = absage_grund;
    }

    public boolean isFreigabe_einteilung() {
        return freigabe_einteilung;
    }

    public void setFreigabe_einteilung(boolean freigabe_einteilung) {
        this.freigabe_einteilung = freigabe_einteilung;
    }

    public void setFreigabe_einteilung(int freigabe_einteilung) {
        setFreigabe_einteilung(freigabe_einteilung == 1);
    }

    /**
     * Only a first character 't' counts as true, so "true" and "t" are true while "1" and "True"
     * are false; an empty string throws ArrayIndexOutOfBoundsException.
     */
    public void setFreigabe_einteilung(String freigabe_einteilung) {
        setFreigabe_einteilung(freigabe_einteilung.toCharArray()[0] == 't');
    }

    /**
     * Returns null until a list is set or an add method has run.
     */
    public List<HelferMeldungRefModel> getFestList() {
        return festList;
    }

    public boolean isPersonalFestAvailable() {
        return (festList != null && !festList.isEmpty());
    }

    public void setFestList(List<HelferMeldungRefModel> list) {
        festList = list;
    }

    /**
     * Creates the list lazily; an entry whose toString() is empty is dropped without notice, and a
     * null entry throws NullPointerException.
     */
    public void addToFestList(HelferMeldungRefModel fest) {
        if (festList == null) {
            festList = new LinkedList<>();
        }
        if (! fest.toString().isEmpty()) festList.add(fest);
    }

    /**
     * The parameter shadows the field: the loop reads the argument while addToFestList writes the
     * field, and a null argument is ignored.
     */
    public void addAllToFestList(List<HelferMeldungRefModel> festList) {
        if (festList==null) return;
        for (HelferMeldungRefModel fest : festList) {
            addToFestList(fest);
        }
    }

    public void sortFestList()
    {
        // Does nothing when festList is null; the sort works in place, and Collections.sort is
        // stable, so entries that compare equal keep their insertion order.
        if (festList != null)
        {
            // Orders by posbox, compared upper-cased with German locale, and by display name
            // within equal posbox. Entries without a posbox sort before those with one.
            Collections.sort(festList, new Comparator<HelferMeldungRefModel>() {
                @Override
                public int compare(HelferMeldungRefModel lhs, HelferMeldungRefModel rhs) {
                    // Both display names are built as name, then vorname, and upper-cased with the
                    // German locale before they are compared.
                    String lDisName = DataTools.formatDisplayName(lhs.getName(), lhs.getVorname()).toUpperCase(Locale.GERMAN);
                    String rDisName = DataTools.formatDisplayName(rhs.getName(), rhs.getVorname()).toUpperCase(Locale.GERMAN);
                    if (lhs.getPosbox().isEmpty() && rhs.getPosbox().isEmpty())
                    {
                        return lDisName.compareTo(rDisName);
                    } else if (lhs.getPosbox().equals(rhs.getPosbox()))
                    {
                        return lDisName.compareTo(rDisName);
                    } else
                    {
                        // Different posboxes decide the order regardless of names; posboxes "b"
                        // and "A", for example, compare as "B" against "A", so "A" comes first.
                        return lhs.getPosbox().toUpperCase(Locale.GERMAN).compareTo(rhs.getPosbox().toUpperCase(Locale.GERMAN));
                    }
                }
            });
        }
    }
    /**
     * Sorts only the meld and abgesagt lists, by display name; the fest list and the
     * implicit-cancellation list are not touched here.
     */
    public void sortMeldAbgList() {
        sortList(meldList);
        sortList(abgesagtList);
    }

    /**
     * Tolerates null and sorts in place; upper-casing makes the order case-insensitive, and posbox
     * plays no part.
     */
    private void sortList(List<HelferMeldungRefModel> list ) {
        if (list != null) {
            Collections.sort(list, new Comparator<HelferMeldungRefModel>() {
                @Override
                public int compare(HelferMeldungRefModel lhs, HelferMeldungRefModel rhs) {
                    String lDisName = DataTools.formatDisplayName(lhs.getName(), lhs.getVorname()).toUpperCase(Locale.GERMAN);
                    String rDisName = DataTools.formatDisplayName(rhs.getName(), rhs.getVorname()).toUpperCase(Locale.GERMAN);
                    return lDisName.compareTo(rDisName);

                }
            });
        }
    }

    public List<HelferMeldungRefModel> getMeldList() {
        return meldList;
    }

    public boolean isPersonalMeldAvailable() {
        return (meldList != null && !meldList.isEmpty());
    }

    public void setMeldList(List<HelferMeldungRefModel> list) {
        meldList = list;
    }

    /**
     * Applies the same empty-toString filter as addToFestList; a null entry already throws
     * NullPointerException in the first log call.
     */
    public void addToMeldList(HelferMeldungRefModel meldung) {
        if (meldList == null) {
            meldList = new LinkedList<>();
        }
        Log.d(LOG_TAG, meldung.toString() + " add to meld list");
        if (! meldung.toString().isEmpty())  {
            meldList.add(meldung);
            Log.d(LOG_TAG, meldung.toString() + " to MELD List added");
        }
    }

    /**
     * The parameter shadows the field, and a null argument is ignored.
     */
    public void addAllToMeldList(List<HelferMeldungRefModel> meldList) {
        if (meldList==null) return;
        for (HelferMeldungRefModel meld : meldList) {
            addToMeldList(meld);
        }
    }

    public List<HelferMeldungRefModel> getAbgesagtList() {
        return abgesagtList;
    }

    public List<HelferMeldungRefModel> getAbgesagtImplizitList() {
        return abgesagtImplizitList;
    }

    public boolean isPersonalAbgesagtAvailable() {
        return (abgesagtList != null && !abgesagtList.isEmpty());
    }

    /**
     * isPersonalAvailable does not call this check, so implicit cancellations alone do not add the
     * personal entry.
     */
    public boolean isPersonalAbgesagtImplizitAvailable() {
        return (abgesagtImplizitList != null && !abgesagtImplizitList.isEmpty());
    }

    public void setAbgesagtList(List<HelferMeldungRefModel> list) {
        abgesagtList = list;
    }

    public void setAbgesagtImplizitList(List<HelferMeldungRefModel> list) {
        abgesagtImplizitList = list;
    }

    /**
     * Creates the list lazily and drops entries whose toString() is empty.
     */
    public void addToAbgesagtList(HelferMeldungRefModel abgesagt) {
        if (abgesagtList == null) {
            abgesagtList = new LinkedList<>();
        }
        if (! abgesagt.toString().isEmpty()) abgesagtList.add(abgesagt);
    }

    /**
     * Same lazy creation and empty-toString filter as the other add methods.
     */
    public void addToImpliziteAbsagenList(HelferMeldungRefModel implAbgesagt) {
        if (abgesagtImplizitList == null) {
            abgesagtImplizitList = new LinkedList<>();
        }
        if (! implAbgesagt.toString().isEmpty()) abgesagtImplizitList.add(implAbgesagt);
    }

    /**
     * Alle Helfer die sich bisher gemeldet, abgemeldet haben usw. Kann ein leere Liste sein.
     * @return Liefert die Liste der Helfer
     */
    public List<HelferMeldungRefModel> getHelferList() {

        // Builds a new ArrayList on each call, in the fixed order fest, meld, abgesagt, implicitly
        // abgesagt, skipping null lists. The result is never null, and changing it does not change
        // the stored lists, though the entries themselves are shared.
        List<HelferMeldungRefModel> gesList = new ArrayList<>();

        if (festList != null) {
            gesList.addAll(festList);
        }
        if (meldList != null) {
            gesList.addAll(meldList);
        }
        if (abgesagtList != null) {
            gesList.addAll(abgesagtList);
        }
        if (abgesagtImplizitList != null) {
            gesList.addAll(abgesagtImplizitList);
        }

        return gesList;
    }

    /**
     * Replaces all four lists with new empty ones instead of clearing them, so lists handed out
     * earlier by the getters keep their contents.
     */
    public void clearHelferList() {
        meldList = new LinkedList<>();
        festList = new LinkedList<>();
        abgesagtList = new LinkedList<>();
        abgesagtImplizitList = new LinkedList<>();
    }

    /**
     * Ob das sämliche Personal (feste, gemeldete, abgemeldete) zur Verfügung stehen.
     * Enthält den AnforderungsProfile
     * @return true wenn mindestens ein Helferinformation vorhanden ist, sonst false
     */
    private boolean isPersonalAvailable() {
        // True as soon as any of these four sources is non-empty; abgesagtImplizitList is not part
        // of the test.
        return
                isAnforderungsprofilAvailable() ||
                        isPersonalFestAvailable() ||
                        isPersonalMeldAvailable() ||
                        isPersonalAbgesagtAvailable();
    }

    public boolean isAnforderungsprofilAvailable() {
        return (getAnforderungsprofile() != null && !getAnforderungsprofile().isEmpty());
    }

    public void setAnforderungsprofile(List<Anforderungsprofil> anforderungsprofile) {
        this.anforderungsprofile = anforderungsprofile;
    }

    /**
     * Never null: when unset, a new empty LinkedList is returned, and adding to it does not store
     * it in the model.
     */
    public List<Anforderungsprofil> getAnforderungsprofile() {
        return (anforderungsprofile == null ? new LinkedList<Anforderungsprofil>() : anforderungsprofile);
    }

    /**
     * @return true falls Infos zum Veranstalter vorhanden
     */
    private boolean hasAbsInfos()
    {
        // && binds tighter than ||, so each null-and-empty pair forms one test. The result is true
        // when name, email or dialable phone is non-empty, or when the composed address is not
        // empty; the call also fills the address cache.
        return (abs_name != null && !abs_name.isEmpty() || !getAbsAdresseKomplett().isEmpty() || abs_email != null && !abs_email.isEmpty() || absTelAnruf != null && !absTelAnruf.isEmpty());
    }

    /**
     *
     * @param personalVisible ob das Personal sichtbar ist
     * @return das Model als Liste der anzuzeigenden Einträge
     */
    public List<CustomViewListItem> getListViewItems(boolean personalVisible) {
        // Appends rows in a fixed order: venue, meeting point, contact, further Zeitraeume, then
        // type-specific sections. The EinsatzModel must be attached, and a null type makes the
        // switch throw NullPointerException.
        List<CustomViewListItem> list = new LinkedList<>();

        String ort = getVeran_ort();
        if (!ort.isEmpty()) {
            list.add(new Divider());
            list.add(new Info(ort, R.drawable.ic_pinpoint, EinsatzDetailListItem.EinsatzDetailTag.VERANSTALTUNGSORT));
        }

        String treff = getTreff_ort();
        String treffZ = getTreff_zeit();
        if (! treff.isEmpty()) {
            // "Halle A" with time "18:30", for example, becomes "Halle A um 18:30 Uhr"; a time
            // without a place shows nothing.
            if (! treffZ.isEmpty())
                treff = treff + " um " + treffZ + " Uhr";
            list.add(new Divider());
            list.add(new Info(treff, R.drawable.ic_meeting_point, EinsatzDetailListItem.EinsatzDetailTag.TREFFPUNKT));
        }

        // Passing true to appendListDivider always adds a Divider, just like the explicit Divider
        // rows for venue and meeting point.
        if (getAnsprech() != null && ! getAnsprech().isEmpty()) {
            appendListDivider(list, true);
            list.add(new Info(getAnsprech(), R.drawable.ic_person, EinsatzDetailListItem.EinsatzDetailTag.ANSPRECHPARTNER));
        }

        // Shown only with more than one Zeitraum, so a list of size 2 adds the row and size 1 does
        // not; the label uses the plural of the EinsatzModel's Zeitraum type.
        if (this.getZeitraumMeldeInfos() != null && this.getZeitraumMeldeInfos().size() > 1) {
            appendListDivider(list, true);

            String text = "Weitere " + getEinsatzModel().getZeitraumTyp().toPluralString();
            list.add(new Info(text, R.drawable.ic_puzzle, EinsatzDetailListItem.EinsatzDetailTag.WEITERE_SCHICHTEN));
        }
        switch (getType()) {
            case DIENST:
                // DIENST with organiser data gets a section titled with the EinsatzModel's
                // Veranstalter, followed by name, phone, email and address rows.
                if (hasAbsInfos()) {
                    list.add(new SectionTitle(R.string.einsatz_detail_section_title_veranstalter_name, getEinsatzModel().getVeranstalter()));

                    // Records whether a row already exists, so the first organiser row gets no
                    // leading Divider and each later one does.
                    boolean showDiv = false;
                    if (getAbs_name() != null && ! getAbs_name().isEmpty()) {
                        list.add(new Info(getAbs_name(), R.drawable.ic_person, EinsatzDetailListItem.EinsatzDetailTag.VERANSTALTER_NAME));
                        showDiv = true;
                    }
                    if (getAbs_tel() != null && ! getAbs_tel().isEmpty()) {
                        appendListDivider(list, showDiv);
                        list.add(new Info(getAbs_tel().toString(), R.drawable.device_access_call, EinsatzDetailListItem.EinsatzDetailTag.VERANSTALTER_TEL));
                        showDiv = true;
                    }
                    if (getAbs_email() != null && ! getAbs_email().isEmpty()) {
                        appendListDivider(list, showDiv);
                        list.add(new Info(getAbs_email(), R.drawable.content_email, EinsatzDetailListItem.EinsatzDetailTag.VERANSTALTER_EMAIL));
                        showDiv = true;
                    }
                    if (! getAbsAdresseKomplett().isEmpty()) {
                        appendListDivider(list, showDiv);
                        list.add(new Info(getAbsAdresseKomplett().toString(), R.drawable.ic_pinpoint, EinsatzDetailListItem.EinsatzDetailTag.VERANSTALTER_ADRESSE));
                    }
                } else if (getEinsatzModel().getVeranstalter() != null && ! getEinsatzModel().getVeranstalter().isEmpty()) {
                    // Fallback when the model holds no organiser details but the EinsatzModel
                    // names a Veranstalter: a single row under a different section title.
                    list.add(new SectionTitle(R.string.einsatz_detail_section_title_veranstalter));
                    list.add(new Info(getEinsatzModel().getVeranstalter(), R.drawable.ic_home, EinsatzDetailListItem.EinsatzDetailTag.VERANSTALTER_FIRMA));
                }
                // For DIENST the personal block follows the organiser info, and then come
                // additional infos and remarks.
                appendPersonalToDetailList(list, personalVisible);

                appendAdditionalInfos(list);

                appendBemerkung(list);

                break;
            case TERMIN:
                // TERMIN starts with the personal block and shows only Kleidung as further info,
                // without meals, visitors, number or coordinates.
                appendPersonalToDetailList(list, personalVisible);
                if (! getKleidung().isEmpty()) {
                    list.add(new SectionTitle(R.string.einsatz_detail_section_title_weitere_infos));
                    list.add(new Info(getKleidung(), R.drawable.ic_coat_hanger, EinsatzDetailListItem.EinsatzDetailTag.KLEIDUNG));
                }
                appendBemerkung(list);
                break;
            default:
                // Any other type keeps only the generic rows added above.
                Log.e(LOG_TAG, "Type matching error.");
        }
        return list;
    }

    /**
     * Collects rows in a separate list, so the section title is added only when at least one row
     * exists, with Dividers only between rows.
     */
    private void appendAdditionalInfos(List<CustomViewListItem> list) {
        List<CustomViewListItem> addList = new ArrayList<>();
        boolean showDiv = false;
        if (! getKleidung().isEmpty()) {
            addList.add(new Info(getKleidung(), R.drawable.ic_coat_hanger, EinsatzDetailListItem.EinsatzDetailTag.KLEIDUNG));
            showDiv = true;
        }
        if (isVerpflegung()) {
            appendListDivider(addList, showDiv);
            addList.add(new Info(R.string.einsatz_detail_verpflegung_durch_veranstalter, R.drawable.ic_cutlery, EinsatzDetailListItem.EinsatzDetailTag.VERPFLEGUNG));
            showDiv = true;
        }
        if (getAnz_bes() != 0) {
            appendListDivider(addList, showDiv);
            addList.add(new Info(R.string.einsatz_detail_anzahl_besucher, R.drawable.ic_group, EinsatzDetailListItem.EinsatzDetailTag.ANZAHL_BESUCHER, getAnz_bes()));
            showDiv = true;
        }
        if (! getEinsatz_nr().isEmpty()) {
            appendListDivider(addList, showDiv);
            addList.add(new Info(R.string.einsatz_detail_einsatz_nr, 0, EinsatzDetailListItem.EinsatzDetailTag.EINSATZ_NR, getEinsatz_nr()));
            showDiv = true;
        }

        // The coordinates row reuses the VERANSTALTUNGSORT tag that the venue text row at the top
        // also uses.
        Koordinaten veranOrt = getVeranOrtKoordinaten();
        if (veranOrt != null) {
            appendListDivider(addList, showDiv);
            addList.add(new Info(veranOrt.toDisplayString(), R.drawable.my_location, EinsatzDetailListItem.EinsatzDetailTag.VERANSTALTUNGSORT));
        }

        if (! addList.isEmpty()) {
            list.add(new SectionTitle(R.string.einsatz_detail_section_title_weitere_infos));
            list.addAll(addList);
        }
    }

    /**
     * The public and the internal remark each get their own section, and each section appears only
     * when its text is non-empty.
     */
    private void appendBemerkung(List<CustomViewListItem> list) {
        if (! getBem().isEmpty()) {
            list.add(new SectionTitle(R.string.einsatz_detail_section_title_bemerkung));
            list.add(new Info(getBem(), 0, EinsatzDetailListItem.EinsatzDetailTag.BEMERKUNG, false));
        }
        if (! getBem_intern().isEmpty()) {
            list.add(new SectionTitle(R.string.einsatz_detail_section_title_bemerkung_intern));
            list.add(new Info(getBem_intern(), 0, EinsatzDetailListItem.EinsatzDetailTag.BEMERKUNG_INTERN, false));
        }
    }

    /**
     * Adds a Divider only when the flag says an earlier row exists.
     */
    private void appendListDivider(List<CustomViewListItem> list, boolean showDiv) {
        if (showDiv)
            list.add(new Divider());
    }

    /**
     * Collects the status button, release hint, deadline, feedback button, lead and personal
     * toggle, in that order, in personalList. The section title and rows go into the given list
     * only when something was collected, and that same list is returned.
     */
    protected List<CustomViewListItem> appendPersonalToDetailList(List<CustomViewListItem> list, boolean personalVisible) {
        List<CustomViewListItem> personalList = new LinkedList<>();

        EinsatzModel einsatz = getEinsatzModel();
        HelferMeldungTyp meldStatus = einsatz.getStatus_helfer();
        boolean showListDivider = false;

        // HelferMeldungTyp.NULL means no status and therefore no button; otherwise the button is
        // the first row and never has a leading Divider.
        if (meldStatus.equals(HelferMeldungTyp.NULL) == false) {

            // The Praktikant suffix appears when the current Zeitraum's qualification is
            // PRAKTIKANT and the status is not ABGESAGT.
            boolean showPraktikantHinweis = this.getMeldungQualifikation().equals(MeldungQualifikation.PRAKTIKANT) && (!meldStatus.equals(HelferMeldungTyp.ABGESAGT));

            personalList.add(new MeldeButtonEintrag(meldStatus, EinsatzDetailListItem.EinsatzDetailTag.MELDUNG, showPraktikantHinweis ? " (als Praktikant)" : ""));
            showListDivider = true;
        }
        // The release hint is added without a leading Divider, even when the status button comes
        // before it.
        if (! getEinsatzModel().isVeranstaltungFreigegeben()) {
            String hinweis = getEinsatzModel().getTyp().toLongString() + " ist nicht freigegeben";
            personalList.add(new Info(hinweis, R.drawable.veranstaltung_versteckt, EinsatzDetailListItem.EinsatzDetailTag.HINWEIS_FREIAGBE));
            showListDivider = true;
        }
        Date meldeschluss = this.getMeldeschluss();
        // A null deadline or one with time 0 counts as unset; otherwise it is formatted with the
        // German pattern dd.MM.yy HH:mm, using a two-digit year.
        if (meldeschluss != null && meldeschluss.getTime() != 0) {
            String hinweis = "Meldung möglich bis ";

            SimpleDateFormat sdfStart = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.GERMAN);
            hinweis += sdfStart.format(meldeschluss);
            appendListDivider(personalList, showListDivider);
            personalList.add(new Info(hinweis, R.drawable.alarm, EinsatzDetailListItem.EinsatzDetailTag.MELDESCHLUSS));
            showListDivider = true;
        }
        if (getEinsatzModel().showRueckmeldButton()) {
            appendListDivider(personalList, showListDivider);
            personalList.add(new Info(R.string.rueckmeld_button_title, R.drawable.stopwatch, EinsatzDetailListItem.EinsatzDetailTag.RUECKMELDUNG));
            showListDivider = true;
        }

        if (getEinsatzleiter() != null && ! getEinsatzleiter().isEmpty()) {
            appendListDivider(personalList, showListDivider);
            personalList.add(new Info(getEinsatzleiter(), R.drawable.ic_krone_el, EinsatzDetailListItem.EinsatzDetailTag.EINSATZLEITER));
            showListDivider = true;
        }

        // The toggle is added only when isPersonalAvailable holds, and personalVisible is passed
        // on unchanged.
        if (isPersonalAvailable()) {
            appendListDivider(personalList, showListDivider);
            personalList.add(new PersonalEintrag(personalVisible, EinsatzDetailListItem.EinsatzDetailTag.PERSONAL_ANZEIGEN));
        }
        else Log.i(LOG_TAG, "kein Personal verfügbar!");

        if (! personalList.isEmpty()) {
            list.add(new SectionTitle(R.string.personal_section_title));
            list.addAll(personalList);
        }

        return list;
    }

    /**
     * Returns NULL when no Zeitraum infos exist, so the Praktikant suffix cannot appear.
     */
    private MeldungQualifikation getMeldungQualifikation() {
        return (zeitraumMeldeInfos != null ?
                zeitraumMeldeInfos.getMeldungQualifikationForCurrentZeitraum() :
                MeldungQualifikation.NULL
        );
    }

    /**
     * Prüft ob das Model überholt ist und nicht mehr angezeigt werden sollte oder neu gerendert werden muss.
     *
     * @param newOne das Model das mit diesem Model verglichen wird
     * @return true wenn das Model neu gerendert werden muss, sonst false
     */
    public boolean isDepricated(EinsatzDetailModel newOne) {
        // Starts from true and ANDs the listed fields, which the getters have already mapped away
        // from null. Fields not listed, such as type, gruppe, kategorie, absage_grund,
        // meldeschluss and the lead's display name, do not affect the result.
        boolean result = true;

        result = result &&
                this.getAbs_name().equals(newOne.getAbs_name()) &&
                this.getAbsAdresseKomplett().equals(newOne.getAbsAdresseKomplett()) &&
                this.getAbs_email().equals(newOne.getAbs_email()) &&
                this.getAbs_tel().equals(newOne.getAbs_tel()) &&
                this.getEinsatz_nr().equals(newOne.getEinsatz_nr()) &&
                this.getAnz_bes() == newOne.getAnz_bes() &&
                this.getVeran_ort().equals(newOne.getVeran_ort()) &&
                this.getAnsprech().equals(newOne.getAnsprech()) &&
                this.getBem().equals(newOne.getBem()) &&
                this.getBem_intern().equals(newOne.getBem_intern()) &&
                this.getKleidung().equals(newOne.getKleidung()) &&
                this.getEinsatzleiterUid().equals(newOne.getEinsatzleiterUid()) &&
                this.isVerpflegung() == newOne.isVerpflegung() &&
                this.getTreff_ort().equals(newOne.getTreff_ort()) &&
                (this.getTreff_zeit() != null ? this.getTreff_zeit().equals(newOne.getTreff_zeit()) : newOne.getTreff_zeit() == null) &&
                this.getDienstart().equals(newOne.getDienstart()) &&
                this.getAnz_sanis() == newOne.getAnz_sanis() &&
                this.isFreigabe_einteilung() == newOne.isFreigabe_einteilung();

        // Inverts the flag, so from here on true means that some compared field differs.
        result = ! result;

        // The Zeitraum lists are checked only when all fields match. If both are present their
        // checksums decide; if both are absent the model is current; if only one is present it
        // counts as outdated.
        if (! result) {
            // ZeitmeldeInfoliste muss geprüft werden.
            if (this.getZeitraumMeldeInfos() != null && newOne.getZeitraumMeldeInfos() != null) {
                result = !this.getZeitraumMeldeInfos().getChecksum().equals(newOne.getZeitraumMeldeInfos().getChecksum());
            } else if (this.getZeitraumMeldeInfos() == null && newOne.getZeitraumMeldeInfos() == null) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Null passes through as null, so toContentVal stores an empty column value instead of
     * throwing.
     */
    private String dateToDbFormat(Date time) {
        if(time == null) return null;
        else
            return DataTools.DB_DATE_FORMAT.format(time);
    }

    /**
     *
     * @return die Werte des Models als Map
     */
    public Map<String, Object> toValueMap() {
        // The keys match the ORMLite column names, and the values keep their Java types, such as
        // the enum for type and a Date for lastdetailupdate. The database id,
        // zeitraeume_gleich_behandeln and meldeschluss are left out, while the coordinates are
        // included.
        Map<String, Object> values = new HashMap<>();
        values.put("detail_online_id", this.getOnlineId());
        values.put("ref_user_id", this.getRefUserId());
        values.put("detail_type", this.getType());
        values.put("lastdetailupdate", this.getLastdetailupdate());
        values.put("abs_name", this.getAbs_name());
        values.put("abs_adresse", this.getAbs_adresse());
        values.put("abs_ort", this.getAbs_ort());
        values.put("abs_email", this.getAbs_email());
        // getAbs_tel builds the Telefonnummer cache if needed, so both number forms come from the
        // same object.
        values.put("abs_tel", this.getAbs_tel().getNummerAnruf());
        values.put("abs_tel_anzeige", this.getAbs_tel().getNummerAnzeige());
        values.put("einsatz_nr", this.getEinsatz_nr());
        values.put("anz_bes", this.getAnz_bes());
        values.put("veran_ort", this.getVeran_ort());
        values.put("ansprech", this.getAnsprech());
        values.put("bem", this.getBem());
        values.put("bem_intern", this.getBem_intern());
        values.put("kleidung", this.getKleidung());
        values.put("einsatzleiter", this.getEinsatzleiterUid());
        values.put("verpflegung", this.isVerpflegung());
        values.put("gruppe", this.getGruppe());
        values.put("kategorie", this.getKategorie());
        values.put("dienstart", this.getDienstart());
        values.put("anz_sanis", this.getAnz_sanis());
        values.put("absage_grund", this.getAbsage_grund());
        values.put("freigabe_einteilung", this.isFreigabe_einteilung());
        values.put("veran_ort_latitude", veranOrtLatitude);
        values.put("veran_ort_longitude", veranOrtLongitude);

        return values;
    }


    @Override
    public ContentValues toContentVal() {
        // Converts type and dates to strings, the dates through DB_DATE_FORMAT; getType() must not
        // be null here. Unlike toValueMap, it adds zeitraeume_gleich_behandeln and meldeschluss
        // but leaves out the coordinates.
        ContentValues values = new ContentValues();
        values.put("detail_online_id", this.getOnlineId());
        values.put("ref_user_id", this.getRefUserId());
        values.put("detail_type", this.getType().toString());
        values.put("lastdetailupdate", this.dateToDbFormat(this.getLastdetailupdate()));
        values.put("abs_name", this.getAbs_name());
        values.put("abs_adresse", this.getAbs_adresse());
        values.put("abs_ort", this.getAbs_ort());
        values.put("abs_email", this.getAbs_email());
        values.put("abs_tel", this.getAbs_tel().getNummerAnruf());
        values.put("abs_tel_anzeige", this.getAbs_tel().getNummerAnzeige());
        values.put("einsatz_nr", this.getEinsatz_nr());
        values.put("anz_bes", this.getAnz_bes());
        values.put("veran_ort", this.getVeran_ort());
        values.put("ansprech", this.getAnsprech());
        values.put("bem", this.getBem());
        values.put("bem_intern", this.getBem_intern());
        values.put("kleidung", this.getKleidung());
        values.put("einsatzleiter", this.getEinsatzleiterUid());
        values.put("verpflegung", this.isVerpflegung());
        values.put("gruppe", this.getGruppe());
        values.put("kategorie", this.getKategorie());
        values.put("dienstart", this.getDienstart());
        values.put("anz_sanis", this.getAnz_sanis());
        values.put("absage_grund", this.getAbsage_grund());
        values.put("freigabe_einteilung", this.isFreigabe_einteilung());
        values.put("zeitraeume_gleich_behandeln", this.getZeitraeumeGleichBehandeln());
        values.put("meldeschluss", this.dateToDbFormat(this.getMeldeschluss()));


        return values;
    }

    public ZeitraumMeldeInfoList getZeitraumMeldeInfos() {
        return this.zeitraumMeldeInfos;
    }

    /**
     * Replacing the list does not pass on ref_user_id; call setRefUserId afterwards if the new
     * infos need it.
     */
    public void setZeitraumMeldeInfos(ZeitraumMeldeInfoList zeitraumMeldeInfos) {

        this.zeitraumMeldeInfos = zeitraumMeldeInfos;
    }

    public void setZeitraeumeGleichBehandeln(boolean zeitraeumeGleichBehandeln) {
        this.zeitraeumeGleichBehandeln = zeitraeumeGleichBehandeln;
    }

    public boolean getZeitraeumeGleichBehandeln() {
        return this.zeitraeumeGleichBehandeln;
    }

    public void setMeldeschluss(Date meldeschluss) {
        this.meldeschluss = meldeschluss;
    }

    /**
     * Converts seconds to milliseconds, so 1700 becomes 1700000 ms; an input of 0 gives time 0,
     * which appendPersonalToDetailList treats as no deadline.
     */
    public void setMeldeschlussFromUnixTimestamp(long meldeschluss) {
        this.setMeldeschluss(new Date(meldeschluss * 1000l));
    }

    public Date getMeldeschluss() {
        return this.meldeschluss;
    }

    private static final long serialVersionUID = -9175093740103852114L;
}
