package com.sellatix.mobile.tools;

import android.content.Context;
import android.util.TypedValue;

public class ResourceTools {

	/**
	 * @return der Wert (z.B. die Farbe) des Theme-Attributs attr
	 */
	public static int getResolvedAttribute(int attr, Context context) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attr, typedValue, true);
		return typedValue.data;
	}
}
