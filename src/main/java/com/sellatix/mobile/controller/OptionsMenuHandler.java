package com.sellatix.mobile.controller;

import android.view.MenuItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Hilfsklasse um die MenuItems up und down zufahren.
 */
public class OptionsMenuHandler {
    /**
     * Items keep their insertion order. An item added twice is kept twice.
     */
    private List<MenuItem> mMenuItems = new LinkedList<>();

    public void addMenuItem(MenuItem item) {
        mMenuItems.add(item);
    }

    /**
     * Each element goes to the single-item overload, which Java prefers over this varargs one, so
     * this does not recurse.
     */
    public void addMenuItem(MenuItem... items) {
        for (MenuItem item : items) addMenuItem(item);
    }

    /**
     * Blendet alle ausgewählten View Items ein oder aus.
     */
    public void toogleViewAll(boolean pIsViewVisible) {
        for (MenuItem item : mMenuItems) {
            item.setVisible(pIsViewVisible);
        }
    }

}
