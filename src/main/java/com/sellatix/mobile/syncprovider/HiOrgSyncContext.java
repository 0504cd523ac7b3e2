package com.sellatix.mobile.syncprovider;

import android.content.SyncResult;

/**
 * Lets the caller follow a sync from its start to its SyncResult.
 */
public interface HiOrgSyncContext {

    /*
     * Tell the caller that the sync has started.
     */
    void onStarted();

    /*
     * Tell the caller that the sync is now finished.
     */
    void onFinished(SyncResult syncResult);

}
