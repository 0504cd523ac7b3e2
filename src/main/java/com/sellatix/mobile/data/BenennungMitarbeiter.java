/*
 * Holds six grammatical forms of the word used for members: singular, plural, two genitive forms
 * and two dative forms. They can be built from the defaults, or read from and written to a JSON
 * object with the keys ein, mehr, gen1, gen2, dat1 and dat2. fromJsonString and toJsonString use
 * the same keys, so a written object can be read back.
 */
package com.sellatix.mobile.data;

import java.io.Serializable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class BenennungMitarbeiter implements Serializable {
	private String singular;
	private String plural;
	private String genitiv1;
	private String genitiv2;
	private String dativ1;
	private String dativ2;

	public static BenennungMitarbeiter getDefault() {
		BenennungMitarbeiter benennungMitarbeiter = new BenennungMitarbeiter();
		benennungMitarbeiter.singular = "Mitglied";
		benennungMitarbeiter.plural = "Mitglieder";
		benennungMitarbeiter.genitiv1 = "Mitgliedes";
		benennungMitarbeiter.genitiv2 = "Mitglieder";
		benennungMitarbeiter.dativ1 = "Mitglied";
		benennungMitarbeiter.dativ2 = "Mitgliedern";
		return benennungMitarbeiter;
	}

	public static BenennungMitarbeiter fromJsonString(String jsonString) throws ParseException {
		JSONParser parser = new JSONParser();
		Object jsonObj = parser.parse(jsonString);

		// Valid JSON that is not an object, such as an array or a plain string, is rejected with a
		// ParseException at position 0.
		if (!(jsonObj instanceof JSONObject)) {
			throw new ParseException(0);
		}
		JSONObject obj = (JSONObject) jsonObj;
		BenennungMitarbeiter res = new BenennungMitarbeiter();
		// A missing key leaves that form null; nothing falls back to the getDefault values.
		res.setSingular(getFromJsonObj(obj, "ein"));
		res.setPlural(getFromJsonObj(obj, "mehr"));
		res.setGenitiv1(getFromJsonObj(obj, "gen1"));
		res.setGenitiv2(getFromJsonObj(obj, "gen2"));
		res.setDativ1(getFromJsonObj(obj, "dat1"));
		res.setDativ2(getFromJsonObj(obj, "dat2"));

		return res;
	}

	private static String getFromJsonObj(JSONObject obj, String key) {
		// A present value is cast to String, so a JSON number or boolean under one of these keys
		// throws ClassCastException.
		if (obj.containsKey(key) && obj.get(key) != null) {
			return (String) obj.get(key);
		} else
			return null;
	}

	public String getSingular() {
		return singular;
	}

	public void setSingular(String singular) {
		this.singular = singular;
	}

	public String getPlural() {
		return plural;
	}

	public void setPlural(String plural) {
		this.plural = plural;
	}

	public String getGenitiv1() {
		return genitiv1;
	}

	public void setGenitiv1(String genitiv1) {
		this.genitiv1 = genitiv1;
	}

	public String getGenitiv2() {
		return genitiv2;
	}

	public void setGenitiv2(String genitiv2) {
		this.genitiv2 = genitiv2;
	}

	public String getDativ1() {
		return dativ1;
	}

	public void setDativ1(String dativ1) {
		this.dativ1 = dativ1;
	}

	public String getDativ2() {
		return dativ2;
	}

	public void setDativ2(String dativ2) {
		this.dativ2 = dativ2;
	}

	@SuppressWarnings("unchecked")
	public String toJsonString() {
		// Null forms are still written with their keys as JSON null, and fromJsonString reads them
		// back as null.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("ein", getSingular());
		jsonObject.put("mehr", getPlural());
		jsonObject.put("gen1", getGenitiv1());
		jsonObject.put("gen2", getGenitiv2());
		jsonObject.put("dat1", getDativ1());
		jsonObject.put("dat2", getDativ2());

		return jsonObject.toJSONString();
	}
}
