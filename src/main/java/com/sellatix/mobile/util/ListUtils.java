package com.sellatix.mobile.util;

import java.util.List;

/**
 * Helper class to manage lists
 */
public class ListUtils {
	/**
	 * Converts list elements to strings
	 * @param <T> Type of bullets
	 */
	public interface ElementManipulator<T> {
		/**
		 * Gets the string for a list element.
		 * @param e Element to get string for.
		 * @return The string
		 */
		String manipulate(T e);
	}

	/**
	 * Get a list of bullets as one string
	 * @param list The list to stringify
	 * @param delimiter Delimiter between the string of two bullets
	 * @param manipulator Manipulator to stringify an element of the list
	 * @param <T> The type of the bullets
	 * @return Formatted string
	 */
	public static <T> String listToString(List<T> list, String delimiter, ElementManipulator<T> manipulator) {
		StringBuilder sb = new StringBuilder();
		// Set after the first element so the delimiter goes only between elements; for example,
		// [a, b, c] with ", " gives "a, b, c", and an empty list gives "".
		boolean existsElement = false;
		for (T el : list) {
			if (existsElement) {
				sb.append(delimiter);
			} else {
				existsElement = true;
			}
			// A null manipulator falls back to toString() of each element.
			String val = (null == manipulator) ? el.toString() : manipulator.manipulate(el);
			sb.append(val);
		}
		return sb.toString();
	}
}
