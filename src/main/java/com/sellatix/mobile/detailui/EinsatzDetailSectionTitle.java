/*
 * A section heading row: plain text in the section title layout, not clickable and without icons.
 */
package com.sellatix.mobile.detailui;

import com.sellatix.mobile.R;

public class EinsatzDetailSectionTitle extends DetailSimpleText {

    public EinsatzDetailSectionTitle(String sectionTitle) {
        super(R.layout.einsatz_termin_detail_section_title, sectionTitle);
    }
}
