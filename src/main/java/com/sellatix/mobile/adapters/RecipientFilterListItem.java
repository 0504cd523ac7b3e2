/*
 * Represents one row of the recipient filter list: a plain title, a select-all title, a RANGE row
 * holding a min/max controller, or a group row holding a GroupMapModel. Which constructor is used
 * fixes the type. toString returns the display text, which the adapter shows and equals compares.
 */
package com.sellatix.mobile.adapters;

import com.sellatix.mobile.data.GroupMapModel;

public class RecipientFilterListItem
{
    public enum Type {TITLE, RANGE, TITLE_SELECT_ALL, GROUP_ITEM}

    final private Type mType;
    final private String mText;
    /**
     * Set only by the group constructor, so it is null for every other type.
     */
    private GroupMapModel mGroupModel;
    private RecipientFilterMinMaxUIController<?> mMinMaxUIController;


    public RecipientFilterListItem(final String text, final Type type)
    {
        mType = type;
        mText = text;
    }

    public RecipientFilterListItem(final GroupMapModel groupModel)
    {
        mType = Type.GROUP_ITEM;
        mGroupModel = groupModel;
        // Group rows show the group's name as their text.
        mText = mGroupModel.getName();
    }

    public RecipientFilterListItem(final String text, RecipientFilterMinMaxUIController<?> minMaxUIController)
    {
        mType = Type.RANGE;
        mText = text;
        setMinMaxUIController(minMaxUIController);
    }

    public Type getType()
    {
        return mType;
    }

    public GroupMapModel getGroupModel()
    {
        return mGroupModel;
    }

    public RecipientFilterMinMaxUIController<?> getMinMaxUIController()
    {
        return mMinMaxUIController;
    }

    private void setMinMaxUIController(RecipientFilterMinMaxUIController<?> minMaxUIController)
    {
        mMinMaxUIController = minMaxUIController;
    }

    @Override
    public String toString()
    {
        return mText;
    }

    /**
     * Rows must have the same type. Rows without a group model then compare by text, and group
     * rows compare by model. For example, a TITLE and a RANGE row both labelled "Qualifikation"
     * are unequal, which lets the adapter remove each one separately.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof RecipientFilterListItem) {
            if (this.getType().equals(((RecipientFilterListItem) o).getType()))
                return this.getGroupModel() == null
                        ? this.toString().equals(o.toString())
                        : this.getGroupModel().equals(((RecipientFilterListItem) o).getGroupModel());
        }
        return false;
    }
}
