package com.sellatix.mobile;

/**
 * Der Callback aus einer Activity bei einem Account,
 * bei dem die Funktionsansicht nicht freigeschaltet ist
 *
 */
public interface ViewNotAllowed {
	/**
	 * Called by an activity when the account may not use this function view.
	 */
	public void fragmentNotAllowed();
}
