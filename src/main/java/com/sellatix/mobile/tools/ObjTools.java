package com.sellatix.mobile.tools;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.Nullable;

import java.util.Objects;

public class ObjTools {
	
	/**
	 * Vergleicht obj1 und obj2 und ist abwärtskompatibel
	 * @param obj1
	 * @param obj2
	 * @return true falls obj1.equals(obj2), sonst false
	 */
	public static boolean equals(@Nullable Object obj1, @Nullable Object obj2) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return equalsNew(obj1, obj2);
		} else {
			return (obj1 == null) ? (obj2 == null) : (obj1.equals(obj2));
		}
	}
	
	
	/**
	 * Wrapper für Objects.equals(), welches erst mit der Version
	 * KITKAT und später zur Verfügung steht.
	 * @param obj1
	 * @param obj2
	 * @return true falls beide Objekte gleich sind
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean equalsNew(Object obj1, Object obj2) {
		return Objects.equals(obj1, obj2);
	}
	
	/**
	 * Liefert nur true zurück, wenn der String leer oder null ist
	 * @param nullString
	 * @return true, falls leer oder null
	 */
	public static boolean emptyOrNull(String nullString) {
		if ((nullString == null) || equals("", nullString)) {
			return true;
		} else {
			return false;
		}
	}
}
