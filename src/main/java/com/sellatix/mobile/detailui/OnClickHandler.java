package com.sellatix.mobile.detailui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.sellatix.mobile.data.EinsatzDetailModel;

/**
 * Aktion, die ein Klick auf eine Zeile einer Detailliste auslöst.
 */
public interface OnClickHandler {
    void onClick(Activity activity, AdapterView parent, View view, int position, long id, EinsatzDetailModel einsatzDetailModel);
}
