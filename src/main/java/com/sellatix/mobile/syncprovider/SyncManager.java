/*
 * Coordinates a Mitglieder sync and an Einsatz sync, each run by its own adapter and tracked by
 * its own ISyncContext, and merges their SyncResults into one shared result. A context broadcasts
 * a status change when its run starts and when it ends, and on finishing folds the run's result
 * into mSyncResult before clearing its running flag. Callers start one or both syncs, then wait
 * with waitForSyncThreads or poll isSyncFinished, and then read getSyncResult; reset drops the
 * merged result before a new round.
 */
package com.sellatix.mobile.syncprovider;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.sellatix.mobile.R;

public class SyncManager {
	
	
	
	private Context mContext;
	
	/**
	 * Each context's number is sent as the sync type in its broadcasts, with state 0 on start and
	 * 1 on finish, so receivers can tell the two syncs apart.
	 */
	private ISyncContext mMitgliederSyncContext = new ISyncContext(2);
	private ISyncContext mEinsatzSyncContext = new ISyncContext(1);
	
	private MitgliederSyncAdapter mMitgliederSyncAdapter = null;
	private static final Object mMitgliederSyncAdapterLock = new Object();
	
	private EinsatzSyncAdapter mEinsatzSyncAdapter = null;
	private static final Object mEinsatzSyncAdapterLock = new Object();
	
	
	/**
	 * Collects the results of every finished run until reset() replaces it; getSyncResult returns
	 * this same object.
	 */
	private SyncResult mSyncResult = new SyncResult();

	
	public SyncManager(Context pContext) {
		mContext = pContext;
		this.reset();
		
		// Mitgliederadapter instanziieren
		synchronized (mMitgliederSyncAdapterLock) {
			mMitgliederSyncAdapter = new MitgliederSyncAdapter(mContext);
		}
		
		// Einsatzadapter instanziieren
		synchronized (mEinsatzSyncAdapterLock) {
			mEinsatzSyncAdapter = new EinsatzSyncAdapter(mContext);
		}
	}
	
	
	public void reset() {
		// früheres Ergebnis entfernen
		mSyncResult = new SyncResult();
	}

	
	public void startMitgliederSync(Account account, Bundle extras) {
		mMitgliederSyncAdapter.startSync(mMitgliederSyncContext, mContext.getString(R.string.contentAuthorityContacts), account, extras);
	}
	
	/**
	 * Runs the adapter synchronously and drives the context here: onStarted before the call,
	 * onFinished with the returned result after it, so the merge is done by the time this returns.
	 */
	public void startMitgliederSyncOnMainThread(Account account, Bundle extras) {
		mMitgliederSyncContext.onStarted();
		SyncResult result = mMitgliederSyncAdapter.startSyncOnMainThread(mContext.getString(R.string.contentAuthorityContacts), account, extras);
		mMitgliederSyncContext.onFinished(result);
	}

	
	public void startEinsatzSync(Account account, Bundle extras) {
		mEinsatzSyncAdapter.startSync(mEinsatzSyncContext, mContext.getString(R.string.contentAuthorityEinsatz), account, extras);
	}

	public void startEinsatzSyncOnMainThread(Account account, Bundle extras) {
		mEinsatzSyncContext.onStarted();
		SyncResult result = mEinsatzSyncAdapter.startSyncOnMainThread(mContext.getString(R.string.contentAuthorityEinsatz), account, extras);
		mEinsatzSyncContext.onFinished(result);
	}
	

	
	
	/**
	 * Merges three fields only: databaseError is OR-ed, delayUntil keeps the larger value (30 and
	 * 120 give 120), and numAuthExceptions is summed; a null joinResult throws.
	 */
	public void joinSyncResult(SyncResult joinResult) {
		// databaseError joinen
		if (joinResult.databaseError) {
			mSyncResult.databaseError = true;
		}

		
		mSyncResult.delayUntil = Math.max(mSyncResult.delayUntil, joinResult.delayUntil);
		
		// numAuthExceptions joinen
		mSyncResult.stats.numAuthExceptions += joinResult.stats.numAuthExceptions;
	}
	
	
	public boolean isSyncFinished() {
		return (!mEinsatzSyncContext.syncRunning) && (!mMitgliederSyncContext.syncRunning);
	}
	
	public SyncResult getSyncResult() {
		if (!isSyncFinished()) {
			throw new IllegalStateException("Vorbedingung nicht eingehalten: Alle Syncs müssen vor dem Aufruf beendet sein.");
		}
		return mSyncResult;
	}
	
	
	
	/**
	 * Wartet auf das Ende der Sync-Threads
	 */
	public void waitForSyncThreads() {
		mMitgliederSyncAdapter.waitForSyncThread();
		mEinsatzSyncAdapter.waitForSyncThread();
	}
	
	
	private void sendBroadcast(int state, int syncType) {
		// Broadcasten, dass sich der Sync-Status geändert hat
		Intent intent = new Intent("com.sellatix.mobile.ACTION_SYNC_STATUS_CHANGED");
		intent.putExtra("com.sellatix.mobile.KEY_SYNC_STATUS", state);
		intent.putExtra("com.sellatix.mobile.KEY_SYNC_TYPE", syncType);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Eine Klasse, welche zur Verwaltung des Sync-Status benutzt wird
	 */
	private class ISyncContext implements HiOrgSyncContext {
		private int syncType;
		private boolean syncRunning = false;
		
		public ISyncContext(int pSyncType) {
			syncType = pSyncType;
		}
		
		@Override
		public void onStarted() {
			// Start broadcasten
			sendBroadcast(0, syncType);
			syncRunning = true;
		}
		
		@Override
		public void onFinished(SyncResult result) {
			// fertig
			sendBroadcast(1, syncType);
			
			// SyncResult joinen
			joinSyncResult(result);
			// Cleared after the merge, so isSyncFinished and getSyncResult never see a finished
			// run whose result is still missing.
			syncRunning = false;
		}
	}

}
