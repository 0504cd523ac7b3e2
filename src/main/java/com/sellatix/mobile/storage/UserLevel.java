package com.sellatix.mobile.storage;

/**
 * Der UserLevel wird von der SettingsDataSource abgelegt und beinhaltet
 * die verschiedenen Zustände die der Nutzer im Laufe seiner Nutzung
 * durch machen kann:
 * 1. Erstnutzer und 2. Erste Versuche -> Tutorial des NavigationsDrawers
 * 3. Erfahrene Benutzer -> Fehlermeldungs Sende Hinweis
 */
public class UserLevel {

    /**
     * The constants are compile-time ints, so using UNEXPERIENCED before its declaration is
     * allowed.
     */
    public static final int DEFAULT_USER_LEVEL_VALUE = UserLevel.UNEXPERIENCED;

    private static final int UNEXPERIENCED = 0;
    private static final int FIRST_TRIALS = 1;
    private static final int EXPERIENCED = 2;

    private int mLevel = DEFAULT_USER_LEVEL_VALUE;

    /**
     * Any int is accepted; a value outside 0..2 still works for the two checks below but makes
     * toString throw.
     */
    public UserLevel(int value) {
        mLevel = value;
    }

    public boolean performNavDrawerTutorial() {
        return mLevel < EXPERIENCED;
    }

    public boolean displayFehlermeldungSendenHinweis() {
        return mLevel >= EXPERIENCED;
    }

    /**
     * Erhöht die Stufe im Nutzer Level, falls noch nicht das höchste Level erreicht ist
     * @return Erfolg, true, wenn das Level erhöht wurde, andernfalls false
     */
    public boolean nextLevel() {
        boolean result = false;
        // Caps the level at EXPERIENCED; from there repeated calls return false and change
        // nothing.
        if (mLevel < EXPERIENCED) {
            mLevel++;
            result = true;
        }
        return result;
    }

    public int getValue() {
        return mLevel;
    }

    @Override
    public String toString() {
        switch (mLevel) {
            case UNEXPERIENCED:
                return "UNEXPERIENCED";
            case FIRST_TRIALS:
                return "FIRST_TRIALS";
            case EXPERIENCED:
                return "EXPERIENCED";
            default:
                // Reached for any stored value outside 0..2.
                throw new IllegalStateException("mLevel: " + mLevel);
        }
    }
}
