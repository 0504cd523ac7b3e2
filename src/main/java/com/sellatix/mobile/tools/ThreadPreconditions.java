/*
 * Provides checkOnMainThread, whose empty body makes every call a no-op.
 */
package com.sellatix.mobile.tools;

public class ThreadPreconditions {
	public static void checkOnMainThread() {
	}
}
