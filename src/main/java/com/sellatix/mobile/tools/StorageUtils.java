/*
 * Compares the free space on the database's volume with a minimum derived from the database size,
 * and stores the outcome in the settings as a storage warning.
 */
package com.sellatix.mobile.tools;

import android.content.Context;

import com.sellatix.mobile.exceptions.CouldNotCalculateException;
import com.sellatix.mobile.storage.SettingsDataSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageUtils {
	private static final long DEFAULT_MIN_SPACE = 50;
	private static final long DEFAULT_ADDITIONAL_FREE_SPACE = 10;
	private static final long SIZE_KB = 1024;
	private static final long SIZE_MB = SIZE_KB * 1024;
	
	public static long getAvailableSpaceInMb(Context context) throws CouldNotCalculateException {
		try {
			// Integer division into whole megabytes truncates, so 52,428,799 usable bytes count as
			// 49 MB.
			return getDbFile(context).getUsableSpace() / SIZE_MB;
			
		} catch (FileNotFoundException e) {
			throw new CouldNotCalculateException("Could not calculate available space in mb");
		}
	}

	private static long getMinAvailableSpace(Context context) throws CouldNotCalculateException {
		try {
			// Fetch db size -> add 10 mb needed extra space for sync
			long size = getDbFile(context).length();
			long sizeMB = size / SIZE_MB;
			
			// The minimum is 50 MB until the database reaches 50 MB, then it is the database size
			// plus 10: a 20 MB database needs 50, and a 120 MB database needs 130.
			return (sizeMB >= DEFAULT_MIN_SPACE) ? 
					sizeMB + DEFAULT_ADDITIONAL_FREE_SPACE : DEFAULT_MIN_SPACE;
		
		} catch (FileNotFoundException e) {
			throw new CouldNotCalculateException("Could not calculate min available space");
		}
	}

	private static File getDbFile(Context context) throws FileNotFoundException {
		File file = context.getDatabasePath("sellatix_android.db");
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		
		return file;
	}
	
	public static void checkAvailableSpace(Context context) {
		boolean bTooLess = false;
		
		try {
			// A missing database file makes either calculation throw, which leaves bTooLess false,
			// so false is stored.
			if (StorageUtils.getAvailableSpaceInMb(context) < StorageUtils.getMinAvailableSpace(context)) {
				bTooLess = true;
			} else {
				bTooLess = false;
			}
		} catch (CouldNotCalculateException e) {
			// if storage cannot be calculated -> tooLess = false
		}
		
		SettingsDataSource settings = new SettingsDataSource(context);
		settings.storeStorageWarning(bTooLess);
	}
	
}
