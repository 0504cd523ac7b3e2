/*
 * Extends the base callback with two more getters for click handlers of detail rows.
 */
package com.sellatix.mobile.detailui;

public interface EinsatzDetailListCallback extends DetailListCallback {

    public abstract OnClickHandler getRueckmeldBtnOnClickHandler();

    public abstract OnClickHandler getShowPersonalOnClickHandler();

}
