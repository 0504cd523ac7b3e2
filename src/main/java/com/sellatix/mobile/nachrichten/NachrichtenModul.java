/*
 * Shared server logic for message channels. Each public operation gets its path from the subclass
 * and builds its parameters on the caller's thread. It then starts a new thread that takes the
 * account from the account manager, downloads and parses the response, and reports the outcome to
 * a ServerRequestCallback. Subclasses supply getServerPath and may extend getSendParams. Callbacks
 * run on that worker thread, not the UI thread. Rejected credentials report code -2, and every
 * other failure reports -1.
 */
package com.sellatix.mobile.nachrichten;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.data.MessageTemplateResponseModel;
import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.data.RecipientListModel;
import com.sellatix.mobile.data.RecipientSelectedListModel;
import com.sellatix.mobile.data.SendMessageResponse;
import com.sellatix.mobile.data.ServerStatus;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.simple.parser.ParseException;

public abstract class NachrichtenModul implements INachrichtenModul {

  protected static final String LOG_TAG = NachrichtenModul.class.getName();

  private static final String PARAM_ACTION_SEND = "send";
  private static final String PARAM_ACTION = "action";
  private static final String PARAM_TEXT = "text";

  /**
   * The toString overrides return German labels for display instead of the constant names, so code
   * that needs the identifier has to use name().
   */
  public static enum MessageType {
    SMS {
      @Override
      public String toString() {
        return "SMS senden";
      }
    },
    EMAIL {
      @Override
      public String toString() {
        return "E-Mail senden";
      }
    };
  }

  /**
   * The only action code passed to getServerPath; loadRecipients and loadTemplates reuse it as
   * well.
   */
  protected static final int ACTION_SEND = 0;
  /**
   * Bundle keys under which results are handed to onFinishedSuccessfully.
   */
  public static final String RESULT_RECIPIENTS = "RESULT_RECIPIENTS";
  public static final String RESULT_NUMBER_RECIPIENTS = "RESULT_NUMBER_RECIPIENTS";
  public static final String RESULT_TEMPLATE_MODEL = "RESULT_TEMPLATE_MODEL";

  protected Context mContext;
  protected HiOrgAccountManager mHiOrgAccountManager;
  protected MessageType mMessageTye;
  protected HiOrgDownloader mDownloader;

  public NachrichtenModul(Context context, MessageType typ) {
    mContext = context;
    mHiOrgAccountManager = HiOrgAccountManager.get(context);
    // The write URL and the connection timeout are read from UserData once here, so an instance
    // keeps the values that were current when it was built.
    mDownloader = new HiOrgDownloader(context,
        UserData.get(context).getUrlWrite(), UserData.get(mContext).getConnectionTimeout());
    mMessageTye = typ;
  }

  protected abstract String getServerPath(int actionType);

  public void send(final Message message, final RecipientSelectedListModel recipients,
      final ServerRequestCallback callback) {
    // Path and parameters are computed before the thread starts, so an exception from
    // getSendParams reaches the caller directly and no callback fires.
    final String servertPath = getServerPath(ACTION_SEND);
    final List<KeyValuePair> params = getSendParams(message, recipients);

    new Thread(new Runnable() {

      @Override
      public void run() {
        boolean finishedSuccessfully = false;
        long anzEmpf = 0;
        String errorString = "";
        // Stays -1 for server-side refusals and for I/O and parse errors; only a credential
        // failure changes it to -2.
        int errorCode = -1;
        try {
          Account account = mHiOrgAccountManager.getAccount();
          String result = mDownloader.downloadConvertUrlValidateUser(account,
              new HiOrgAuthType(account, mContext), servertPath, params, true);
          SendMessageResponse sendResult = HiOrgParser.parseSendMessageResponse(result);

          if (sendResult.getStatus().equals(ServerStatus.OK)) {
            finishedSuccessfully = true;
            anzEmpf = sendResult.getAnzEmpf();
          } else if (!sendResult.getErrorMessage().isEmpty()) {
            errorString = sendResult.getErrorMessage();
            Log.e(LOG_TAG, "##### ERROR sending message: " + errorString + " #####");
          }

        } catch (CredentialErrorsException e) {
          // invalid credentials
          errorCode = -2;
          Log.e(LOG_TAG, "CredentialErrorsException", e);
        } catch (IOException e) {
          Log.e(LOG_TAG, "IOException", e);
        } catch (ParseException e) {
          Log.e(LOG_TAG, "ParseException", e);
        }

        // Only a status of OK leads to onFinishedSuccessfully, with the recipient count from the
        // server stored under RESULT_NUMBER_RECIPIENTS.
        if (finishedSuccessfully) {
          Bundle result = new Bundle();
          result.putLong(RESULT_NUMBER_RECIPIENTS, anzEmpf);
          callback.onFinishedSuccessfully(result);
        } else {
          callback.onError(errorCode, errorString);
        }
      }
    }).start();
  }

  /**
   * Lädt die Empfänger mit den gegebenen Filtereinstellungen
   * 
   * @param recipientFilter
   * @param callback
   */
  public void loadRecipients(final RecipientFilter recipientFilter,
      final ServerRequestCallback callback) {
    // The send path is reused; this request differs from sending only by the parameters taken from
    // recipientFilter.
    final String serverPath = getServerPath(ACTION_SEND);
    new Thread(new Runnable() {

      @Override
      public void run() {
        boolean successfullyFinished = false;
        int errorCode = -1;
        RecipientListModel recipients = null;
        try {
          Account account = mHiOrgAccountManager.getAccount();
          // set user group if no group is set
          if (recipientFilter.getGroupBitmask() == 0) {
            // The caller's filter object is changed in place, so it keeps these groups for later
            // requests. The old token is invalidated before the groups are read from UserData.
            mHiOrgAccountManager.invalidateOldToken(account, true);
            recipientFilter.setGroupBitmask(UserData.get(mContext).getMyGroups());
          }

          String result = mDownloader
              .downloadConvertUrlValidateUser(account, new HiOrgAuthType(account, mContext),
                  serverPath, recipientFilter.getParams(), true);
          recipients = HiOrgParser.parseRecipientRespnse(result, mMessageTye);

          if (recipients.getStatus().equals(ServerStatus.OK)) {
            successfullyFinished = true;
          }

        } catch (CredentialErrorsException e) {
          // invalid credentials
          errorCode = -2;
          Log.e(LOG_TAG, "CredentialErrorsException", e);
        } catch (IOException e) {
          Log.e(LOG_TAG, "IOException", e);
        } catch (ParseException e) {
          Log.e(LOG_TAG, "ParseException", e);
        }

        if (successfullyFinished) {
          Bundle result = new Bundle();
          result.putSerializable(RESULT_RECIPIENTS, recipients);
          callback.onFinishedSuccessfully(result);
        } else {
          // Any error text from the server is not passed on here; the message is an empty string.
          callback.onError(errorCode, "");
        }
      }
    }).start();
  }

  /**
   * Lädt die Nachrichtenvorlagen
   * 
   * @param callback
   */
  public void loadTemplates(final ServerRequestCallback callback) {
    final String serverPath = getServerPath(ACTION_SEND);
    final List<KeyValuePair> params = new LinkedList<KeyValuePair>();
    // The template request carries only this action entry, with no recipients and no text.
    params.add(new KeyValuePair(PARAM_ACTION, "getVorlagen"));
    new Thread(new Runnable() {

      @Override
      public void run() {
        int errorCode = -1;
        MessageTemplateResponseModel templateResponse = null;
        boolean successfullyFinished = false;
        try {
          Account account = mHiOrgAccountManager.getAccount();

          String result = mDownloader
              .downloadConvertUrlValidateUser(account, new HiOrgAuthType(account, mContext),
                  serverPath, params, true);
          templateResponse = HiOrgParser.parseTemplateResponse(result);

          if (templateResponse.getStatus().equals(ServerStatus.OK)) {
            successfullyFinished = true;
          }

        } catch (CredentialErrorsException e) {
          // invalid credentials
          errorCode = -2;
          Log.e(LOG_TAG, "CredentialErrorsException", e);
        } catch (IOException e) {
          Log.e(LOG_TAG, "IOException", e);
        } catch (ParseException e) {
          Log.e(LOG_TAG, "ParseException", e);
        }

        if (successfullyFinished) {
          Bundle result = new Bundle();
          result.putSerializable(RESULT_TEMPLATE_MODEL, templateResponse);
          callback.onFinishedSuccessfully(result);
        } else {
          callback.onError(errorCode, "");
        }
      }
    }).start();
  }

  /**
   * Builds a new list on every call, in the order recipients, action=send, text, so subclasses can
   * add entries such as the subject without affecting other calls.
   */
  protected List<KeyValuePair> getSendParams(Message message, RecipientSelectedListModel recipients) {
    List<KeyValuePair> params = new LinkedList<KeyValuePair>();
    params.add(recipients.getParam());
    params.add(new KeyValuePair(PARAM_ACTION, PARAM_ACTION_SEND));
    params.add(new KeyValuePair(PARAM_TEXT, message.getText()));
    return params;
  }

}
