package com.sellatix.mobile.modul.nachrichten;

import android.content.Context;

/**
 * Factory for {@link NachrichtenModul}
 */
public class NachrichtenModulFactory {

        /**
        * save the current message-module, so that it can be re-used on the next call of this factory, if
        * the message-type has not been changed
        */
    private INachrichtenModul mModul;
    private MessageType mCurrentMsgType;
    private Context mContext;

    public NachrichtenModulFactory(Context context) {
        this.mContext = context;
    }

    /**
     * An unchanged type returns the cached module, so repeated calls share one instance. A
     * different type replaces the cache. A null messageType throws NullPointerException at equals.
     */
    public INachrichtenModul createModul(MessageType messageType) {
        INachrichtenModul modul;
        if (messageType.equals(mCurrentMsgType) && mModul != null) {
            modul = mModul;
        } else {
            switch (messageType) {
                case SMS:
                    modul = new SMSModul(mContext, messageType);
                    break;
                case EMAIL:
                    modul = new EmailModul(mContext, messageType);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            mModul = modul;
            mCurrentMsgType = messageType;
        }

        return modul;
    }
}
