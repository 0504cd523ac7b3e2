package com.sellatix.mobile.adapters;

import com.sellatix.mobile.data.EinsatzModel;

/**
 * Ein Listenitem, welches entweder wirklich ein Einsatz, oder ein WeitereLaden-Feld enthalten kann.
 */
public class EinsatzListItem {
    private final Type mType;
    private final EinsatzModel mEinsatz;

    /**
     * The int values serve as Android view types. getSize() must equal the number of constants,
     * and createFromInt must invert getIntValue.
     */
    public static enum Type {
        EINSATZ, //ein ganz normaler Einsatz wird dargestellt
        WEITERE_LADEN; //das Feld um die weiteren Einsätze nachzuladen wird dargestellt
        public static int getSize() {
            return 2;
        }

        public int getIntValue() {
            switch (this) {
                case EINSATZ: return 0;
                case WEITERE_LADEN: return 1;
                default:
                    return -1;
            }
        }

        public static Type createFromInt(int i) {
            switch (i) {
                case 0: return EINSATZ;
                case 1: return WEITERE_LADEN;
            }
            // Any value other than 0 or 1 is rejected.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Erzeugt ein WEITERE_LADEN-Item.
     */
    public EinsatzListItem() {
        this(null);
    }

    /**
     * Erzeugt ein Einsatz-Item, bzw. ein WEITERE_LADEN-Item, falls kein Einsatz übergeben wird.
     */
    public EinsatzListItem(EinsatzModel einsatz) {
        // A null model always makes a WEITERE_LADEN item, never an EINSATZ.
        if(einsatz == null) {
            mType = Type.WEITERE_LADEN;
            mEinsatz = null;
        } else {
            mType = Type.EINSATZ;
            mEinsatz = einsatz;
        }
    }

    public EinsatzListItem.Type getType() {
        return mType;
    }

    public EinsatzModel getEinsatz() {
        return mEinsatz;
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal when type and model are equal, so any two WEITERE_LADEN items are equal.
        // ArrayAdapter.remove and getPosition rely on this.
        return o instanceof EinsatzListItem && ((EinsatzListItem) o).getType().equals(this.getType()) &&
                (((EinsatzListItem) o).getEinsatz() == null?
                this.getEinsatz() == null:
                ((EinsatzListItem) o).getEinsatz().equals(this.getEinsatz()));
    }
}
