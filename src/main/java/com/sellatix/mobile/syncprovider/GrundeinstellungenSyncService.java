package com.sellatix.mobile.syncprovider;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the GrundeinstellungenSyncAdapter to Android's sync manager. The Einsatz and member syncs
 * run inside it through the SyncManager.
 */
public class GrundeinstellungenSyncService extends Service {

    private GrundeinstellungenSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        mSyncAdapter = new GrundeinstellungenSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
