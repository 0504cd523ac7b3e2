/*
 * Reads and submits the feedback for one event period, identified by veranstaltungsId and
 * zeitraumId. Both calls begin with the id and zid parameters and go through HiOrgDownloader using
 * the stored account and auth type, then parse the JSON response with HiOrgParser. Every failure
 * reaches the caller as an ApiException subtype: credential failures map to
 * CredentialErrorsApiException, an error status from the server maps to ErrorResponseApiException,
 * and everything else maps to UnknownErrorApiException. Reading and writing use the same path, so
 * only the parameters sent distinguish the two requests.
 */
package com.sellatix.mobile.api.veranstaltung;

import android.accounts.Account;

import com.sellatix.mobile.api.exceptions.ApiException;
import com.sellatix.mobile.api.exceptions.CredentialErrorsApiException;
import com.sellatix.mobile.api.exceptions.ErrorResponseApiException;
import com.sellatix.mobile.api.exceptions.UnknownErrorApiException;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.data.jsonparser.StatusObject;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.util.KeyValuePair;

import java.util.LinkedList;
import java.util.List;

public class Feedback {
    private static final String URL_READ = "/api/app/v1/veranstaltung_feedback.php";

    private static final String URL_WRITE = "/api/app/v1/veranstaltung_feedback.php";

    private static final String PARAM_ID = "id";

    private static final String PARAM_ZID = "zid";

    /**
     * These parameter names are package-visible so that FeedbackData can use them as keys.
     */
    static final String PARAM_ENDE = "ende";

    static final String PARAM_TRANSPORT = "transport";

    static final String PARAM_BEHANDLUNG = "behandlung";

    static final String PARAM_BEMERKUNG = "bemerkung";

    private final long veranstaltungsId;

    private final long zeitraumId;

    private final HiOrgDownloader mDownloader;

    private Account mAccount;

    private HiOrgAuthType mAuth;

    public Feedback(long veranstaltungsId, long zeitraumId, Account account, HiOrgAuthType auth, HiOrgDownloader downloader) {
        this.veranstaltungsId = veranstaltungsId;
        this.zeitraumId = zeitraumId;
        mAccount = account;
        mAuth = auth;
        mDownloader = downloader;
    }

    /**
     * Returns the parsed FeedbackStatus. Any failure other than a credential error, including a
     * parse failure, is wrapped as UnknownErrorApiException.
     */
    public FeedbackStatus queryStatus() throws ApiException {
        List<KeyValuePair> params = getParams();

        try {
            String jsonResult = mDownloader.downloadConvertUrlValidateUser(mAccount, mAuth, URL_READ, params, true);
            FeedbackStatus status = HiOrgParser.parseFeedbackStatus(jsonResult);
            return status;
        } catch (CredentialErrorsException e) {
            throw new CredentialErrorsApiException("Credential error sending feedback", e);
        } catch (Exception e) {
            throw new UnknownErrorApiException("unknown error sending feedback", e);
        }
    }

    public void sendFeedback(FeedbackData data) throws ApiException {
        List<KeyValuePair> params = getParams();
        // The form fields follow id and zid, and only the fields that FeedbackData treats as set
        // are included.
        params.addAll(data.toParamList());

        try {
            String jsonResult = mDownloader.downloadConvertUrlValidateUser(mAccount, mAuth, URL_WRITE, params,true);

            StatusObject status = HiOrgParser.parseStatusJson(jsonResult);

            // A well-formed response can still carry an error status, which becomes
            // ErrorResponseApiException with the server's message.
            if(status.isError()) {
                throw new ErrorResponseApiException(status.getMessage());
            }
        } catch (CredentialErrorsException e) {
            throw new CredentialErrorsApiException("Credential error sending feedback", e);
        } catch(ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new UnknownErrorApiException("unknown error sending feedback", e);
        }
    }

    /**
     * Returns a new mutable list each time, because sendFeedback appends to it.
     */
    private List<KeyValuePair> getParams() {
        List<KeyValuePair> params = new LinkedList<KeyValuePair>();
        params.add(new KeyValuePair(PARAM_ID, String.valueOf(veranstaltungsId)));
        params.add(new KeyValuePair(PARAM_ZID, String.valueOf(zeitraumId)));
        return params;
    }
}
