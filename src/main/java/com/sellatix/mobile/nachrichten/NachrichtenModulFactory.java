/*
 * Hands out message modules and keeps the last one it created: asking again for the same type
 * returns that instance, while a different type replaces it. For example, SMS, SMS, EMAIL creates
 * two modules.
 */
package com.sellatix.mobile.nachrichten;

import android.content.Context;

public class NachrichtenModulFactory {

  private Context mContext;
  private NachrichtenModul.MessageType mCurrentMsgType;
  private INachrichtenModul mModul;

  public NachrichtenModulFactory(Context context) {
    mContext = context;
  }

  public INachrichtenModul createModul(NachrichtenModul.MessageType type) {
    // A null type fails at this equals call.
    if (!type.equals(mCurrentMsgType) || mModul == null) {
      switch (type) {
      case SMS:
        mCurrentMsgType = type;
        return mModul = new SMSModul(mContext, type);
      case EMAIL:
        mCurrentMsgType = type;
        return mModul = new EmailModul(mContext, type);
      default:
        throw new IllegalArgumentException();
      }
    } else {
      return mModul;
    }
  }

}
