/*
 * Supplies the version-upgrade steps that OnUpgradeHelper.init runs: one log line per upgrade,
 * then for each account a settings migration and a forced resync.
 */
package com.sellatix.mobile.tools;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.einstellungen.UserPrefs;
import com.sellatix.mobile.syncprovider.SyncHelper;

public class HiOrgOnUpgradeHelper extends OnUpgradeHelper {
	private final static String LOG_TAG = HiOrgOnUpgradeHelper.class.getName();

	private final static int VERSION_ADD_ACRA = 49;


	public HiOrgOnUpgradeHelper(Context context) {
		super(context);
	}

	@Override
	public void onUpgrade(int oldVersion, int newVersion) {
		Log.i(LOG_TAG, "Upgrading HiOrg-App from Version "+oldVersion+" to Version "+newVersion);
	}

	@Override
	public void onUpgradeForAccount(int oldVersion, int newVersion, Account account) {
		Log.i(LOG_TAG, "Upgrading HiOrg-App from Version "+oldVersion+" to Version "+newVersion + " for Account " + account);

		// Acra-Enable Option hinzugefügt -> übernehmen der alten Einstellung
		if (oldVersion < VERSION_ADD_ACRA) {
			// Only upgrades from below 49 migrate: going from 48 to 50 copies an enabled
			// Fehlersenden into SendAcraReports, while going from 49 to 50 does not; a disabled
			// setting is left unchanged.
			UserPrefs userPrefs = UserPrefs.getNewInstance(getContext(), account);
			if (userPrefs.getFehlersenden()) {
				userPrefs.setSendAcraReports(true);
			}
		}
		
		// Je Account den Grundeinstellungshash zurücksetzen, um einen erneuten Sync von
		// Grundeinstellungen zu triggern
		UserData userData = UserData.get(getContext(), account);
		// Runs on every upgrade, whatever the old version, together with the sync request below.
		userData.updateGrundeinstellungenHash(null);
		
		// einen Sync für den Account starten
		SyncHelper.requestFullManualSync(account, getContext());
	}
}
