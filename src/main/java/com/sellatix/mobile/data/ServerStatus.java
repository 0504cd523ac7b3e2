package com.sellatix.mobile.data;

/**
 * Status-Antwort vom Server, welche Auskunft gibt, ob eine Operation erfolgreich war oder nicht.
 *
 */
public enum ServerStatus {
    OK, FEHLER;

    /**
     * Null counts as OK. Only the exact strings "OK" and "FEHLER" are accepted, and anything else,
     * lower case included, throws.
     */
    public static ServerStatus create(final String status) {
        ServerStatus result;

        if (status == null || status.equals("OK")) {
            result = OK;
        } else if (status.equals("FEHLER")) {
            result = FEHLER;
        } else {
            throw new IllegalArgumentException(
                    "Bei dem String handelt es sich um keinen erlaubten Rückmelde-Status: "
                            + status);
        }

        return result;
    }
}
