package com.sellatix.mobile.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class AndroidTools {
	
	/**
	 * Liefert den Application-Context zum übergebenen Context.
	 * Falls kein Application-Context geliefert wird, wird der übergebene Context zurückgegeben.
	 * @param pParent the original context from which we want to extract the application context
	 * @return der Application-Context, pParent oder null, falls pParent null ist
	 */
	public static Context getApplicationContext(Context pParent) {
		if (pParent == null) {
			return null;
		} else {
			Context applicationContext = pParent.getApplicationContext();
			
			if (applicationContext == null) {
				return pParent;
			} else {
				return applicationContext;
			}
		}
	}
	
	
	
	
	public static boolean isIntentAvailable(Context context, Intent intent) {
	    final PackageManager packageManager = context.getPackageManager();
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
	    		PackageManager.MATCH_DEFAULT_ONLY);
	    if (list.size() > 0) {
	        return true;
	    }
	    return false;
	}

	

}
