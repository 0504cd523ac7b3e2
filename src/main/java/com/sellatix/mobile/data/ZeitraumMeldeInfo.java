package com.sellatix.mobile.data;

import android.content.ContentValues;

import com.sellatix.mobile.data.types.AktionenMelden;
import com.sellatix.mobile.data.types.HelferMeldungTyp;
import com.sellatix.mobile.data.types.MeldungQualifikation;
import com.sellatix.mobile.data.types.StatusDienst;

/**
 * Enthält alle Daten, die dem Benutzer zur Veranstaltungs-Rückmeldung zur Verfügung stehen.
 */
public interface ZeitraumMeldeInfo {

    /**
     * @return the zeitraumId
     */
    long getZeitraumId();

    /**
     * @param zeitraumId the zeitraumId to set
     */
    void setZeitraumId(long zeitraumId);

    /**
     * @return the rueckmeldung
     */
    StatusDienst getRueckmeldung();

    /**
     * @param rueckmeldung the rueckmeldung to set
     */
    void setRueckmeldung(StatusDienst rueckmeldung);

    /**
     * Setzt die Rückmeldung.
     */
    void setRueckmeldung(String string);

    /**
     * @return the status_helfer
     */
    HelferMeldungTyp getStatus_helfer();

    /**
     * @param status_helfer the status_helfer to set
     */
    void setStatus_helfer(String status_helfer);

    /**
     * Builds the values for the database row of this Zeitraum.
     */
    ContentValues toZeitraumContentValues();

    /**
     * @return the vollBesetzt
     */
    boolean isVollBesetzt();

    /**
     * @param vollBesetzt the vollBesetzt to set
     */
    void setVollBesetzt(boolean vollBesetzt);

    /**
     * @return the userId
     */
    String getUserId();

    /**
     * @param userId the userId to set
     */
    void setUserId(String userId);

    /**
     * The list checksum concatenates these per-entry checksums in list order before hashing. Any
     * change to an entry or to the order changes it.
     */
    String getChecksum();

    /**
     * @return the meldeBlocker
     */
    String getMeldeBlocker();

    /**
     * @param meldeBlocker the meldeBlocker to set
     */
    void setMeldeBlocker(String meldeBlocker);

    MeldungQualifikation getMeldungQualifikation();

    /**
     * Sets the qualification from its string form, like setRueckmeldung(String).
     */
    void setMeldungQualifikation(String string);

    /**
     * Actions the user may take for this Zeitraum.
     */
    AktionenMelden getErlaubteAktionen();

    void setErlaubteAktionen(AktionenMelden erlaubteAktionen);

    /**
     * Meeting point and meeting time are kept as plain strings and are not parsed here.
     */
    String getTreffpunkt();

    void setTreffpunkt(String treffpunkt);

    String getTreffzeit();

    void setTreffzeit(String treffzeit);
}
