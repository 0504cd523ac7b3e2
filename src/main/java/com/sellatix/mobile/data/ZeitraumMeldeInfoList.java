/*
 * Holds the report infos for all time periods plus the id of the currently selected one. Lookups
 * scan the list for the first entry with a matching id and throw IllegalArgumentException when
 * none matches. The current-period methods therefore need setCurrentZeitraumId to name an id that
 * is in the list; the field starts at 0.
 */
package com.sellatix.mobile.data;

import com.sellatix.mobile.data.types.MeldungQualifikation;
import com.sellatix.mobile.util.Hash;

import java.io.Serializable;
import java.util.LinkedList;

public class ZeitraumMeldeInfoList extends LinkedList<ZeitraumMeldeInfo> implements Serializable {

    private long currentZeitraumId;

    public ZeitraumMeldeInfo getForCurrentZeitraum() {
        return getByZeitraumId(currentZeitraumId);
    }

    public ZeitraumMeldeInfo getByZeitraumId(long zeitraumId) {
        for (ZeitraumMeldeInfo meldeInfo : this) {
            if (meldeInfo.getZeitraumId() == zeitraumId) {
                return meldeInfo;
            }
        }
        throw new IllegalArgumentException("Invalid zeitraum id");
    }

    // SHA-256 über die aneinandergehängten Checksummen aller Einträge
    String getChecksum() {
        String string = "";
        // The checksums are concatenated in list order, so reordering the same entries changes the
        // result.
        for (ZeitraumMeldeInfo meldeInfo : this) {
            string = string + meldeInfo.getChecksum();
        }
        return Hash.checksumSHA256(string);
    }

    long getCurrentZeitraumId() {
        return currentZeitraumId;
    }

    public void setCurrentZeitraumId(long currentZeitraumId) {
        this.currentZeitraumId = currentZeitraumId;
    }

    MeldungQualifikation getMeldungQualifikationForCurrentZeitraum() {
        // Throws IllegalArgumentException, like getForCurrentZeitraum, if the current id is not in
        // the list.
        return getByZeitraumId(currentZeitraumId).getMeldungQualifikation();
    }
}
