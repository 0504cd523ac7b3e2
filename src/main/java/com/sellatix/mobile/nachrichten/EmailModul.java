/*
 * Email variant of the messaging module: it fixes the server path, builds Email objects from
 * Bundles and adds the subject to the base send parameters, while the base class runs the requests
 * and the callbacks.
 */
package com.sellatix.mobile.nachrichten;

import android.content.Context;
import android.os.Bundle;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.RecipientSelectedListModel;
import com.sellatix.mobile.util.KeyValuePair;

import java.util.List;

public class EmailModul extends NachrichtenModul {

  private static final String PARAM_BETREFF = "betreff";

  public EmailModul(Context context, MessageType messageTye) {
    super(context, messageTye);
  }

  @Override
  protected String getServerPath(int actionType) {
    // The action type is ignored, so sending, loading recipients and loading templates all go to
    // this one path.
    return "/api/app/v1/mail.php";
  }

  @Override
  public String getSuccessMessage(long numberRecipients) {
    // Fills the send_success string with the email label and the recipient count the server
    // reported.
    return mContext.getString(R.string.send_success, mContext.getString(R.string.send_email),
        numberRecipients);
  }

  @Override
  public Message createMessage(Bundle args) {
    return new Email(args);
  }

  @Override
  protected List<KeyValuePair> getSendParams(Message message, RecipientSelectedListModel recipients) {
    if (!(message instanceof Email))
      throw new IllegalArgumentException("message must be a SMS");

    // The subject is added after the base entries (recipients, action, text); the cast depends on
    // the instanceof check above.
    List<KeyValuePair> params = super.getSendParams(message, recipients);
    params.add(new KeyValuePair(PARAM_BETREFF, ((Email) message).getBetreff()));
    return params;
  }

}
