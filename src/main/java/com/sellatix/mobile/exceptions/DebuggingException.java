package com.sellatix.mobile.exceptions;

/**
 * Diese Exception dient nur zur Nachvollziehung im Debugger und
 * braucht nicht beachtet zu werden, ist also eine RuntimeException.
 */
public class DebuggingException extends RuntimeException {
    private static final long serialVersionUID = -6368002617393917878L;

    /**
     * Konstruiert eine neue DebuggingException.
     * @param detailMessage Details über die Exception
     * @param throwable Die zugehörige Throwable
     * @see RuntimeException#RuntimeException(String, Throwable)
     */
    public DebuggingException(String detailMessage, Throwable throwable) {
        // Unchecked, so callers need no throws clause or catch; the throwable is kept as the
        // cause.
        super(detailMessage, throwable);
    }
}
