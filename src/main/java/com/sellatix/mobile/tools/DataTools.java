package com.sellatix.mobile.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;

import com.sellatix.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataTools {

	public static SimpleDateFormat DB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.GERMAN);

	
	/**
	 * Erzeugt einen Text zum Timestamp
	 * @param timestamp
	 * @return z.b. "vor 1 Stunde"
	 */
	public static String getApproximalTimeString(Context context, long timestamp) {
		String timestring = "";

		// keine timestampbasierte Ausgabe, wenn kein Context oder Zeit mitgegeben wurde
		if ((context == null)) {
			return timestring;
		} else if (timestamp == 0) {
			timestring = context.getString(R.string.datenstand_no_infos);
			return timestring;
		}

		// Wie viel Zeit ist zwischen dem aktuellen Zeitraum und dem mitgegebenen Zeitraum?
		long today = System.currentTimeMillis();
		long timediff = today - timestamp;

		// Zeiten in Millisekunden
		if (timediff < DateUtils.MINUTE_IN_MILLIS) {
			// wenn das letzte Update weniger als eine Minute her ist
			timestring = context.getString(R.string.datenstand_aktuell);
		} else if (timediff < (3 * DateUtils.MINUTE_IN_MILLIS)) {
			// wenn das letzte Update weniger als drei Minuten her ist
			timestring = context.getString(R.string.datenstand_min);
		} else if (timediff < 11 * DateUtils.MINUTE_IN_MILLIS) {
			// wenn das letzte Update zwischen 3 und 11 Minuten her ist
			timestring = context.getString(R.string.datenstand_5min);
		} else if (timediff < 23 * DateUtils.MINUTE_IN_MILLIS) {
			// wenn das letzte Update zwischen 11 und 23 Minuten her ist
			timestring = context.getString(R.string.datenstand_15min);
		} else if (timediff < 45 * DateUtils.MINUTE_IN_MILLIS) {
			// wenn das letzte Update zwischen 23 und 45 Minuten her ist
			timestring = context.getString(R.string.datenstand_30min);
		} else if (timediff < 2 * DateUtils.HOUR_IN_MILLIS){
			// wenn das letzte Update zwischen 45 Minuten und zwei Stunden her ist
			timestring = context.getString(R.string.datenstand_1std);
		} else if (timediff < 6 * DateUtils.HOUR_IN_MILLIS) {
			// wenn das letzte Update maximal sechs Stunden her ist
			timestring = context.getString(R.string.datenstand_some_hours);
		} else if (timediff < 12 * DateUtils.HOUR_IN_MILLIS) {
			// wenn das letzte Update maximal zwölf Stunden her ist
			timestring = context.getString(R.string.datenstand_half_day);
		} else if (timediff < 36 * DateUtils.HOUR_IN_MILLIS) {
			// wenn das letzte Update höchstens 1.5 Tage her ist
			timestring = context.getString(R.string.datenstand_day);
		} else if (timediff < 6 * DateUtils.DAY_IN_MILLIS) {
			// wenn das letzte Update höchstens 6 Tage her ist
			timestring = context.getString(R.string.datenstand_some_days);
		} else if (timediff < 9 * DateUtils.DAY_IN_MILLIS) {
			// wenn das letzte Update noch nicht 9 Tage her ist
			timestring = context.getString(R.string.datenstand_week);
		} else {
			// wenn das letzte Update mehr als 9 Tage her ist
			timestring = context.getString(R.string.datenstand_old);
		}
		
		return timestring;
	}
	
	/**
	 * Baut den Anzeigename eines Eintrags nach Nachname, Vorname zusammen
	 * @param pName
	 * @param pVorname
	 * @return Nachname, Vorname
	 */
	public static String formatDisplayName(String pName, String pVorname) {
		// leere Keys abfangen
		if (pName == null) {
			pName = "";
		}
		if (pVorname == null) {
			pVorname = "";
		}
		
		StringBuilder strbld = new StringBuilder(pName);
		// Prüfen, ob Vorname oder Name leer sind -> dann soll kein ", " getrennt werden
		if (!pName.isEmpty() && !pVorname.isEmpty()) {
			strbld.append(", ");
		}
		strbld.append(pVorname);
		
		return strbld.toString();
	}
	
	/**
	 * Holt farblich gekennzeichnet searchPattern in pText hervor
	 * @param pText
	 * @param pSearchPattern
	 * @return formatierter Text
	 */
	public static Spannable highlightSearchPattern(String pText, String pSearchPattern, Context pContext) {
		Spannable textSpan = Spannable.Factory.getInstance().newSpannable(pText);
		String searchForPattern = pSearchPattern;
		int i = pText.toLowerCase().indexOf(searchForPattern.toLowerCase());
		int patLength = searchForPattern.length();
		int textLength = pText.length();
		int end = Math.min(textLength, (i + patLength));
		
		if ((i != -1) && !searchForPattern.isEmpty()) {
			BackgroundColorSpan bgColor = new BackgroundColorSpan(pContext.getResources().getColor(R.color.highlight_color));
			textSpan.setSpan(bgColor, i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return textSpan;
	}
	
	/**
	 * Verbindet die Strings strA und strB mit dem Verbinder verb
	 */
	public static String concat(String strA, String strB, String verb) {
		String newStrA = null2empty(strA);
		String newStrB = null2empty(strB);
		String newVerb = null2empty(verb);
		
		StringBuilder strBld = new StringBuilder(newStrA);
		
		if (!newStrA.isEmpty() && !newStrB.isEmpty()) {
			strBld.append(newVerb);
		}
		
		strBld.append(newStrB);
		
		return strBld.toString();
	}
	
	/**
	 * Verbindet die Strings anhand des Verbinders verb
	 * @param verb
	 * @param strs
	 */
	public static String concatAll(String verb, String... strs) {
		String newVerb = null2empty(verb);
		StringBuilder strBld = new StringBuilder();
		// um zu verhindern, dass am Anfang noch ein unnötiges verb angehängt wird
		// -> wir merken uns, ob schon ein Objekt angehängt wurde
		boolean bFirstItem = true;
		
		for(String str : strs) {
			// nur anfügen, sofern kein leerer String
			Log.d("DataTools", "String: " + str);
			if (str != null && !str.isEmpty()) {
				if (!bFirstItem) {
					strBld.append(newVerb);
				} else {
					bFirstItem = false;
				}
				strBld.append(str);
			}
		}
		
		return strBld.toString();
	}

	/**
	 * Wandelt einen NULL-String in das leere Äquivalent um "" um.
	 * Wenn es sich nicht um null handelt wird der String unverändert zurückgeliefert.
	 * @param str der String
	 * @return der veränderte String
	 */
	public static String null2empty(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}
}
