/*
 * Shows and removes the notification raised when a sync fails on credentials, and keeps the
 * account's sync-error flag in UserData in step with it. Showing sets the flag and posts
 * notification id 1, whose tap opens LoginActivity with the account's user name and organisation
 * from HiOrgAuthType so the credentials can be updated. Removing cancels id 1 and clears the flag.
 */
package com.sellatix.mobile.syncprovider;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sellatix.mobile.R;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.LoginActivity;
import com.sellatix.mobile.auth.UserData;

public class SyncNotificationManager {
	private final static String LOG_TAG = SyncNotificationManager.class.getSimpleName();

	private Context mContext;
	

	protected SyncNotificationManager(Context pContext) {
		mContext = pContext;
	}
	
	
	/**
	 * Zeigt eine Notification an, dass auf Grund eines Authentifizierungsfehlers nicht synchronisiert werden kann
	 */
	public void showCredentailErrorNotification(Account pAccount) {
		UserData mUserData = UserData.get(mContext, pAccount);
		
		mUserData.setSyncError(true);
		
		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
			.setSmallIcon(android.R.drawable.stat_notify_error)
			.setLargeIcon(icon)
			.setContentTitle(mContext.getString(R.string.notification_sync_error_title))
			.setContentText(mContext.getString(R.string.notification_sync_error_text))
			.setAutoCancel(true);
		
		// Intent erstellen
		Intent resultIntent = new Intent(mContext, LoginActivity.class);
		resultIntent.putExtra("EXTRA_UPDATE_CREDETIALS", true);
		HiOrgAuthType authdata = new HiOrgAuthType(pAccount, mContext);
		resultIntent.putExtra("EXTRA_UNAME", authdata.getUname().getUser());
		resultIntent.putExtra("EXTRA_ACCOUNT", authdata.getOrga());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
		// replaces its extras, so with several accounts a tap opens the login for whichever
		// account was notified last.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		
		// Notification ausgeben
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 must match the cancel in removeCredentailErrorNotification; a second call replaces
		// the shown notification instead of adding one.
		mNotificationManager.notify(1, mBuilder.build());
	}
	
	/**
	 * Entfernt die fehlerzeigende Notification
	 */
	public void removeCredentailErrorNotification(Account pAccount) {
		// Fetched outside the try, so failures here reach the caller; inside the try, the flag is
		// cleared only if cancel succeeded.
		UserData userData = UserData.get(mContext, pAccount);
		try {
			Log.e(LOG_TAG, "Ich entferne jetzt die Notification!");
			NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(1);
			
			userData.setSyncError(false);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Tried to remove the auth notification");
		}
	}
}
