/*
 * SMS variant of the message module. It builds SMS messages and appends the dispatch mode and
 * sender type to the send parameters. One fixed server path serves every action. It adds two
 * asynchronous lookups, each on its own thread and reporting through ServerRequestCallback. One
 * fetches the account's SMS balance from the server. The other builds the list of sender choices
 * locally from the server name and the user's stored mobile number.
 */
package com.sellatix.mobile.modul.nachrichten;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sellatix.mobile.R;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.RecipientSelectedListModel;
import com.sellatix.mobile.data.ServerStatus;
import com.sellatix.mobile.data.SmsSaldoResponse;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.data.types.AbsenderModel;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.storage.ContactDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.parser.ParseException;

public class SMSModul extends NachrichtenModul {

    /**
     * Bundle keys for the balance string and the sender array delivered by the two extra lookups.
     */
    public static final String RESULT_SALDO = "RESULT_SALDO";
    public static final String RESULT_ABSENDER = "RESULT_ABSENDER";
    private static final String PARAM_VERSANDART = "versand";
    private static final String PARAM_ABSENDER = "abs";

    public SMSModul(Context context, MessageType messageType) {
        super(context, messageType);
    }

    @Override
    public Message createMessage(Bundle data) {
        return new SMS(data);
    }

    public void getSaldo(final ServerRequestCallback callback) {
        // The path is resolved on the caller's thread, while the getSaldo parameter list is built
        // inside the worker.
        final String path = getServerPath(ACTION_SEND);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean finished = false;
                List<NameValuePair> params = new LinkedList<NameValuePair>();
                params.add(new BasicNameValuePair("action", "getSaldo"));
                String saldo = null;
                int error = -1;
                try {
                    Account currentAccount = mHiOrgAccountManager.getAccount();
                    String result = mDownloader.downloadConvertUrlValidateUser(currentAccount,
                            new HiOrgAuthType(currentAccount, mContext), path, params, true);
                    SmsSaldoResponse smsSaldo = HiOrgParser.parseGetSaldo(result);

                    saldo = smsSaldo.getSaldo();
                    // Success needs an OK status and a non-empty balance string; an OK reply with
                    // an empty balance still goes to onError.
                    if (smsSaldo.getStatus().equals(ServerStatus.OK) && saldo.isEmpty() == false) {
                        finished = true;
                    }
                } catch (CredentialErrorsException e) {
                    error = -2;
                    Log.e(LOG_TAG, "CredentialErrorsException", e);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException", e);
                } catch (ParseException e) {
                    Log.e(LOG_TAG, "ParseException", e);
                }

                if (finished) {
                    Bundle result = new Bundle();
                    result.putString(RESULT_SALDO, saldo);
                    callback.onFinishedSuccessfully(result);
                } else {
                    // Unlike the base requests, the error message here is null rather than an
                    // empty string.
                    callback.onError(error, null);
                }
            }
        }
        );
        t.start();
    }

    public void getAbsender(final ServerRequestCallback callback) {
        // Account, server name and user id are read on the caller's thread; only the database
        // lookup runs in the worker.
        final Account account = mHiOrgAccountManager.getAccount();
        final String server = mHiOrgAccountManager.getServerName(account);
        final String userId = HiOrgAccountManager.getUserId(mContext, account);
        // A new ORM helper and data source are created on every call.
        final ContactDataSource contactDataSource = new ContactDataSource(mContext, new HiOrgOrmDbHelper(mContext));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // anz starts at 1 for the server sender and becomes 2 when a mobile number is
                // found, which sizes the array below.
                int anz = 1;
                String handyNr = "";

                try {
                    if (contactDataSource != null) {
                        ContactModel user = contactDataSource.queryForUserId(userId);
                        if (user != null) {
                            // The display form of the user's stored mobile number becomes the
                            // personal sender option.
                            handyNr = user.getHandy().getNummerAnzeige();
                        }
                    }
                } catch (SQLException e) {
                    // A database error is only logged, so it is handled like a missing number and
                    // leaves just the server sender.
                    Log.e(LOG_TAG, "SQLException", e);
                }

                if (handyNr.isEmpty() == false) {
                    anz++;
                }

                AbsenderModel[] absender = new AbsenderModel[anz];

                absender[0] = new AbsenderModel(
                        mContext.getString(R.string.sms_absender_server, server.replace("-", "").replace("_", "")), AbsenderModel.Type.SERVER);
                if (handyNr.isEmpty() == false) {
                    absender[1] = new AbsenderModel(mContext.getString(R.string.sms_absender_me, handyNr), AbsenderModel.Type.USER);
                }


                Bundle result = new Bundle();
                result.putSerializable(RESULT_ABSENDER, absender);
                // There is no onError path here; the callback gets one or two senders, with the
                // server sender always at index 0.
                callback.onFinishedSuccessfully(result);
            }
        }
        );

        t.start();
    }

    @Override
    protected List<NameValuePair> getSendParams(Message message, RecipientSelectedListModel reicpients) {
        // The casts below need an SMS, so any other Message type is rejected before parameters are
        // built.
        if (!(message instanceof SMS)) {
            throw new IllegalArgumentException("message must be a SMS");
        }

        List<NameValuePair> sendParams = super.getSendParams(message, reicpients);
        // versand carries the dispatch mode's server value, and abs carries the text of the sender
        // type's toString.
        sendParams.add(new BasicNameValuePair(PARAM_VERSANDART, ((SMS) message).getVersandart().getServerValue()));
        sendParams.add(new BasicNameValuePair(PARAM_ABSENDER, ((SMS) message).getAbsenderType().toString()));
        return sendParams;
    }

    @Override
    protected String getServerPath(int ACTION) {
        // The action argument is ignored, so every SMS request, balance lookups included, goes to
        // this one path.
        return "/ajax/sms.php";
    }

    @Override
    public String getSuccessMessage(long numberRecipients) {
        // Fills the shared success string with the localized SMS label and the server-reported
        // recipient count.
        return mContext.getString(R.string.send_success, mContext.getString(R.string.send_sms), numberRecipients);
    }
}
