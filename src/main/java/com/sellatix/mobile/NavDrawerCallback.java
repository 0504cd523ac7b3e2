package com.sellatix.mobile;

/**
 * Wird von der Activity implementiert, die den Navigation Drawer hält.
 */
public interface NavDrawerCallback {
	void openDrawer();
}
