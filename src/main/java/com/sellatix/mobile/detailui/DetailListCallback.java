package com.sellatix.mobile.detailui;

import android.content.Context;

@Deprecated
public interface DetailListCallback {
    /**
     * Die Implementierung der Klasse muss über diese Methode den Context bereitstellen.
     */
    public abstract Context getContext();


    /**
     * Supplies the click handler used for the given telephone number.
     */
    public abstract OnClickHandler getTelNumOnClickHandler(String telNumber);

}
