/*
 * Serializable holder for the feedback state that Feedback.queryStatus returns from HiOrgParser.
 * It records the response status, whether an end time and statistics are requested, together with
 * the current end time value, and the statistics scope, user, transport and behandlung values.
 * Without setters being called, both request flags are false and the scope is VERANSTALTUNG.
 */
package com.sellatix.mobile.api.veranstaltung;

import com.sellatix.mobile.data.jsonparser.StatusObject;

import java.io.Serializable;

public class FeedbackStatus implements Serializable {
    private StatusObject status;

    private boolean endzeitAbfrage = false;

    private String endzeitWert = null;

    private boolean statistikAbfrage = false;

    private StatisikTyp statisikTyp = StatisikTyp.VERANSTALTUNG;

    private String statistikUserId;

    private String statistikUserName;

    private long statistikTransport;

    private long statistikBehandlung;

    public StatusObject getStatus() {
        return status;
    }

    public void setStatus(StatusObject status) {
        this.status = status;
    }

    public boolean isEndzeitAbfrage() {
        return endzeitAbfrage;
    }

    public void setEndzeitAbfrage(boolean endzeitAbfrage) {
        this.endzeitAbfrage = endzeitAbfrage;
    }

    public String getEndzeitWert() {
        return endzeitWert;
    }

    public void setEndzeitWert(String endzeitWert) {
        this.endzeitWert = endzeitWert;
    }

    public boolean isStatistikAbfrage() {
        return statistikAbfrage;
    }

    public void setStatistikAbfrage(boolean statistikAbfrage) {
        this.statistikAbfrage = statistikAbfrage;
    }

    public StatisikTyp getStatisikTyp() {
        return statisikTyp;
    }

    public void setStatisikTyp(StatisikTyp statisikTyp) {
        this.statisikTyp = statisikTyp;
    }


    /**
     * Converts the short server code to a StatisikTyp; if the code is invalid, the exception
     * propagates and the previous value is kept.
     */
    public void setStatisikTyp(String statistikTyp) {
        this.setStatisikTyp(StatisikTyp.createFromString(statistikTyp));
    }

    public String getStatistikUserId() {
        return statistikUserId;
    }

    public void setStatistikUserId(String statistikUserId) {
        this.statistikUserId = statistikUserId;
    }

    public void setStatistikUserName(String statistikUserName) {
        this.statistikUserName = statistikUserName;
    }

    public String getStatistikUserName() {
        // Returns an empty string in place of null, so callers can display the value directly.
        if (statistikUserName == null) {
            return "";
        }
        return statistikUserName;
    }

    public long getStatistikTransport() {
        return statistikTransport;
    }

    public void setStatistikTransport(long statistikTransport) {
        this.statistikTransport = statistikTransport;
    }

    public long getStatistikBehandlung() {
        return statistikBehandlung;
    }

    public void setStatistikBehandlung(long statistikBehandlung) {
        this.statistikBehandlung = statistikBehandlung;
    }

    public enum StatisikTyp {
        VERANSTALTUNG, ZEITRAUM;

        /**
         * The match is exact and case-sensitive: "v" gives VERANSTALTUNG and "z" gives ZEITRAUM,
         * while null, "V" or any other string throws IllegalArgumentException.
         */
        public static StatisikTyp createFromString(String typ) {
            if (typ == null) {
                throw new IllegalArgumentException("Statistik-Typ ist null");
            }

            if (typ.equals("v")) {
                return StatisikTyp.VERANSTALTUNG;
            } else if (typ.equals("z")) {
                return StatisikTyp.ZEITRAUM;
            } else {
                throw new IllegalArgumentException("Ungültiger Statisik-Typ: " + typ);
            }
        }
    }
}
