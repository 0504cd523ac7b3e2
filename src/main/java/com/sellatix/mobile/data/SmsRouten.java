/*
 * Ordered list of SMS routes that is read from and written to a JSON array of route objects, with
 * a built-in fallback list of two routes.
 */
package com.sellatix.mobile.data;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Liste der verfügbaren SMS-Routen.
 *
 */
public class SmsRouten extends LinkedList<SmsRoute> {

    public static SmsRouten fromJsonString(final String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        SmsRouten routen = new SmsRouten();

        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            // Each element is serialized and parsed again by SmsRoute; getJSONObject throws
            // JSONException if an element is not an object.
            routen.add(SmsRoute.fromJsonString(jsonObject.toString()));
        }

        return routen;
    }

    public String toJsonString() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (SmsRoute smsRoute : this) {
            jsonArray.put(smsRoute.toJsonObject());
        }
        return jsonArray.toString();
    }

    /**
     * Builds a new list on each call, in this order: prio at 14 cents, then standard at 9.
     */
    public static SmsRouten getDefaults() {
        SmsRouten routen = new SmsRouten();
        routen.add(new SmsRoute("prio", "Priorität", 14));
        routen.add(new SmsRoute("standard", "Standard", 9));
        return routen;
    }
}
