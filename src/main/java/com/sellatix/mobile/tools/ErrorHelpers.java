package com.sellatix.mobile.tools;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class ErrorHelpers {
	
	/**
	 * Sends a exception via ACRA to the server.
	 * It is prepared as SilentException (no GUI gets show).
	 * 
	 * @param message
	 */
	public static void sendAcraIllegalStateReport(String message, Throwable cause) {
		ErrorReporter errorReporter = ACRA.getErrorReporter();
		
		errorReporter.handleSilentException(new IllegalStateException(message, cause));
	}
	
	public static void sendAcraIllegalStateReport(String message) {
		sendAcraIllegalStateReport(message, null);
	}


}
