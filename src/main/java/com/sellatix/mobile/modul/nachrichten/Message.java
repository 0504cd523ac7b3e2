/*
 * Base message that holds the body text, either set directly or taken from a bundle's TEXT key.
 * With no key, or with the no-argument constructor, the text stays null.
 */
package com.sellatix.mobile.modul.nachrichten;

import android.os.Bundle;

public abstract class Message {

    public static final String TEXT = "TEXT";

    private String mText;

    public Message() { }

    public Message(String text) {
        setText(text);
    }

    public Message(Bundle data) {
        if (data.containsKey(TEXT)) {
            setText(data.getString(TEXT));
        }
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
