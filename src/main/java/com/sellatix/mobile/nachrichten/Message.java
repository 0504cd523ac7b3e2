/*
 * Base message holding only the body text; subclasses add fields and read their own Bundle keys
 * next to TEXT.
 */
package com.sellatix.mobile.nachrichten;

import android.os.Bundle;

public abstract class Message {

  /**
   * Leaves the text null.
   */
  public Message() {
  }
  
  public static final String TEXT = "TEXT";
  private String mText;

  public Message(Bundle args) {
    if (args.containsKey(TEXT)) {
      setText(args.getString(TEXT));
    }
  }

  public Message(String text) {
    setText(text);
  }

  public void setText(String text) {
    mText = text;
  }

  public String getText() {
    return mText;
  }

}
