/*
 * Contract for a message module: asynchronous template loading, recipient loading and sending,
 * each reporting through a ServerRequestCallback. It also builds a Message from a bundle and words
 * the success text for a recipient count.
 */
package com.sellatix.mobile.modul.nachrichten;

import android.os.Bundle;

import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.data.RecipientSelectedListModel;

public interface INachrichtenModul {

    public void loadTemplates(ServerRequestCallback callback);

    public void loadRecipients(RecipientFilter recipientFilter, ServerRequestCallback callback);

    public void send(Message message, RecipientSelectedListModel reicpients,
                     ServerRequestCallback callback);

    public String getSuccessMessage(long numberRecipients);

    public Message createMessage(Bundle messageData);
}
