/*
 * Wraps two strings in an android.util.Pair and delegates equality and hashing to it, so instances
 * match only when key and value both match.
 */
package com.sellatix.mobile.util;

import android.util.Pair;

/**
 * A pair of strings
 */
public class KeyValuePair {
	private final Pair<String, String> pair;
	public KeyValuePair(String key, String value) {
		pair = new Pair<String, String>(key, value);
	}

	public String getKey() {
		return pair.first;
	}
	/**
	 * Returns the same first string as getKey.
	 */
	public String getName() {
		return pair.first;
	}

	public String getValue() {
		return pair.second;
	}

	@Override
	public int hashCode() {
		return pair.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof KeyValuePair)) {
			return false;
		}
		return pair.equals(((KeyValuePair) o).pair);
	}

	@Override
	public String toString() {
		return pair.first + "=" + pair.second;
	}
}
