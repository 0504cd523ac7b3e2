package com.sellatix.mobile.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Prüfsummen, um Änderungen an Daten zu erkennen.
 */
public class Hash {

	/**
	 * @return SHA-256 der UTF-8-Bytes als Hex-Text in Kleinbuchstaben
	 */
	public static String checksumSHA256(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
