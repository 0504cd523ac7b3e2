package com.sellatix.mobile.auth;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sellatix.mobile.data.LoginModel;
import com.sellatix.mobile.data.MobileAppConnectModel;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.exceptions.LoginNotAllowedException;
import com.sellatix.mobile.onlineactivity.Downloader;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.IOException;
import java.util.List;

import org.json.simple.parser.ParseException;

/**
 * Provides utility methods for communicating with the server.
 */
public class ServerAuthenticate {

	/**
	 * Bundle keys under which the sign-in result stores its two models.
	 */
	public static final String KEY_LOGIN_MODEL = "KEY_LOGIN_MODEL";
	public static final String KEY_MOBILE_APP_CONNECT = "KEY_MOBILE_APP_CONNECT";

	private static final String LOG_TAG = com.sellatix.mobile.auth.ServerAuthenticate.class
			.getName();
	private final Context mContext;

	private static ServerAuthenticate INSTANCE = null;

	/** Static method to create instance of Singleton class. */
	public static ServerAuthenticate get(Context paramContext) {
		if (INSTANCE == null) {
			INSTANCE = new ServerAuthenticate(paramContext);
		}
		else {
			// A Context that is not equal to the held one replaces the whole instance, so the
			// instance always holds the Context from the latest call that differed.
			if (!INSTANCE.mContext.equals(paramContext)) {
				INSTANCE = new ServerAuthenticate(paramContext);
			}
		}
		return INSTANCE;
	}

	private ServerAuthenticate(Context context) {
		mContext = context;
	}

	/**
	 * Sign in User into the server and returns the Login Bundle.
	 *
	 * @param account
	 *            account of the user login using.
	 * @param authToken
	 *            auth token of the user.
	 * @return The result bundle from a successful login.
	 * @throws java.io.IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public Bundle userSignInAndGetGrundEinstellungen(Account account, String authToken, boolean logoutFirst)
			throws CredentialErrorsException, NetworkErrorException, LoginNotAllowedException, IOException, ParseException {

		Bundle loginBundle;
		HiOrgAuthType auth = new HiOrgAuthType(account, mContext);
		auth.setAuthToken(authToken);
		loginBundle = execSignInAlgorithm(auth, false, logoutFirst);
		// Both models are written to UserData only after the whole sign-in succeeded. Any
		// exception leaves the stored data unchanged.
		MobileAppConnectModel mobileAppConnect = (MobileAppConnectModel) loginBundle.getSerializable(KEY_MOBILE_APP_CONNECT);
		LoginModel loginModel = (LoginModel) loginBundle.getSerializable(KEY_LOGIN_MODEL);
		UserData userData = UserData.get(mContext, account);
		userData.setMobileAppUserData(mobileAppConnect);
		userData.setLoginUserData(loginModel);

		return loginBundle;
	}

	/**
	 * Sign in User into the server and returns the session id.
	 *
	 * @param account
	 *            account of the user login using
	 * @return The session id from a successful login.
	 * @throws java.io.IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public String userSignIn2GetAuthToken(Account account) throws CredentialErrorsException, NetworkErrorException,
			LoginNotAllowedException, IOException, ParseException {

		HiOrgAuthType auth = new HiOrgAuthType(account, mContext);
		// onlySession is true, so login params are built for a session-only request.
		LoginModel loginModel = (LoginModel) execSignInAlgorithm(auth, true, false).getSerializable(KEY_LOGIN_MODEL);
		// This check runs only when assertions are enabled. Otherwise a null model fails on the
		// next line.
		assert loginModel != null;
		return loginModel.getSession_id();
	}

	public Bundle userFirstSignIn(HiOrgAuthType auth) throws CredentialErrorsException, NetworkErrorException,
			LoginNotAllowedException, IOException, ParseException {

		return execSignInAlgorithm(auth, true, false);
	}

	/**
	 * Execute login algorithm
	 */
	private Bundle execSignInAlgorithm(HiOrgAuthType auth, boolean onlySession, boolean logoutFirst)
			throws CredentialErrorsException, NetworkErrorException, LoginNotAllowedException, IOException, ParseException {
		Bundle result = new Bundle();
		// Connect data must come first, because the login downloader below takes its URL and
		// timeout from it.
		MobileAppConnectModel mobileAppConnect = fetchMobileAppConnectData(auth.getOrga());
		result.putSerializable(KEY_MOBILE_APP_CONNECT, mobileAppConnect);
		Downloader down = new HiOrgDownloader(mContext, mobileAppConnect.getUrlRead(), mobileAppConnect.getConnectionTimeout());
		// if required, first logout
		if (logoutFirst) {
			execLogout(down, auth);
		}
		// proceed with login
		LoginModel loginModel = fetchLoginData(down, auth, onlySession);
		result.putSerializable(KEY_LOGIN_MODEL, loginModel);
		return result;
	}


	void userLogout(Account account, String authToken) throws IOException {
		UserData userData = UserData.get(mContext, account);
		HiOrgAuthType auth = new HiOrgAuthType(account, mContext);
		// URL and timeout come from stored user data rather than a fresh connect request.
		Downloader down = new HiOrgDownloader(mContext, userData.getUrlRead(), userData.getConnectionTimeout());

		// if available, set auth token to log out the last session
		try {
			auth.setAuthToken(authToken);
		} catch (CredentialErrorsException e) {
			Log.e(LOG_TAG, "Error getting auth token for logout");
		}
		execLogout(down, auth);
	}


	/**
	 * Executes the logout algorithm.
	 */
	private void execLogout(Downloader down, HiOrgAuthType auth) throws IOException {
		try {
			down.downloadConvertUrl("/api/app/v1/logout.php", auth.getLogoutParams(mContext));
		} catch (CredentialErrorsException e) {
			// logout failed --> nothing to do
		}
		// The token is reset even when the server rejects the logout. An IOException skips the
		// reset and propagates.
		auth.resetAuthToken();
	}

	/**
	 * Executes the login algorithm.
	 */
	private LoginModel fetchLoginData(Downloader down, HiOrgAuthType auth, boolean onlySession)
			throws IOException, ParseException, NetworkErrorException, CredentialErrorsException {

		// first check for network connectivity
		if (!down.checkNetworkConnection()) {
			Log.d(LOG_TAG, "No network connection.");
			throw new NetworkErrorException("No network connection.");
		}

		String result;

		Log.d(LOG_TAG, "Start Login request");
		// post login user and client data
		try {
			result = down.downloadConvertUrl("/api/app/v1/login.php", auth.getLoginParams(mContext, onlySession));
		} catch (CredentialErrorsException e) {
			// login failed --> logout & re-throw exception
			down.downloadConvertUrl("/api/app/v1/logout.php", null);
			throw new CredentialErrorsException(e.getMessage(), e.getCause());
		}

		return HiOrgParser.parseLogin(result, auth.getUname().getOrga());
	}

	/**
	 * Update the MobileAppConnect Data of the given user
	 * @param account user for which the MobileAppConnect Data should be updated
	 */
	public MobileAppConnectModel updateMobileAppConnect(Account account)
			throws IOException, CredentialErrorsException, NetworkErrorException, ParseException, LoginNotAllowedException {
		// Only connect data is refreshed here. No login request is made.
		String orgString = new HiOrgAuthType(account, mContext).getUname().getOrga();
		MobileAppConnectModel model = fetchMobileAppConnectData(orgString);
		UserData userData = UserData.get(mContext, account);
		userData.setMobileAppUserData(model);
		return model;
	}

	/**
	 * Executes the connect algorithm.
	 */
	private MobileAppConnectModel fetchMobileAppConnectData(String account)
			throws IOException, CredentialErrorsException, NetworkErrorException, ParseException, LoginNotAllowedException {

		Downloader downloader = new HiOrgDownloader(mContext, HiOrgDownloader.getConnectUrl());

		// first check for network connectivity
		if (!downloader.checkNetworkConnection()) {
			Log.d(LOG_TAG, "No network connection.");
			throw new NetworkErrorException("No network connection.");
		}

		String result;

		List<KeyValuePair> params = HiOrgAuthType.getFirstConnectParams(mContext, account);

		Log.d(LOG_TAG, "Start MobileAppConnect request");
		// post request for login and client information
		result = downloader.downloadConvertUrl("/api/app/v1/connect.php", params);

		MobileAppConnectModel model = HiOrgParser.parseMobileAppConnect(result);

		// The connect request can succeed while the server still refuses login. The server's
		// message is passed on in the exception.
		if (!model.isLoginAllowed()) {
			throw new LoginNotAllowedException(model.getLoginNotAllowedMsg());
		}

		return model;
	}
}
