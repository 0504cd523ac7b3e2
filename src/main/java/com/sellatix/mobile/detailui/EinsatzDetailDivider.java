/*
 * A separator row with empty text that is never clickable. It creates no holder, so hasHolder
 * stays false, and it ignores clicks outright instead of relying on the absent handler.
 */
package com.sellatix.mobile.detailui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.EinsatzDetailModel;

public class EinsatzDetailDivider extends DetailItem {

    public EinsatzDetailDivider() {
        super(R.layout.list_divider_row, "", false);
    }

    @Override
    public void generateHolder(View v) {
        // a divider needs no holder
    }

    @Override
    public void onClick(Activity activity, AdapterView parent, View view, int position, long id, EinsatzDetailModel einsatzDetailModel) {
        // do nothing
    }
}
