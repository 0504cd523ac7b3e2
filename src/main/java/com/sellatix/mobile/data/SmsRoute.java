/*
 * Holds one SMS route: a type code sent to the server, a display label and a price in cents, where
 * -1 stands for no price. Routes are built directly or from JSON with the keys "type", "bez" and
 * "preis". toJsonObject writes the same keys, so a route survives the round trip through
 * SmsRouten's JSON string.
 */
package com.sellatix.mobile.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modell für eine SMS-Route.
 *
 */
public class SmsRoute implements Serializable {

    /**
     * Price at which getPreisString returns an empty string instead of "n Cent".
     */
    private static final int INVALID_PREIS = -1;
    private static final String KEY_BEZ = "bez";
    private static final String KEY_PREIS = "preis";
    private static final String KEY_TYPE = "type";
    private String type;
    private String bezeichnung;
    private int preis;

    public SmsRoute() {
        // Kein Init nötig.
    }

    public SmsRoute(final String type, final String text, final int preis) {
        super();
        this.type = type;
        this.bezeichnung = text;
        this.preis = preis;
    }

    public static SmsRoute fromJsonString(final String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        return fromJsonObject(jsonObject);
    }

    /**
     * getString and getInt throw JSONException when a key is missing, so no route is created if
     * any of the three fields is absent.
     */
    public static SmsRoute fromJsonObject(final JSONObject obj) throws JSONException {
        SmsRoute res = new SmsRoute();
        res.setType(obj.getString(KEY_TYPE));
        res.setBezeichnung(obj.getString(KEY_BEZ));
        res.setPreis(obj.getInt(KEY_PREIS));
        return res;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getBezeichnung() {
        return bezeichnung;
    }

    public void setBezeichnung(final String text) {
        this.bezeichnung = text;
    }

    public int getPreis() {
        return preis;
    }

    public String getPreisString() {
        return preis == INVALID_PREIS ? "" : preis + " Cent";
    }

    public void setPreis(final int preis) {
        this.preis = preis;
    }

    @Override
    public String toString() {
        // For example, "Standard" at 9 gives "Standard (9 Cent pro Empf.)"; at -1 the parentheses
        // hold only " pro Empf.".
        return this.bezeichnung + " (" + getPreisString() + " pro Empf.)";
    }

    public String getServerValue() {
        return this.type;
    }

    /**
     * Stellt die Route als JSON-Objekt dar.
     *
     * @throws JSONException
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_PREIS, getPreis());
        jsonObject.put(KEY_TYPE, getType());
        jsonObject.put(KEY_BEZ, getBezeichnung());
        return jsonObject;
    }

    /**
     * Returns true for every route.
     */
    public boolean chooseAbsAllowed() {
        return true;
    }
}
