package com.sellatix.mobile.syncprovider;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Eine Abstrakte Basisklasse, um einfach Sync Operationen in einem Thread durchführen zu können.
 */
public abstract class AbstractThreadedHiOrgSyncAdapter {

    private final Context mContext;

    private static final String LOG_TAG = AbstractThreadedHiOrgSyncAdapter.class.getSimpleName();

    private SyncThread mSyncThread = null;
    private final Object mSyncThreadLock = new Object();

    private final AtomicInteger mNumSyncStarts;

    public AbstractThreadedHiOrgSyncAdapter(Context context) {
        mContext = context;
        mNumSyncStarts = new AtomicInteger(0);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Startet die Synchronisation in einem eigenen Thread.
     * @param syncContext Provider, um zu melden, dass die Synchronisation
     * begonnen oder beendet wurde.
     * @param authority Die Authority für die zu nutzenden Inhalte
     * @param account Der Account für den die Synchronisation statt finden soll
     * @param extras Anfragen, Optionen für diese Synchronisation
     */
    public void startSync(
            HiOrgSyncContext syncContext,
            String authority,
            Account account,
            Bundle extras) {

        final SyncThread syncThread;
        // Set under the lock but acted on after it, so onFinished is not called while holding
        // mSyncThreadLock.
        boolean alreadyInProgress = false;

        //Rufe die onStarted Methode noch auf dem aufrufenden Thread
        syncContext.onStarted();

        synchronized (mSyncThreadLock) {
            //Wenn es noch keine Sync Operation gibt, starte einen neuen Thread
            if (mSyncThread == null) {
                syncThread = new SyncThread(
                        "HiOrgSyncAdapterThread-" + mNumSyncStarts.incrementAndGet(),
                        syncContext,
                        authority,
                        account,
                        extras);
                // Assigned before start() under the lock, so the thread's own reset to null in
                // run() cannot come before this assignment.
                mSyncThread = syncThread;
                syncThread.start();
            } else {
                //wenn es schon eine Sync Operation gibt, versuche nicht eine Neue auszuführen
                syncThread = null;
                alreadyInProgress = true;
            }
        }

        if (alreadyInProgress) {
            Log.i(LOG_TAG, "Sync already in progress");
            syncContext.onFinished(SyncResult.ALREADY_IN_PROGRESS);
        }
    }

    /**
     * Führt die Synchronisation direkt auf dem aufrufenden Thread aus.
     * @param authority Die Authority für die zu synchronisierenden Inhalte
     * @param account Der Account für den die Synchronisation durchgeführt werden soll
     * @param extras Weitere Optionen oder Anfragen für diese Synchronisation
     * @return Ein SyncResult das Anmerkungen auf mögliche fehlerhafte Synchronisation enthält.
     */
    public SyncResult startSyncOnMainThread(String authority,
                                            Account account,
                                            Bundle extras) {

        final SyncResult syncResult = new SyncResult();

        startSyncOnCurrentThread(authority, account, extras, syncResult);

        return syncResult;
    }


    private void startSyncOnCurrentThread(String authority,
                                            Account account,
                                            Bundle extras,
                                            SyncResult syncResult) {
        ContentProviderClient provider = null;

        try {
            provider = mContext.getContentResolver().acquireContentProviderClient(authority);
            // A missing provider is reported as a database error instead of calling onPerformSync
            // with null.
            if (provider != null)
                onPerformSync(account, extras, authority, provider, syncResult);
            else
                syncResult.databaseError = true;
        } finally {
            // Released in finally so the client is returned even when onPerformSync throws.
            if (provider != null)
                provider.release();
        }
    }

    /**
     * Bricht den laufenden Sync-Thread ab, falls einer existiert
     */
    public void onSyncCanceled() {
        synchronized (mSyncThreadLock) {
            SyncThread syncThread = mSyncThread;
            // Cleared right after interrupting, so a new startSync can begin while the cancelled
            // thread is still finishing.
            if (syncThread != null) {
                syncThread.interrupt();
                mSyncThread = null;
            }
        }
    }

    /**
     * Wartet, bis der laufende Sync-Thread beendet ist.
     */
    public void waitForSyncThread() {
        final SyncThread syncThread;
        synchronized (mSyncThreadLock) {
            syncThread = mSyncThread;
        }
        if (syncThread == null) {
            Log.d(LOG_TAG, "muss auf nichts warten, SyncThread ist null");
        } else {
            // join also returns at once when the thread has already finished.
            try {
                syncThread.join();
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "InterruptException waiting for SyncThread.", e);
            }
        }
    }

    /**
     * Eine Abstrakte Methode für die Synchronisation die überschrieben werden muss
     * @param account Der Account für den synchronisiert werden soll
     * @param extras Weitere Optionen oder Anfragen für diese Synchronisation
     * @param authority Die Authority für die zu synchronisierenden Inhalte
     * @param provider Client für den ContentProvider der Authority
     * @param syncResult Am Anfang ist das Ergebnis noch leer und nimmt das Ergebnis der
     *  Synchronisation auf
     */
    protected abstract void onPerformSync(Account account,
                                          Bundle extras,
                                          String authority,
                                          ContentProviderClient provider,
                                          SyncResult syncResult);



    /**
     * Runs one sync in the background and clears mSyncThread when done so the next startSync can
     * start a new one.
     */
    private class SyncThread extends Thread {
        private final HiOrgSyncContext mSyncContext;
        private final String mAuthority;
        private final Account mAccount;
        private final Bundle mExtras;

        private SyncThread(String name,
                           HiOrgSyncContext syncContext,
                           String authority,
                           Account account,
                           Bundle extras) {
            super(name);

            mSyncContext = syncContext;
            mAuthority = authority;
            mAccount = account;
            mExtras = extras;
        }

        @Override
        public void run() {

            // Background priority keeps the sync from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            SyncResult syncResult = new SyncResult();

            try {
                // A cancel that came before the thread ran skips the sync entirely; the finally
                // block still runs.
                if (isCancelled()) {
                    return;
                }

                startSyncOnCurrentThread(mAuthority, mAccount, mExtras, syncResult);

            } finally {
                // A cancelled sync does not report onFinished.
                if (!isCancelled()) {
                    //wenn es nicht abgebrochen wurde, melde, dass der Dienst nun beendet ist
                    mSyncContext.onFinished(syncResult);
                }

                synchronized (mSyncThreadLock) {
                    if (mSyncThread == this) {
                        mSyncThread = null;
                    }
                }
            }
        }

        private boolean isCancelled() {
            return Thread.currentThread().isInterrupted();
        }
    }
}
