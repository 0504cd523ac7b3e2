package com.sellatix.mobile;

/**
 * Ein Fragment, das die MainActivity im Hauptbereich zeigt. Die Activity meldet ihm den Zustand
 * des Navigation Drawers.
 */
public interface HiOrgMainFragment {

	/**
	 * Blendet die eigenen Menüeinträge ein (Drawer geschlossen) oder aus (Drawer offen).
	 */
	void showOptionsMenu(boolean show);

	void onDrawerClosed(boolean isTabletMode);
}
