/*
 * Loads the organisation's members from the server and mirrors them into the contacts content
 * provider for the signed-in user. onPerformSync chooses a full or a delta download, based on
 * whether a first full sync is recorded. fetchContactList downloads and parses the list, and
 * storeContactList applies each entry as a delete, an update or an insert. The last-sync time and
 * the full-sync flag are saved only when every entry was stored. A failed run therefore repeats
 * from the same starting point.
 */
package com.sellatix.mobile.syncprovider;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.contentprovider.ContactContentProvider;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.storage.SettingsDataSource;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.acra.ACRA;
import org.json.simple.parser.ParseException;

public class MitgliederSyncAdapter extends AbstractThreadedHiOrgSyncAdapter {


    private static final String LOG_TAG = MitgliederSyncAdapter.class.getName();

    ContentResolver mContentResolver;

    public MitgliederSyncAdapter(Context context) {
        super(context);
        mContentResolver = context.getContentResolver();
    }

    @Override
    protected void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.v(LOG_TAG, "onPerfomSync() of ContactSyncAdapter called - Account: " + account.name);
        Log.v(LOG_TAG, "using authority: " + authority);

        UserData mUserData = UserData.get(getContext(), account);

        HiOrgAccountManager accMan = HiOrgAccountManager.get(getContext());
        HiOrgAuthType auth = new HiOrgAuthType(account,getContext());

        HiOrgDownloader down = new HiOrgDownloader(getContext(),mUserData.getUrlRead(),mUserData.getConnectionTimeout());
        // The server gets seconds: the last contact sync in ms divided by 1000, e.g. 90500 ms
        // gives 90.
        long lastSyncTimestamp = 0;
        SettingsDataSource settings = new SettingsDataSource(getContext());
        // Before the first full sync is recorded, the timestamp stays 0, which means a full
        // download and a cleared table.
        if (settings.isFirstFullContactSyncDone(account.name)) {
            // if this is not the first sync, get the mitarbeiter changed since the last sync
            lastSyncTimestamp = mUserData.getLastSync(UserData.TYPE_CONTACT_SYNC)/1000;
        } else {
            // First full sync: invalidate the auth token
            accMan.invalidateAuthToken(account);
        }

        // Taken before the download. The next delta then asks for changes since this moment and
        // covers edits that arrive while this run is downloading.
        long syncStartTime = System.currentTimeMillis();
        List<ContactModel> contacts = null;
        try {
            // Only credential errors reach here; I/O and parse errors are logged inside
            // fetchContactList.
            contacts = fetchContactList(account,down,auth,lastSyncTimestamp);
        } catch (CredentialErrorsException e) {
            Log.d(LOG_TAG,"Credential Errors",e);
            syncResult.stats.numAuthExceptions++;
        }


        // A full sync removes all of this user's contacts first, so members missing from the new
        // list do not remain.
        if (lastSyncTimestamp == 0) {
            clearContactList(provider, auth);
        }


        boolean ok = false;
        if (contacts!=null){
            ok = storeContactList(provider, auth, contacts);
        }
        // If storing fails or no list was fetched, neither the time nor the flag changes. A
        // pending first sync then stays a full sync.
        if (ok) {
            // Store last sync time
            mUserData.setLastSync(UserData.TYPE_CONTACT_SYNC, syncStartTime);
            settings.setFullContactSyncDone(account.name);
        }

    }

    private List<ContactModel> fetchContactList(Account account, HiOrgDownloader down, HiOrgAuthType auth, long lastSyncTimestamp) throws CredentialErrorsException {
        List<ContactModel> list = null;
        String dataString = null;
        try {
            List<KeyValuePair> params = new LinkedList<KeyValuePair>();
            // The "aktuell" parameter is sent only for a delta. Without it the server is asked for
            // the whole list.
            if (lastSyncTimestamp != 0) {
                params.add(new KeyValuePair("aktuell",String.valueOf(lastSyncTimestamp)));
            }
            dataString = down.downloadConvertUrlValidateUser(account,auth,"/api/app/v1/mitarbeiter.php",params, true);

        } catch (IOException e) {
            Log.e(LOG_TAG,"fetchEinsatzListe - IOException",e);
        }
        try {
            list = HiOrgParser.parseContactList(dataString,auth);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "fetchEinsatzListe - ParseException", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG,"UnsupportedEncodingException",e);
        }
        return list;
    }

    private boolean storeContactList(ContentProviderClient provider, HiOrgAuthType auth, List<ContactModel> contacts) {
        Log.i(LOG_TAG, "storeContactList() called");

        Uri uri = ContactContentProvider.Contact.CONTENT_URI;

        for (ContactModel contactModel:contacts){
            try {
                Uri uriWithId = ContentUris.withAppendedId(uri, contactModel.getId());
                String selectionString = "ref_user_id=?";
                String[] selArray = {auth.getUserId()};
                // Entries marked with killme are deleted by ID, limited to this user's rows.
                if (contactModel.killme()) {
                    Log.d(LOG_TAG, "Lösche Kontakt mit ID = " + contactModel.getId());
                    provider.delete(uriWithId,selectionString,selArray);
                } else {
                    // Updates the row with this ID for this user. When no row matched, the same
                    // values are inserted as a new contact, so repeated entries do not create
                    // duplicates.
                    int affectedRows = provider.update(uriWithId,contactModel.toContentVal(),selectionString,selArray);
                    if (affectedRows==0) {
                        Log.d(LOG_TAG,"Speichere neuen Kontakt: "+contactModel.getSortname());
                        provider.insert(uri, contactModel.toContentVal());
                    } else {
                        Log.d(LOG_TAG,"Existierender Kontakt wurde aktualisiert: "+contactModel.getSortname());
                    }
                }
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "insert() RemoteException", e);
                // Stops at the failing entry. Earlier entries stay applied.
                return false;
            }

        }

        return true;
    }

    /**
     * A failed delete is reported silently and not rethrown, so onPerformSync goes on to store the
     * new list.
     */
    private void clearContactList(ContentProviderClient provider, HiOrgAuthType auth) {
        Log.i(LOG_TAG, "clearContactList() called");

        Uri uri = ContactContentProvider.Contact.CONTENT_URI;

        try {
            provider.delete(uri, "ref_user_id=?", new String[]{auth.getUserId()});
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "delete() RemoteException", e);
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }
}
