/*
 * Contract the screens use for a message channel: send a message to selected recipients, load
 * recipients or templates, build a message from a Bundle and format the success text, with results
 * delivered through ServerRequestCallback.
 */
package com.sellatix.mobile.nachrichten;

import android.os.Bundle;

import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.data.RecipientSelectedListModel;

public interface INachrichtenModul {

  public void send(Message message, RecipientSelectedListModel recipients,
      ServerRequestCallback callback);

  public void loadRecipients(RecipientFilter filter, ServerRequestCallback callback);

  public String getSuccessMessage(long numberRecipients);

  public Message createMessage(Bundle args);

  public void loadTemplates(ServerRequestCallback callback);

}
