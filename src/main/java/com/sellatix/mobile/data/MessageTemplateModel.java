/*
 * Named message template whose setters replace null with "", so getBez, getText and toString never
 * return null, including after construction.
 */
package com.sellatix.mobile.data;

import java.io.Serializable;

public class MessageTemplateModel implements Serializable {

    private static final long serialVersionUID = 7667050754318473382L;

    public MessageTemplateModel(String bez, String text) {
        this.setBez(bez);
        this.setText(text);
    }

    private String mBez;

    public String getBez() {
        return mBez;
    }

    public void setBez(String bez) {
        this.mBez = (bez == null ? "" : bez);
    }

    private String mText;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = (text == null ? "" : text);
    }

    /**
     * Returns only the name, so converting a template to a string shows its name and not its text.
     */
    @Override
    public String toString() {
        return this.mBez;
    }

}
