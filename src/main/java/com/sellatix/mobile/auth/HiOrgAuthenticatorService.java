package com.sellatix.mobile.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the HiOrgAuthenticator to Android's AccountManager.
 */
public class HiOrgAuthenticatorService extends Service {

    private HiOrgAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new HiOrgAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
