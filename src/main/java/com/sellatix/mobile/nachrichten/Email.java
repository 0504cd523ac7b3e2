/*
 * Email message: adds a subject to the text kept by Message, either read from a Bundle under
 * BETREFF or passed in directly together with the text.
 */
package com.sellatix.mobile.nachrichten;

import android.os.Bundle;

public class Email extends Message {
  public static final String BETREFF = "BETREFF";
  private String mBetreff;

  public Email(Bundle args) {
    super(args);

    // Without the key the subject stays null.
    if (args.containsKey(BETREFF)) {
      setBetreff(args.getString(BETREFF));
    }
  }

  public Email(String betreff, String text) {
    super(text);
    setBetreff(betreff);
  }

  public void setBetreff(String betreff) {
    mBetreff = betreff;
  }

  public String getBetreff() {
    return mBetreff;
  }

}
