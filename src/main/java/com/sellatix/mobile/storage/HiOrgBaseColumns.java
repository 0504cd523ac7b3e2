package com.sellatix.mobile.storage;

import android.provider.BaseColumns;

/**
 * Defines common row IDs and the ref_user_id.
 */
public interface HiOrgBaseColumns extends BaseColumns {
    /**
     * ref_user_id static string.
     */
    String REF_USER_ID = "ref_user_id";
}
