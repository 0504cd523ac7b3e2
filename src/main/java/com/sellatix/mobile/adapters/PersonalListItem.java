/*
 * Models one row of a personnel detail list, tagged with a Type that decides which payload it
 * carries: a helper report, a target qualification entry, a requirements profile, or only a title,
 * optionally with a left drawable. Rows are built through the constructors, or through the nested
 * Factory, which sets private fields on a fresh instance. Type maps to and from fixed int codes 0
 * to 5, and getCount reports how many codes exist. Equality and hashing only look at section
 * titles (by title) and qualification entries (by model); rows of other types never compare equal.
 */
package com.sellatix.mobile.adapters;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.Anforderungsprofil;
import com.sellatix.mobile.data.EinsatzSollQuliRefModel;
import com.sellatix.mobile.data.HelferMeldungRefModel;

public class PersonalListItem
{
    /**
     * Increase #getCount after adding a new enum
     */
    public enum Type
    {
        SECTION_TITLE, SOLL_QUALI_ENTRY, ANFORDERUNGSPROFIL, SIMPLE_TEXT, PERSONAL_ENTRY, LIST_DIVIDER;

        /**
         * Inverse of getIntValue. The codes do not follow declaration order: ANFORDERUNGSPROFIL is
         * declared third but has code 5, so createFromInt(2) returns SIMPLE_TEXT. Any value
         * outside 0 to 5 throws IllegalArgumentException.
         */
        public static Type createFromInt(int i) {
            Type t;
            switch (i) {
                case 0:
                    t = Type.SECTION_TITLE;
                    break;
                case 1:
                    t = Type.SOLL_QUALI_ENTRY;
                    break;
                case 2:
                    t = Type.SIMPLE_TEXT;
                    break;
                case 3:
                    t = Type.PERSONAL_ENTRY;
                    break;
                case 4:
                    t = Type.LIST_DIVIDER;
                    break;
                case 5:
                    t = Type.ANFORDERUNGSPROFIL;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return t;
        }

        /**
         * Hardcoded rather than taken from values(), so it must match the cases in createFromInt
         * and getIntValue.
         */
        public static int getCount() {
            return 6;
        }

        /**
         * Each constant has its own case, for example LIST_DIVIDER gives 4, so the default of -1
         * is reached only if a constant is added without a case here.
         */
        public int getIntValue() {
            int i;

            switch (this) {
                case SECTION_TITLE:
                    i = 0;
                    break;
                case SOLL_QUALI_ENTRY:
                    i = 1;
                    break;
                case SIMPLE_TEXT:
                    i = 2;
                    break;
                case PERSONAL_ENTRY:
                    i = 3;
                    break;
                case LIST_DIVIDER:
                    i = 4;
                    break;
                case ANFORDERUNGSPROFIL:
                    i = 5;
                    break;
                default:
                    i = -1;
            }
            return i;
        }
    }

    // finals
    public final static int RESSOURCE_ID_ITEM_PERSONAL = R.layout.list_item_personal;
    /**
     * Layout resource ids for the row kinds; SIMPLE_TEXT has no entry of its own.
     */
    public final static int RESSOUCE_ID_SOLL_QUALI_ENTRY = R.layout.detail_list_simple_item;
    public final static int RESSOUCE_ID_ANFORDERUNGSPROFIL = R.layout.detail_list_anforderungsprofil_item;
    public final static int RESSOURCE_ID_LIST_DIVIDER = R.layout.list_divider_row;
    public final static int RESSOURCE_ID_SECTION_TITLE = R.layout.einsatz_termin_detail_section_title;

    // vars
    private final Type mType;
    /**
     * At most one of the two final payloads is non-null, chosen by the constructor that matches
     * the type.
     */
    private final HelferMeldungRefModel mHelferMeldungRefModel;
    private final EinsatzSollQuliRefModel mSollQualiRefModel;
    /**
     * Shown by SECTION_TITLE and SIMPLE_TEXT rows, and the equality key for SECTION_TITLE rows.
     */
    private String mTitle = null;
    /**
     * Rows start collapsed until setCollabsed changes them.
     */
    private boolean mCollapsed = true;
    /**
     * Set only by Factory.createSimpleTextItem and left at 0 otherwise.
     */
    private int mDrawableLeftResource;
    /**
     * Set only by Factory.createAnforderungsprofilItem.
     */
    private Anforderungsprofil mAnforderungsprofil;

    /**
     * Leaves the type null, which getType then returns.
     */
    public PersonalListItem()
    {
        mType = null;
        mHelferMeldungRefModel = null;
        mSollQualiRefModel = null;
    }

    public PersonalListItem(final HelferMeldungRefModel data)
    {
        mType = Type.PERSONAL_ENTRY;
        mHelferMeldungRefModel = data;
        mSollQualiRefModel = null;
    }

    public PersonalListItem(final EinsatzSollQuliRefModel data)
    {
        mType = Type.SOLL_QUALI_ENTRY;
        mSollQualiRefModel = data;
        mHelferMeldungRefModel = null;
    }

    public PersonalListItem(final Type t)
    {
        mType = t;
        mHelferMeldungRefModel = null;
        mSollQualiRefModel = null;
    }

    public PersonalListItem(final String title, final Type t)
    {
        mTitle = title;
        mType = t;
        mHelferMeldungRefModel = null;
        mSollQualiRefModel = null;
    }

    public Type getType()
    {
        return mType;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public int getmDrawableLeftResource()
    {
        return mDrawableLeftResource;
    }

    public EinsatzSollQuliRefModel getSollQualiRefModel()
    {
        return mSollQualiRefModel;
    }

    public Anforderungsprofil getAnforderungsprofil()
    {
        return mAnforderungsprofil;
    }

    public HelferMeldungRefModel getHelferMeldungRefModel()
    {
        return mHelferMeldungRefModel;
    }

    public boolean isCollapsed()
    {
        return mCollapsed;
    }

    public void setCollabsed(boolean collabsed)
    {
        mCollapsed = collabsed;
    }

    /**
     * Matches equals: title hash for section titles, model hash for qualification entries, and 0
     * for every other type, so all such rows share one hash value.
     */
    @Override
    public int hashCode()
    {
        int hashCode;

        switch (this.getType()) {
            case SECTION_TITLE:
                hashCode = this.getTitle().hashCode();
                break;
            case SOLL_QUALI_ENTRY:
                hashCode = this.getSollQualiRefModel().hashCode();
                break;
            default:
                hashCode = 0;
        }

        return hashCode;
    }

    /**
     * Switches only on this row's type and never checks the other's, so a SECTION_TITLE row equals
     * any item whose title is equal. For all other types the result stays false.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean equals = false;

        if (o instanceof PersonalListItem) {
            switch (this.getType()) {
                case SECTION_TITLE:
                    equals = this.getTitle().equals(((PersonalListItem) o).getTitle());
                    break;
                case SOLL_QUALI_ENTRY:
                    equals = this.getSollQualiRefModel().equals(((PersonalListItem) o).getSollQualiRefModel());
                    break;
                default:
                    break;
            }
        }


        return equals;
    }

    /**
     * Covers the row kinds that have no dedicated constructor. As a nested class it can write the
     * new item's private fields directly.
     */
    public static class Factory
    {
        public static PersonalListItem createAnforderungsprofilItem(final Anforderungsprofil anforderungsprofil)
        {
            PersonalListItem item = new PersonalListItem(Type.ANFORDERUNGSPROFIL);
            item.mAnforderungsprofil = anforderungsprofil;
            return item;
        }

        public static PersonalListItem createSimpleTextItem(final String title, final int drawableLeftResourceId)
        {
            PersonalListItem item = new PersonalListItem(Type.SIMPLE_TEXT);
            item.mTitle = title;
            item.mDrawableLeftResource = drawableLeftResourceId;
            return item;
        }
    }
}
