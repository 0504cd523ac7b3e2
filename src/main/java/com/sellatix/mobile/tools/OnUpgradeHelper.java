package com.sellatix.mobile.tools;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.storage.SettingsDataSource;

/**
 * Helperklasse zur Bereitstellung von Upgradeoperationen bei Versionsnummerwechsel
 */
public abstract class OnUpgradeHelper {
	private final static String LOG_TAG = OnUpgradeHelper.class.getSimpleName();

	private int mLastSavedVersionCode, mCurrentVersionCode;
	SettingsDataSource mSettings;
	private Context mContext;

	/**
	 * Liest die aktuelle und die zuletzt gespeicherte Versionsnummer ein.
	 */
	OnUpgradeHelper(Context context) {
		mSettings = new SettingsDataSource(context);
		mCurrentVersionCode = mSettings.getAppVersionCode();
		mLastSavedVersionCode = mSettings.getLastSavedVersionCode();
		mContext = context;
	}
	
	/**
	 * Startet die Prüfung für die momentane Version gegen die gespeicherte
	 * Versionsnummer und je Account eine Prüfung und führt gegebenenfalls
	 * ein Upgrade durch.
	 */
	public void init() {
		// check if it is a new installation (last version code = 0)
		if (mLastSavedVersionCode == 0) {
			Log.i(LOG_TAG, "OnUpgradeHelper - App wurde neu installiert -> kein Upgrade notwendig");
			
			// for new installations we just have to save the current version
			saveCurrentVersionCode();
		} else {
			Log.d(LOG_TAG, "OnUpgradeHelper init currentVerion " + mCurrentVersionCode +
					" savedVersion: " + mLastSavedVersionCode);
			
			// Upgrade durchführen, falls nötig
			if (mCurrentVersionCode > mLastSavedVersionCode) {
				// Allgemeine Updates ausführen
				onUpgrade(mLastSavedVersionCode, mCurrentVersionCode);
				
				// Accountspezifische Updates ausführen
				Account[] accounts = HiOrgAccountManager.getAccounts(getContext());
				for(Account account : accounts) {
					onUpgradeForAccount(mLastSavedVersionCode, mCurrentVersionCode, account);
				}
				
				// nachdem die Updates vollständig durchgeführt wurden, darf die aktuelle Version
				// gespeichert werden.
				saveCurrentVersionCode();
			}
		}
	}
	
	public void saveCurrentVersionCode() {
		mSettings.setLastSavedVersionCode(mCurrentVersionCode);
	}
	
	/**
	 * Führt Versionsupdates aus, die unabhängig von Accounts umsetzbar sind
	 * @param oldVersion Versionsnummer vor dem Upgrade
	 * @param newVersion Versionsnummer nach dem Upgrade
	 */
	public abstract void onUpgrade(int oldVersion, int newVersion);
	
	/**
	 * Führt Versionsupdates aus, welche Accountspezifisch sind.
	 * Diese Funktion wird nach dem allgemeinen Update für jeden Account aufgerufen
	 * 
	 * @param oldVersion Versionsnummer vor dem Upgrade
	 * @param newVersion Versionsnummer nach dem Uprgade
	 * @param account der aktuelle Nutzeraccount
	 */
	public abstract void onUpgradeForAccount(int oldVersion, int newVersion, Account account);
	
	
	public Context getContext() {
		return mContext;
	}
}
