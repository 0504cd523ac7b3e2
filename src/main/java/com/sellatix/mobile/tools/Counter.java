/*
 * Measures elapsed wall-clock milliseconds between start() and stop(); calling start() while the
 * counter is running throws.
 */
package com.sellatix.mobile.tools;

public class Counter {
	private long mStartTimestamp = 0;
	private long mStopTimestamp = 0;
	private boolean mRunning = false;
	
	public void start() {
		if (mRunning) {
			throw new IllegalStateException("Counter läuft bereits!");
		}
		
		mStartTimestamp = System.currentTimeMillis();
		mRunning = true;
	}
	
	/**
	 * Stoppt den Counter
	 * @return die gemessene Dauer
	 */
	public long stop() {
		mStopTimestamp = System.currentTimeMillis();
		mRunning = false;
		return getDuration();
	}
	
	public long getDuration() {
		// While running this is the time so far; after stop it is fixed. For example, a start at
		// 1000 and a stop at 2000 give 1000.
		long nowTimestamp = (mRunning) ? System.currentTimeMillis() : mStopTimestamp;
		return nowTimestamp - mStartTimestamp;
	}
}
