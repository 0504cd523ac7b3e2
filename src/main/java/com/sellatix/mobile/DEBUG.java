package com.sellatix.mobile;

/**
 * Schalter des Release-Builds.
 */
public class DEBUG {

	/**
	 * Modus, der mit dem Appfeedback an den Server geht.
	 */
	public static String getMode() {
		return "release";
	}

	/**
	 * true: das Passwortfeld enthält bereits den MD5-Hash und wird nicht noch einmal gehasht.
	 */
	public static boolean isMD5PasswortInputEnabled() {
		return false;
	}
}
