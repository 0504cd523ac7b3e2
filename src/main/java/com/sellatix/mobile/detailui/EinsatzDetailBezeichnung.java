/*
 * A clickable single-text row in the detail title layout, with no icons and no handler.
 */
package com.sellatix.mobile.detailui;

import com.sellatix.mobile.R;

public class EinsatzDetailBezeichnung extends DetailSimpleText {

    public EinsatzDetailBezeichnung(String titleInfo) {
        super(R.layout.einsatz_termin_detail_bezeichnung, titleInfo, true);
    }

}
