/*
 * Shared base for message modules that call the organisation server. The constructor resolves the
 * account manager and builds a downloader for the current account's write URL. Each public request
 * method then runs one authenticated request on a new thread, re-reading the current account
 * there. Subclasses supply the server path and may extend the send parameters. Each worker parses
 * the JSON reply and treats only an OK status as success. It finishes by calling
 * onFinishedSuccessfully with a Bundle keyed by the RESULT_ constants, or onError with code -1 or
 * -2.
 */
package com.sellatix.mobile.modul.nachrichten;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.data.MessageTemplateResponseModel;
import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.data.RecipientListModel;
import com.sellatix.mobile.data.RecipientSelectedListModel;
import com.sellatix.mobile.data.SendMessageResponse;
import com.sellatix.mobile.data.ServerStatus;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.parser.ParseException;

public abstract class NachrichtenModul implements INachrichtenModul {

    public static final String RESULT_TEMPLATE_MODEL = "RESULT_TEMPLATE_MODEL";
    public static final String RESULT_RECIPIENTS = "RESULT_RECIPIENTS";
    public static final String RESULT_NUMBER_RECIPIENTS = "RESULT_NUMBER_RECIPIENTS";
    /**
     * Every getServerPath call in these modules passes ACTION_SEND, including recipient, template
     * and balance requests.
     */
    protected static final int ACTION_SEND = 0;
    protected static final String LOG_TAG = NachrichtenModul.class.getName();
    private static final String PARAM_ACTION = "action";
    private static final String PARAM_ACTION_SEND = "send";
    private static final String PARAM_TEXT = "text";
    protected Context mContext;
    protected HiOrgAccountManager mHiOrgAccountManager;
    protected HiOrgDownloader mDownloader;
    /**
     * Passed to the recipient parser so it knows which kind of message the recipients are loaded
     * for.
     */
    protected MessageType mMessageTye;

    public NachrichtenModul(Context context, MessageType messageType) {
        this.mContext = context;
        this.mHiOrgAccountManager = HiOrgAccountManager.get(context);
        // The downloader is created once, with the write URL of the account that is current when
        // the module is constructed.
        this.mDownloader = new HiOrgDownloader(context, mHiOrgAccountManager.getUrlWrite(mHiOrgAccountManager
                .getAccount()));
        this.mMessageTye = messageType;
    }

    @Override
    public void send(final Message message, final RecipientSelectedListModel reicpients,
                     final ServerRequestCallback callback) {
        // Path and parameters are built on the caller's thread, so a wrong Message type throws
        // IllegalArgumentException here, before any thread starts.
        final String path = getServerPath(ACTION_SEND);
        final List<NameValuePair> params = getSendParams(message, reicpients);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean finished = false;
                long anzEmpf = 0;
                // error stays -1 (ERROR_UNKNOWN) for I/O failures, parse failures and non-OK
                // replies; only a credential failure sets -2.
                int error = -1;
                String errorMsg = "";
                try {
                    Account currentAccount = mHiOrgAccountManager.getAccount();
                    String result = mDownloader.downloadConvertUrlValidateUser(currentAccount,
                            new HiOrgAuthType(currentAccount, mContext), path, params, true);
                    SendMessageResponse response = HiOrgParser.parseSendMessageResponse(result);
                    // Only an OK status counts as success; anzEmpf is the recipient count the
                    // server reports, and it goes into the result bundle.
                    if (response.getStatus().equals(ServerStatus.OK)) {
                        finished = true;
                        anzEmpf = response.getAnzEmpf();
                    } else if (response.getErrorMessage().isEmpty() == false) {
                        errorMsg = response.getErrorMessage();
                        Log.e(LOG_TAG, "##### ERROR sending message: " + errorMsg + " #####");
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
                    Bundle data = new Bundle();
                    // Stored as a long under RESULT_NUMBER_RECIPIENTS, the same type
                    // getSuccessMessage takes.
                    data.putLong(RESULT_NUMBER_RECIPIENTS, anzEmpf);
                    callback.onFinishedSuccessfully(data);
                } else {
                    // The failure path hands the callback code -1 or -2, plus the server's message
                    // or an empty string.
                    callback.onError(error, errorMsg);
                }
            }
        }
        );
        t.start();
    }

    @Override
    public void loadRecipients(final RecipientFilter recipientFilter, final ServerRequestCallback callback) {
        // Recipient requests use the same subclass path as sending.
        final String path = getServerPath(ACTION_SEND);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean finished = false;
                int error = -1;
                RecipientListModel data = null;
                try {
                    Account currentAccount = mHiOrgAccountManager.getAccount();

                    /**
                     * if the bitmask of the recipientFilter is set to 0, it means, that it must set it myself
                     */
                    if (recipientFilter.getGroupBitmask() == 0) {
                        // invalidateOldToken runs before getMyGroups, and the groups returned are
                        // written back into the caller's filter object, so that filter keeps them
                        // for later calls.
                        mHiOrgAccountManager.invalidateOldToken(currentAccount, true);
                        recipientFilter.setGroupBitmask(mHiOrgAccountManager.getMyGroups(currentAccount));
                    }

                    String result = mDownloader.downloadConvertUrlValidateUser(currentAccount,
                            new HiOrgAuthType(currentAccount, mContext), path, recipientFilter.getParams(), true);
                    data = HiOrgParser.parseRecipientRespnse(result, mMessageTye);
                    // data is kept even on a non-OK status, but it is only delivered on success.
                    if (data.getStatus().equals(ServerStatus.OK)) {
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
                    // The whole parsed model goes into the bundle as a Serializable under
                    // RESULT_RECIPIENTS.
                    result.putSerializable(RESULT_RECIPIENTS, data);
                    callback.onFinishedSuccessfully(result);
                } else {
                    // Recipient errors carry only the code, never a server message.
                    callback.onError(error, "");
                }
            }
        }
        );
        t.start();
    }

    @Override
    public void loadTemplates(final ServerRequestCallback callback) {
        final List<NameValuePair> params = new LinkedList<NameValuePair>();
        final String path = getServerPath(ACTION_SEND);
        // Template requests send only action=getVorlagen, with no recipient or text parameters.
        params.add(new BasicNameValuePair(PARAM_ACTION, "getVorlagen"));

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean finished = false;
                int error = -1;
                MessageTemplateResponseModel data = null;
                try {
                    Account currentAccount = mHiOrgAccountManager.getAccount();
                    String result = mDownloader.downloadConvertUrlValidateUser(currentAccount,
                            new HiOrgAuthType(currentAccount, mContext), path, params, true);
                    data = HiOrgParser.parseTemplateResponse(result);
                    if (data.getStatus().equals(ServerStatus.OK)) {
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
                    // The parsed template model is delivered as a Serializable under
                    // RESULT_TEMPLATE_MODEL.
                    result.putSerializable(RESULT_TEMPLATE_MODEL, data);
                    callback.onFinishedSuccessfully(result);
                } else {
                    callback.onError(error, "");
                }
            }
        }
        );
        t.start();
    }

    /**
     * Builds the base send parameters in order: the recipient parameter from the selection model,
     * then action=send, then the text. Subclasses call this and append their own fields to the
     * returned mutable list.
     */
    protected List<NameValuePair> getSendParams(Message message, RecipientSelectedListModel reicpients) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(reicpients.getParam());
        params.add(new BasicNameValuePair(PARAM_ACTION, PARAM_ACTION_SEND));
        params.add(new BasicNameValuePair(PARAM_TEXT, message.getText()));

        return params;
    }

    /**
     * Maps an action code to the server script path; implementations may ignore the argument.
     */
    protected abstract String getServerPath(int ACTION);

    /**
     * Message kinds. toString returns a German menu label instead of the constant name, e.g. EMAIL
     * gives "E-Mail senden".
     */
    public enum MessageType {
        SMS, EMAIL;

        @Override
        public String toString() {
            String name;
            switch (this) {
                case SMS:
                    name = "SMS senden";
                    break;
                case EMAIL:
                    name = "E-Mail senden";
                    break;
                // Unreachable with the two constants, but needed so that name is definitely
                // assigned.
                default:
                    throw new IllegalArgumentException("MessageType unknown: " + this);
            }
            return name;
        }
    }


}
