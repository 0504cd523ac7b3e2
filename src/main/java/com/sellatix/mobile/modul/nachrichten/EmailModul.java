/*
 * Email variant of the message module. It builds Email messages from bundles and appends the
 * subject to the base recipient, action and text parameters. Every request goes to one fixed
 * server path, whatever the action. The success text fills the shared template with the email
 * label.
 */
package com.sellatix.mobile.modul.nachrichten;

import android.content.Context;
import android.os.Bundle;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.RecipientSelectedListModel;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EmailModul extends NachrichtenModul {

    private static final String PARAM_BETREFF = "betreff";

    public EmailModul(Context context, MessageType messageType) {
        super(context, messageType);
    }

    @Override
    public Message createMessage(Bundle data) {
        return new Email(data);
    }

    @Override
    protected List<NameValuePair> getSendParams(Message message, RecipientSelectedListModel recipients) {
        // The cast below needs an Email, so any other Message type is rejected before any
        // parameter is built.
        if (!(message instanceof Email)) {
            throw new IllegalArgumentException("message must be a SMS");
        }

        List<NameValuePair> sendParams = super.getSendParams(message, recipients);
        // The subject is appended after the base parameters; a subject never set from the bundle
        // is sent as a null value.
        sendParams.add(new BasicNameValuePair(PARAM_BETREFF, ((Email) message).getBetreff()));
        return sendParams;
    }

    @Override
    protected String getServerPath(int ACTION) {
        // The action argument is ignored, so send, recipient and template requests all use this
        // path.
        return "/ajax/mail.php";
    }

    @Override
    public String getSuccessMessage(long numberRecipients) {
        // Fills the shared success string with the localized email label and the recipient count
        // reported by the server.
        return mContext.getString(R.string.send_success, mContext.getString(R.string.send_email),
                numberRecipients);
    }
}
