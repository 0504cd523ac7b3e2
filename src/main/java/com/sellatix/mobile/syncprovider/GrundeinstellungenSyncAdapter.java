/*
 * Runs a sync that signs in to the server, fetches the basic settings and stores them as lists
 * through the content provider, then starts follow-up syncs. On each run, onPerformSync first
 * decides whether to run at all. It then signs in and compares the settings hash. storeList
 * replaces each list's rows for the current user. bearbeiteSyncAnforderungen then hands off to
 * SyncManager, whose combined result decides whether the credential error notification is shown.
 * The request kind in mSyncAnforderung is instance state: it is set on every run from the sync
 * extras and can be raised to ALL when the settings hash changed.
 */
package com.sellatix.mobile.syncprovider;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.ServerAuthenticate;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.contentprovider.MapContentProvider;
import com.sellatix.mobile.data.Ausbildung;
import com.sellatix.mobile.data.Fahrerlaubnis;
import com.sellatix.mobile.data.LoginModel;
import com.sellatix.mobile.data.MapModel;
import com.sellatix.mobile.data.QualifikationListe;
import com.sellatix.mobile.einstellungen.UserPrefs;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.exceptions.LoginNotAllowedException;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.storage.DbModel;
import com.sellatix.mobile.tools.ErrorHelpers;
import com.sellatix.mobile.tools.ObjTools;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.json.simple.parser.ParseException;

public class GrundeinstellungenSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String LOG_TAG = GrundeinstellungenSyncAdapter.class.getName();


    public static final String KEY_SYNC_ANFORDERUNG = "KEY_SYNC_ANFORDERUNG";

    /**
     * Travels through the sync extras as an int under KEY_SYNC_ANFORDERUNG, because a Bundle
     * carries it with putInt and getInt: ALL maps to 0 and MITGLIEDER to 1.
     */
    public static enum SyncAnforderung {
        ALL, MITGLIEDER;
        private static final int ALL_INT_VAL = 0;
        private static final int MITGLIEDER_INT_VAL = 1;

        /**
         * Reverse of toInt. An unknown code such as 2 throws IllegalArgumentException, and
         * onPerformSync does not catch it, so a bad extra ends the run before sign-in.
         */
        public static SyncAnforderung createFromInt(int syncAnforderungValue) {

            switch (syncAnforderungValue) {
                case ALL_INT_VAL:
                    return ALL;
                case MITGLIEDER_INT_VAL:
                    return MITGLIEDER;
                default:
                    throw new IllegalArgumentException("Unbekannte SyncAnforderung: " + syncAnforderungValue);
            }
        }

        public int toInt() {
            switch (this) {
                case ALL:
                    return ALL_INT_VAL;
                case MITGLIEDER:
                    return MITGLIEDER_INT_VAL;
                default:
                    throw new IllegalArgumentException("Unbekannte SyncAnforderung: " + this);
            }
        }
    }

    /**
     * Starts the follow-up syncs and holds their combined SyncResult, which onPerformSync joins
     * its own stats into and reads at the end.
     */
    private SyncManager mSyncManager;
    private ServerAuthenticate mServerAuthenticate;

    private SyncNotificationManager mSyncNotificationManager;
    /**
     * Starts as ALL and is set from the extras on each sync (ALL when absent) or when the settings
     * hash changed.
     */
    private SyncAnforderung mSyncAnforderung = SyncAnforderung.ALL;

    public GrundeinstellungenSyncAdapter(Context context, boolean autoInitialize,
                                         boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mSyncManager = new SyncManager(context);
        mSyncNotificationManager = new SyncNotificationManager(context);
        mServerAuthenticate = ServerAuthenticate.get(context);

    }

    /**
     * Parallel syncs are turned off, so one account's runs do not overlap on the shared fields.
     */
    public GrundeinstellungenSyncAdapter(Context context, boolean autoInitialize) {
        this(context, autoInitialize, false);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.v(LOG_TAG, "onPerfomSync() of GrundeinstellungenSyncAdapter called - Account: " + account.name);
        Log.v(LOG_TAG, "using authority: " + authority);

        // Cleared at the start of each run, before this run's stats are joined into it at the end.
        mSyncManager.reset();
        UserData userData = UserData.get(getContext(), account);
        boolean logoutFirst = false;

        // A manual request skips both the Wi-Fi check and the five-minute guard below, and asks
        // the server to log out first.
        if (SyncHelper.syncManualTriggered(extras)) {
            // Wir wollen sicher neue Grundeinstellungen
            Log.i(LOG_TAG, "Manueller Sync: f\u00fchre zuerst Logout aus!");
            logoutFirst = true;

            // Wenn Manuell, wollen wir alle Mitglieder neu einlesen
            Log.i(LOG_TAG, "Manueller Sync: es sollen ALLE Mitglieder neu eingelesen werden.");
            userData.resetLastSync(UserData.TYPE_CONTACT_SYNC);
        } else {
            // Only for automatic runs: if the user does not allow mobile data and the network is
            // not cheap, the run ends before any stats or last-sync time are touched.
            if (!UserPrefs.getNewInstance(getContext(), account).getSyncWithoutWifi() && !HiOrgDownloader.networkIsCheap(getContext())) {
                // Wir wollen nicht unbedingt mobile Daten benutzen, Wifi steht nicht zur Verfügung.
                Log.i(LOG_TAG, "Sync komplett abgebrochen, um mobile Daten zu sparen");
                return;
            }
            long lastSyncTime = userData.getLastSync(UserData.TYPE_GRUNDEINSTELLUNGEN_SYNC);
            // 5 * 60 * 1000 = 300000 ms. For example, a last sync 120000 ms ago returns here. A
            // stored 0, as set by SyncHelper.requestManualSync, always passes.
            if (System.currentTimeMillis() - lastSyncTime < 5 * 60 * 1000) {
                //do nothing, because last sync has been done less than 5 minutes
                Log.d(LOG_TAG, "Abbruch: Letzer Sync weniger als 5 min her!");
                return;
            }

        }
        // Read only after the early returns. Without the key the request is ALL, so a plain
        // periodic sync runs both follow-up syncs.
        if (extras != null && extras.containsKey(KEY_SYNC_ANFORDERUNG)) {
            mSyncAnforderung = SyncAnforderung.createFromInt(extras.getInt(KEY_SYNC_ANFORDERUNG));
        } else {
            mSyncAnforderung = SyncAnforderung.ALL;
        }

        HiOrgAuthType auth = new HiOrgAuthType(account, getContext());
        // Blocks until a token is available. This is acceptable because onPerformSync runs on the
        // sync adapter's worker thread.
        String authToken = HiOrgAccountManager.get(getContext()).blockingGetAuthToken(account, false);
        String syncHashAlt = userData.getGrundEinstellungenHash();
        Bundle loginResult = null;
        LoginModel loginModel = null;
        // Each failure kind is counted in syncResult.stats, and loginResult stays null. List
        // storage is then skipped, but the follow-up syncs below still start.
        try {
            loginResult = mServerAuthenticate.userSignInAndGetGrundEinstellungen(account, authToken, logoutFirst);
        } catch (CredentialErrorsException e) {
            syncResult.stats.numAuthExceptions++;
            Log.e(LOG_TAG, "CredentialErrorsException", e);
        } catch (NetworkErrorException e) {
            syncResult.stats.numIoExceptions++;
            Log.e(LOG_TAG, "NetworkErrorException", e);
        } catch (LoginNotAllowedException e) {
            syncResult.stats.numAuthExceptions++;
            Log.e(LOG_TAG, "LoginNotAllowedException", e);
        } catch (IOException e) {
            syncResult.stats.numIoExceptions++;
            Log.e(LOG_TAG, "IOException", e);
        } catch (ParseException e) {
            syncResult.stats.numParseExceptions++;
            Log.e(LOG_TAG, "ParseException", e);
        }
        if (loginResult != null && loginResult.containsKey("KEY_LOGIN_MODEL")) {
            loginModel = (LoginModel) loginResult.getSerializable("KEY_LOGIN_MODEL");
        }

        if (loginModel != null) {
            // A changed hash overrides a MITGLIEDER request from the extras with ALL and resets
            // the user preferences to their defaults.
            if (!ObjTools.equals(syncHashAlt, loginModel.getGrundeinstellungenHash())) {
                // If Grundeinstellungen were changed, we need to download the entire user data
                mSyncAnforderung = SyncAnforderung.ALL;
                setUserPrefDefaults(account, provider);
            }
            List<MapModel> grpList = loginModel.getGrpList();
            if (grpList != null) {
                // deleteFirst true replaces the current user's group rows with this list.
                storeList(provider, MapContentProvider.Group.CONTENT_URI, auth, grpList, true);
            }

            Iterator<QualifikationListe> it = loginModel.getQualiListen().iterator();
            // All qualification lists go into one table, so only the first deletes the old rows.
            // With three lists, the first deletes and inserts, and the next two only insert.
            boolean first = true;
            while (it.hasNext()) {
                QualifikationListe qualiList = it.next();
                List<? extends MapModel> qualList = qualiList.getEintraege();
                storeList(provider, MapContentProvider.Qualifikationen.CONTENT_URI, auth, qualList, first);
                first = false;
            }

            List<MapModel> katList = loginModel.getKatList();
            if (katList != null) {
                storeList(provider, MapContentProvider.Kat.CONTENT_URI, auth, katList, true);
            }

            List<Fahrerlaubnis> fhrerList = loginModel.getfhrerlList();
            if (fhrerList != null) {
                storeList(provider, MapContentProvider.Fahrerlaubnis.CONTENT_URI, auth, fhrerList, true);
            }

            List<Ausbildung> ausbList = loginModel.getAusbList();
            if (ausbList != null) {
                storeList(provider, MapContentProvider.Ausbildung.CONTENT_URI, auth, ausbList, true);
            }

        }
        Log.i(LOG_TAG, "Grundeinstellungen sind jetzt fertig");

        // Runs after the lists are stored, whatever happened during sign-in.
        bearbeiteSyncAnforderungen(account, extras);
        mSyncManager.joinSyncResult(syncResult);

        SyncResult combinedResult = mSyncManager.getSyncResult();

        Log.i(LOG_TAG, "Mitglieder-/Einsatz-Sync ist jetzt fertig");

        // Counts auth errors from both the sign-in and the joined follow-up results. When there
        // are none, the last-sync time is stored even if I/O or parse errors were counted. After
        // an auth error it is not stored, so the next automatic run is not held back by the
        // five-minute guard.
        if (combinedResult.stats.numAuthExceptions > 0) {
            Log.e(LOG_TAG, "Notification - Es ist ein Sync fehler aufgetreten!");
            mSyncNotificationManager.showCredentailErrorNotification(account);
        } else {
            Log.e(LOG_TAG, "Notification - Es ist Kein Sync fehler aufgetreten!");
            mSyncNotificationManager.removeCredentailErrorNotification(account);
            userData.setLastSync(UserData.TYPE_GRUNDEINSTELLUNGEN_SYNC, System.currentTimeMillis());
        }
    }

    /**
     * Sends an update to a dedicated URI with the account name as the only value. A
     * RemoteException is only logged, so storing the lists continues.
     */
    private void setUserPrefDefaults(Account account, ContentProviderClient provider) {
        Uri path = MapContentProvider.UserPrefsScheme.CONTENT_URI_SET_DEFAULTS;

        ContentValues values = new ContentValues(1);
        values.put("ACCOUNT_NAME", account.name);
        try {
            provider.update(path, values, null, null);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "UserPrefs setDefaults failed", e);
        }
    }

    private void bearbeiteSyncAnforderungen(Account account, Bundle extras) {
        // ALL has no break and falls into MITGLIEDER. It therefore starts the Einsatz sync and
        // then the Mitglieder sync, while MITGLIEDER starts only the latter.
        switch (mSyncAnforderung) {
            case ALL:
                mSyncManager.startEinsatzSyncOnMainThread(account, extras);
            case MITGLIEDER:
                mSyncManager.startMitgliederSyncOnMainThread(account, extras);
                break;
            default:
                throw new IllegalArgumentException("Unbekannte SyncAnforderung: " + mSyncAnforderung);
        }
    }

    /**
     * Returns true only when every item was inserted. It returns false for a null list or on the
     * first RemoteException, after reporting it. With deleteFirst, only rows whose ref_user_id
     * matches the current user are removed first.
     */
    private boolean storeList(ContentProviderClient provider, Uri uri, HiOrgAuthType auth, List<? extends DbModel> list, boolean deleteFirst) {

        if (list != null) {
            if (deleteFirst) {
                try {
                    Log.d(LOG_TAG, "Lösche alte Einträge der MapList - ContentUIR: " + uri.toString());
                    String selectionString = "ref_user_id=?";
                    String[] selArray = {auth.getUserId()};
                    provider.delete(uri, selectionString, selArray);
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "RemoteException", e);
                    ErrorHelpers.sendAcraIllegalStateReport("Fehler beim Löschen der Listeneinträge - ContentUIR: " + uri.toString(), e);
                    return false;
                }
            }

            // A failure stops at that item. Rows already deleted or inserted stay as they are.
            for (DbModel model : list) {
                try {
                    provider.insert(uri, model.toContentVal());
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "RemoteException", e);
                    ErrorHelpers.sendAcraIllegalStateReport("Fehler beim Einfügen eines Listeneintrags- ContentUIR: " + uri.toString(), e);
                    return false;
                }
            }
            return true;
        }
        return false;
    }


}
