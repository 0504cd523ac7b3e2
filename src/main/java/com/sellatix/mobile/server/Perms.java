package com.sellatix.mobile.server;

import com.sellatix.mobile.auth.UserData;

/**
 * Stellt eine Hilfsklasse für die Rechte des Nutzers, welche aus {@link UserData} geholt werden, zur Verfügung.
 * <p/>
 * Dabei gilt es zu beachten, dass manche Methoden eine Gesamtfunktionalität zusammenfassen (siehe dazu {@link
 * #hasNachrichtenFeature()}).
 */
public class Perms {

    /**
     * This value is read once in the constructor. Later changes in UserData are not seen by this
     * object.
     */
    private int mPermBitmask;

    /**
     * Konstruktor, welcher direkt die Rechte als Bitmaske vom {@link UserData}-Objekt durch Abfrage der Rechte erhält.
     *
     * @param userData das UserData-Objekt, dessen Rechte abgefragt werden
     */
    public Perms(UserData userData) {
        mPermBitmask = userData.getPerms();
    }

    /**
     * Definition aller derzeit genutzten Rechte und deren Codes für die Bitmaske
     */
    public enum Perm {
        SMS, RUNDMAIL, SANDIENST;

        /**
         * Liefert den Bitmaskencode zur Überprüfung durch ein 'logisches Und' zurück.
         *
         * @return der Bitmaskencode für das Perm
         */
        public int getBitcode() {
            // The codes are single bits of the server-side bitmask. They must stay distinct powers
            // of two for the AND test in hasPerm() to work.
            int code = 0;

            switch (this) {
                case SMS:
                    code = 512;
                    break;
                case RUNDMAIL:
                    code = 256;
                    break;
                case SANDIENST:
                    code = 4;
                    break;
                default:
                    throw new IllegalArgumentException("Hierbei handelt es sich um keinen vorhandenen Perm-Typ: "
                            + toString());
            }

            return code;
        }

        /**
         * Liefert eine lesbare Darstellung des Rechts.
         */
        @Override
        public String toString() {
            String resultString;

            switch (this) {
                case SMS:
                    resultString = "SMS";
                    break;
                case RUNDMAIL:
                    resultString = "RUNDMAIL";
                    break;
                case SANDIENST:
                    resultString = "SANDIENST";
                    break;
                default:
                    throw new IllegalArgumentException("Hierbei handelt es sich um keinen vorhandenen Perm-Typ: "
                            + toString());
            }

            return resultString;
        }
    }

    /**
     * Überprüft, ob mindestens ein Nachrichtenfeature (momentan nur SMS und Rundmail) zur Verfügung steht!
     *
     * @return <i>true</i>, sofern das SMS- oder das Rundmail-Recht gesetzt ist
     */
    public boolean hasNachrichtenFeature() {
        // This returns true if either bit is set. For example, a mask of 256 (RUNDMAIL only) gives
        // true.
        return hasOnePerm(Perm.RUNDMAIL, Perm.SMS);
    }

    /**
     * Überprüft, ob mindestens eins der übergebenen Rechte vorhanden ist.
     *
     * @param perms ein oder mehrere Rechte, von denen die Vorhandenheit geprüft wird
     * @return <i>true</i>, sofern eins der Rechte gesetzt ist
     */
    public boolean hasOnePerm(Perm... perms) {
        // Called with no arguments, this returns false.
        boolean hasEinePermission = false;

        for (Perm perm : perms) {
            if (hasPerm(perm)) {
                hasEinePermission = true;
                break;
            }
        }

        return hasEinePermission;
    }

    /**
     * Überprüft, ob alle angegebenen Rechte vorhanden sind.
     *
     * @param perms ein oder mehrere Rechte, von denen die Vorhandenheit geprüft wird
     * @return {@code true}, sofern alle der übergebenen Rechte vorhanden sind
     */
    public boolean hasPerms(Perm... perms) {
        // Called with no arguments, this returns true, because no check can fail.
        boolean hasMultiplePermissions = false;

        for (Perm perm : perms) {
            if (!hasPerm(perm)) {
                return hasMultiplePermissions;
            }
        }

        hasMultiplePermissions = true;
        return hasMultiplePermissions;
    }

    /**
     * Überprüft, ob das gesuchte Recht gesetzt ist.
     *
     * @param perm ein Recht, dessen Vorhandenheit geprüft wird
     * @return <i>true</i>, sofern das gesuchte perm gesetzt ist
     */
    public boolean hasPerm(Perm perm) {
        // Example: a mask of 516 = 512 + 4 grants SMS and SANDIENST, and 516 & 256 = 0 denies
        // RUNDMAIL.
        return ((mPermBitmask & perm.getBitcode()) == perm.getBitcode());
    }
}
