/*
 * Unchecked exception that wraps an underlying cause together with a message, so callers need not
 * declare it.
 */
package com.sellatix.mobile.exceptions;

public class DebugginException extends RuntimeException
{
	private static final long serialVersionUID = -6368002617393917878L;

	public DebugginException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
