/*
 * Callback contract with a single method, invoked on removal from an activity.
 */
package com.sellatix.mobile.controller;

public interface DataFragmentCallback {

    public void onRemoveFromActivity();
}
