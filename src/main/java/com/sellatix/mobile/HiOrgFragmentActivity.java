/*
 * Base activity that, while it lives, installs a process-wide default uncaught-exception handler
 * which starts MainActivity, logs the exception and ends the process with exit status 2. onDestroy
 * puts back the handler that was in place before onCreate.
 */
package com.sellatix.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public abstract class HiOrgFragmentActivity extends FragmentActivity  {

    private final static String LOG_TAG = HiOrgFragmentActivity.class.getName();

    private Thread.UncaughtExceptionHandler mPreviousHandler;
    private Thread.UncaughtExceptionHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup handler for uncaught exceptions.
		mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
		final HiOrgFragmentActivity activity = this;
		mHandler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.i(LOG_TAG, "##### Called me first! #####");
				Intent intent = new Intent(activity, MainActivity.class);
				startActivity(intent);
				Log.e(LOG_TAG, "uncaught exception", ex);
				System.exit(2);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(mHandler);
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps a handler installed later, for example by another activity's
		// onCreate, from being overwritten with this activity's older previous handler.
		if (Thread.getDefaultUncaughtExceptionHandler() == mHandler) {
			Thread.setDefaultUncaughtExceptionHandler(mPreviousHandler);
		}
		mHandler = null;
		mPreviousHandler = null;
		super.onDestroy();
	}
}
