/*
 * Checked exception carrying only a caller-supplied message, without a cause.
 */
package com.sellatix.mobile.exceptions;

public class CouldNotCalculateException extends Exception {
    public CouldNotCalculateException(String msg) {
        super(msg);
    }
}
