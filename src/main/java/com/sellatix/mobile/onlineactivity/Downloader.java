/*
 * Declares the network access the app needs: a connectivity check, POSTing form parameters to a
 * path for a raw stream or its text, and turning a stream into a string.
 */
package com.sellatix.mobile.onlineactivity;

import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.exceptions.NetworkResponseException;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Downloader {

	boolean checkNetworkConnection();

	InputStream downloadUrl(String myurl, List<KeyValuePair> params)
			throws IOException, NetworkResponseException;

	/**
	 * Implementations may report bad logins as CredentialErrorsException.
	 */
	String downloadConvertUrl(String myUrl, List<KeyValuePair> params)
			throws IOException, CredentialErrorsException;

	String convertInputStream(InputStream inputStream) throws IOException;

}
