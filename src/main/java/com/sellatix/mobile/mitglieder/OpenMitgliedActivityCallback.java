package com.sellatix.mobile.mitglieder;

/**
 * Hosts of PersonalListFragment must implement this, otherwise attaching throws.
 */
public interface OpenMitgliedActivityCallback {
	/**
	 * Opens the Mitglied view for the given user id.
	 */
	public void openMitgliedActivity(String user_id);
}
