/*
 * Sends SMS through the message module: it builds SMS objects from bundles and adds the route and
 * sender type to the send parameters. It also queries the SMS balance from the server and builds
 * the list of sender options. Each query runs on a new background thread and reports through
 * ServerRequestCallback, which moves the result onto the UI thread when it has an activity.
 */
package com.sellatix.mobile.nachrichten;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sellatix.mobile.R;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.RecipientSelectedListModel;
import com.sellatix.mobile.data.ServerStatus;
import com.sellatix.mobile.data.SmsRoute;
import com.sellatix.mobile.data.SmsSaldoResponse;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.data.types.AbsenderModel;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.storage.ContactDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.json.simple.parser.ParseException;

public class SMSModul extends NachrichtenModul {
    public static final String RESULT_SALDO = "RESULT_SALDO";
    public static final String RESULT_ABSENDER = "RESULT_ABSENDER";
    private static final String PARAM_VERSANDART = "versand";
    private static final String PARAM_ABSENDER = "abs";

    public SMSModul(Context context, MessageType messageType) {
        super(context, messageType);
    }

    @Override
    public Message createMessage(Bundle param) {
        return new SMS(param);
    }

    /**
     * Fragt das SMS-Guthaben vom Server ab.
     *
     * @param callback -- wird mit dem Guthaben oder einem Fehlercode aufgerufen
     */
    public void getSaldo(final ServerRequestCallback callback) {
        // The path is read on the calling thread; getServerPath ignores the action and returns the
        // SMS endpoint.
        final String path = getServerPath(0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // The request carries only the action "getSaldo" and adds no other parameters.
                List<KeyValuePair> params = new LinkedList<KeyValuePair>();
                params.add(new KeyValuePair("action", "getSaldo"));

                String saldo = null;
                int errorCode = ServerRequestCallback.ERROR_UNKNOWN;

                try {

                    Account acc = mHiOrgAccountManager.getAccount();
                    String strResult = mDownloader.downloadConvertUrlValidateUser(acc,
                            new HiOrgAuthType(acc, mContext), path, params, true);

                    SmsSaldoResponse smsSaldo = HiOrgParser.parseGetSaldo(strResult);
                    saldo = smsSaldo.getSaldo();
                    // Success needs an OK status and a non-empty balance; an OK reply with an
                    // empty balance still ends in onError with ERROR_UNKNOWN.
                    if (smsSaldo.getStatus().equals(ServerStatus.OK) && !saldo.isEmpty()) {
                        success = true;
                    }
                } catch (CredentialErrorsException e) {
                    // Only credential failures get their own code; IO and parse failures keep
                    // ERROR_UNKNOWN.
                    errorCode = ServerRequestCallback.ERROR_CREDENTIAL_ERROR;
                    Log.e(LOG_TAG, "CredentialErrorsException", e);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException", e);
                } catch (ParseException e) {
                    Log.e(LOG_TAG, "ParseException", e);
                }

                // The callback gets exactly one call: the balance on success, or the error code
                // with no message.
                if (success) {
                    Bundle result = new Bundle();
                    result.putString(RESULT_SALDO, saldo);
                    callback.onFinishedSuccessfully(result);
                } else {
                    callback.onError(errorCode, null);
                }
            }
        }).start();
    }

    public void getAbsender(final ServerRequestCallback callback) {
        // Server name and user id are read on the calling thread before the worker starts.
        final String server = UserData.get(mContext).getServerName();
        final String userId = UserData.get(mContext).getUserId();

        final ContactDataSource contactDataSource = new ContactDataSource(mContext,
                new HiOrgOrmDbHelper(mContext));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts at one slot for the server sender and grows to two when the user's mobile
                // number is known.
                int anz = 1;
                String handyNr = "";

                try {
                    ContactModel contact = contactDataSource.queryForUserId(userId);
                    if (contact != null) {
                        handyNr = contact.getHandy().getNummerAnzeige();
                    }
                } catch (SQLException e) {
                    // A database failure is only logged; the result then holds just the server
                    // sender.
                    Log.e(LOG_TAG, "SQLException", e);
                }
                if (!handyNr.isEmpty()) {
                    anz++;
                }

                AbsenderModel[] absender = new AbsenderModel[anz];
                // The server sender label uses the server name with hyphens and underscores
                // removed, so "ab-c_d" becomes "abcd".
                absender[0] = new AbsenderModel(mContext.getString(R.string.sms_absender_server,
                        server.replace("-", "").replace("_", "")), AbsenderModel.Type.SERVER);

                if (!handyNr.isEmpty()) {
                    absender[1] = new AbsenderModel(mContext.getString(R.string.sms_absender_me,
                            handyNr), AbsenderModel.Type.USER);
                }

                Bundle result = new Bundle();
                result.putSerializable(RESULT_ABSENDER, absender);
                // This method always reports success; onError is never called here.
                callback.onFinishedSuccessfully(result);
            }
        }).start();
    }

    @Override
    protected List<KeyValuePair> getSendParams(Message message, RecipientSelectedListModel recipients) {
        // Only SMS messages carry a route and a sender type, so any other message is rejected.
        if (!(message instanceof SMS)) {
            throw new IllegalArgumentException("message must be a SMS");
        }
        List<KeyValuePair> request = super.getSendParams(message, recipients);

        SmsRoute route = ((SMS) message).getSmsRoute();
        // The route parameter is left out when no route is set, while the sender type is always
        // sent as its enum name.
        if (route != null) {
            request.add(new KeyValuePair(PARAM_VERSANDART, ((SMS) message)
                    .getSmsRoute().getServerValue()));
        }
        request.add(new KeyValuePair(PARAM_ABSENDER, ((SMS) message)
                .getAbsenderType().toString()));
        return request;
    }

    @Override
    protected String getServerPath(int action) {
        // Every action uses the same endpoint.
        return "/api/app/v1/sms.php";
    }

    /**
     * Liefert die Erfolgsnachricht.
     */
    @Override
    public String getSuccessMessage(long numberRecipients) {
        return mContext.getString(R.string.send_success, mContext.getString(R.string.send_sms), numberRecipients);
    }
}
