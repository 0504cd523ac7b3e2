/*
 * Models one row of a recipient list, holding either a plain title text or a RecipientModel whose
 * toString supplies the displayed text.
 */
package com.sellatix.mobile.adapters;

import com.sellatix.mobile.data.RecipientModel;

public class RecipientListItem {

	private final String mText;
	private final Type mType;
    private final RecipientModel mRecipient;

	
	/**
	 * Makes a TITLE_FILTERED row that holds no recipient.
	 */
	public RecipientListItem(String text) {
		mText = text;
		mType = Type.TITLE_FILTERED;
        mRecipient = null;
	}
	
	public RecipientListItem(RecipientModel rec) {
		mText = rec.toString();
		mType = Type.ELEMENT;
        mRecipient = rec;
	}
	
	public Type getType() {
		return mType;
	}

    public RecipientModel getRecipient() {
        return mRecipient;
    }

	public String getText() {
		return mText;
	}
	
	@Override
	public String toString() {
		return this.getText();
	}
	
	@Override
	public boolean equals(Object o) {
        if(!(o instanceof RecipientListItem)) return super.equals(o);

        if(!getType().equals(((RecipientListItem) o).getType())) return false;

        // Titles compare by text; rows of any other type compare by recipient, and a row without
        // one would fail here.
        if(getType().equals(Type.TITLE_FILTERED)) {
            return toString().equals(o.toString());
        }

        return getRecipient().equals(((RecipientListItem) o).getRecipient());
	}
	
	
	public enum Type {
		TITLE_FILTERED, TITLE_PREV_SELECTED, ELEMENT
	}
}
