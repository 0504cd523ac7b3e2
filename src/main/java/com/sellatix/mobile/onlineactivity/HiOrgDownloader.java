/*
 * Implements Downloader over HTTPS: each request POSTs URL-encoded parameters to the base URL plus
 * a path and accepts only HTTP 200. downloadConvertUrl reads the body into one string and turns a
 * rejected response or a "credentialsError" body into CredentialErrorsException.
 * downloadConvertUrlValidateUser first adds the account's auth parameters with a token from
 * HiOrgAccountManager and, on a credentials failure, repeats once with a fresh token. Static
 * helpers tell whether any network is connected and whether it is Wi-Fi or Ethernet.
 */
package com.sellatix.mobile.onlineactivity;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.exceptions.NetworkResponseException;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HiOrgDownloader implements Downloader {
	private static final boolean LOKALE_TESTUMGEBUNG = false;
	public static final String ENCODING = "UTF-8";
	public static final String PATH_SMS = "/api/app/v1/sms.php";
	public static final String PATH_MAIL = "/api/app/v1/mail.php";
	public static final String PATH_LOGIN = "/api/app/v1/login.php";
	public static final String PATH_LOGOUT = "/api/app/v1/logout.php";
	public static final String PATH_EINSATZ_RECEIVE_RUECKMELD = "/api/app/v1/veranstaltung_feedback.php";
	public static final String PATH_EINSATZ_SEND_RUECKMELD = "/api/app/v1/veranstaltung_feedback.php";
	public static final String PATH_EINSATZDETAILS = "/api/app/v1/veranstaltung_details.php";
	public static final String PATH_EINSATZLIST = "/api/app/v1/veranstaltung_liste.php";
	public static final String PATH_MELDUNG = "/api/app/v1/veranstaltung_meldung.php";
	public static final String PATH_CLIENT_FEEDBACK = "/ajax/client_appfeedback.php";
	public static final String PATH_USER_FEEDBACK = "/appfeedback.php";
	public static final String PATH_CONTACTLIST = "/api/app/v1/mitarbeiter.php";
	public static final String FIRSTCONNECTURL = "https://www.hiorg-server.de";
	public static final String PATH_MOBILE_APP_CONNECT = "/api/app/v1/connect.php";

	/**
	 * Basis für connect.php und das Client-Appfeedback; die System-Property
	 * "sellatix.connect.url" setzt eine andere Adresse.
	 */
	public static String getConnectUrl() {
		// The built-in address is used when the property is not set.
		return System.getProperty("sellatix.connect.url", "https://www.app-backend.example");
	}
	/**
	 * Milliseconds, applied to both the connect and the read timeout.
	 */
	public static final int DEFAULT_TIMEOUT = 20000;

	private static final String LOG_TAG = HiOrgDownloader.class.getName();

	/**
	 * Prefix of every request; paths start with "/", so the base should end without one.
	 */
	private String mUrl;

	private final Context mContext;

	private int connectionTimeout;

	private HiOrgAccountManager mHiOrgAccountManager;

	public HiOrgDownloader(Context context, String url) {
		this(context, url, DEFAULT_TIMEOUT);
	}

	public HiOrgDownloader(Context context, String url, int connectionTimeout) {
		mContext = context;
		mUrl = url;
		mHiOrgAccountManager = HiOrgAccountManager.get(context);
		this.connectionTimeout = connectionTimeout;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as offline.
		return (networkInfo != null && networkInfo.isConnected());
	}

	@Override
	public boolean checkNetworkConnection() {
		return checkNetworkConnection(mContext);
	}

	@SuppressLint("InlinedApi")
	public static boolean networkIsCheap(Context context) {
		// Wi-Fi counts as cheap, Ethernet only from API 13 on; mobile data or no connection gives
		// false.
		boolean isCheap = false;
		if (checkNetworkConnection(context)) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
					|| (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2
							&& networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
				isCheap = true;
			}
		}
		return isCheap;
	}

	// Given a string representation of a URL, sets up a connection and gets an
	// input stream.

	@Override
	public InputStream downloadUrl(String myUrl, List<KeyValuePair> params)
			throws IOException, NetworkResponseException {
		InputStream is = null;
		URL url = new URL(mUrl + myUrl);
		// The cast requires an https base URL, since a plain http URL yields a connection of
		// another class.
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

		conn.setReadTimeout(connectionTimeout /* milliseconds */);
		conn.setConnectTimeout(connectionTimeout /* milliseconds */);
		conn.setRequestMethod("POST");
		conn.setDoInput(true);

		conn.setDoOutput(true);
		// With null params no body is written and the request goes out as POST with an empty body.
		if (params != null) {
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));

			String query = getQuery(params);
			writer.write(query);
			// The parameters carry the auth token, so only their count is logged
			Log.i(LOG_TAG, "Send Request with params: " + params.size());
			writer.flush();
			writer.close();
			os.close();
		}
		Log.i(LOG_TAG, "URL: " + url.toString());

		conn.connect();
		int response = conn.getResponseCode();
		Log.d(LOG_TAG, "Response is:" + response);
		// Any code but 200, redirects included, raises NetworkResponseException; on success the
		// open stream goes to the caller, who must close it.
		if (response == HttpURLConnection.HTTP_OK) {
			is = conn.getInputStream();
		} else {
			throw new NetworkResponseException("unklare Antwort vom Server: " + response);
		}

		return is;
	}

	@Override
	public String downloadConvertUrl(String myUrl, List<KeyValuePair> params)
			throws CredentialErrorsException, IOException {
		Log.d(LOG_TAG, "converting stream");
		InputStream stream;
		try {
			// A rejected response is reported as a credentials failure, which is what makes
			// downloadConvertUrlValidateUser try again.
			stream = downloadUrl(myUrl, params);
		} catch (NetworkResponseException e) {
			Log.e(LOG_TAG, "NetworkResponseException", e);
			throw new CredentialErrorsException();
		}
		String result = convertInputStream(stream);

		if (result == null) {
			throw new CredentialErrorsException();
		} else if (result.equals("credentialsError")) {
			throw new CredentialErrorsException("Logindaten ungültig");
		} else {
			return result;
		}
	}
	
	public String downloadConvertUrlValidateUser(Account account, HiOrgAuthType auth, String myUrl, List<KeyValuePair> params, boolean firstTrial) throws CredentialErrorsException, IOException{
		try {
			// On the second trial a fresh auth token is requested
			String authToken = mHiOrgAccountManager.blockingGetAuthToken(account, !firstTrial);
			auth.setAuthToken(authToken);
			if (params == null){
				params = auth.getParams(mContext, account);
			}
			else {
				// Auth parameters are appended to the caller's list in place, so it must be
				// modifiable.
				params.addAll(auth.getParams(mContext, account));
			}
			
			return downloadConvertUrl(myUrl, params);
		} catch (CredentialErrorsException e) {
			// The retry passes false, so at most two attempts are made; IOException is not caught
			// and is never retried.
			if (!firstTrial){
				throw new CredentialErrorsException(e.getMessage(), e.getCause());
			}
			else {
				Log.i(LOG_TAG, "AuthToken may be expired. Take another trial.");
				return downloadConvertUrlValidateUser(account, auth, myUrl, params, false);
			}
		}
	}

	// Reads an InputStream and converts it to a String.
	@Override
	public String convertInputStream(InputStream inputStream)
			throws IOException {
		StringBuilder result = new StringBuilder();
		// Put the webpage content in a Reader
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream, "UTF-8"));
		String line;
		// readLine drops line terminators, so a body "a\nb" becomes "ab".
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}
		inputStream.close();
		return result.toString();
	}

	/**
	 * Builds an application/x-www-form-urlencoded body; pairs (user, "a b") and (pw, "x&y") give
	 * "user=a+b&pw=x%26y".
	 */
	private String getQuery(List<KeyValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		// Puts "&" only between pairs, never in front of the first; an empty list gives an empty
		// string.
		boolean first = true;

		for (KeyValuePair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}
}
