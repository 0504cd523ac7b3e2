/*
 * Holds the session name and id from login plus account settings and lookup lists filled in
 * afterwards through setters. Some booleans have a companion "ValueSet" flag so callers can tell a
 * setting never received from one set to false. Integer settings start at sentinel values for the
 * same reason. The lists stay null until set, except qualiListen, which starts empty and grows
 * through addQualiListe.
 */
package com.sellatix.mobile.data;

import com.sellatix.mobile.tools.ErrorHelpers;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class LoginModel implements Serializable {

    private static final long serialVersionUID = -3618248571057220468L;

    /**
     * Sentinel meaning "not supplied", used as the starting value of permZahl and group.
     */
    public static int INVALID_INTEGER_VALUE = -111;
    /**
     * Sentinel starting value of einsatzMonateMax, meaning no limit was received.
     */
    public static int INVALID_EINSATZ_MONATE_MAX = -1;

	public LoginModel(String session_name, String session_id) {
		setSessionName(session_name);
		setSession_id(session_id);
	}

    private String session_name;

    public String getSessionName() {
        return this.session_name;
    }

    private void setSessionName(String session_name) {
        this.session_name = session_name;
    }

    private String session_id;

    public String getSession_id() {
        return this.session_id;
    }

    private void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    /**
     * Set to true only by setShowNoTimeButton, since the primitive showNoTimeButton alone cannot
     * show whether a value arrived.
     */
    private boolean isShowNoTimeButtonValueSet = false;
    public boolean isShowNoTimeButtonValueSet() { return this.isShowNoTimeButtonValueSet; }

    private boolean showNoTimeButton;

    public boolean isShowNoTimeButton() { return this.showNoTimeButton; }

    public void setShowNoTimeButton(boolean showNoTimeButton) {
        this.isShowNoTimeButtonValueSet = true;
        this.showNoTimeButton = showNoTimeButton;
    }

    private String my_name = null;

    public String getMy_name() {
        return this.my_name;
    }

    public void setMy_name(String my_name) {
        this.my_name = my_name;
    }

    private String user_id = null;

    public String getUser_id() {
        return this.user_id;
    }

    public void setUser_id(String user_id) {
        if(user_id == null){
            // A null id is reported through ErrorHelpers but still stored, so getUser_id can
            // return null afterwards.
            ErrorHelpers.sendAcraIllegalStateReport("LoginModel: Try to set invalid user id: <null>");
        }
        this.user_id = user_id;
    }

    private String server = null;

    public String getServer() {
        return this.server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    private String bezeichnung = null;

    public String getBezeichnung() {
        return this.bezeichnung;
    }

    public void setBezeichnung(String organisation) {
        this.bezeichnung = organisation;
    }

    private String bezSanis = null;

    public String getBezSanis() {
        return this.bezSanis;
    }

    public void setBezSanis(String organisationSanis) {
        this.bezSanis = organisationSanis;
    }

    private String iCalURL = null;

    public void setIcalURL(String iCalURL){
        this.iCalURL = iCalURL;
    }

    public String getiCalURL(){
        return iCalURL;
    }

    private boolean readonlymodus = false;

    public void setReadonlymodus(boolean readonlymodus) {
        this.readonlymodus = readonlymodus;
    }

    public boolean getReadonlymodus() {
        return readonlymodus;
    }

    /**
     * Records whether setPro was called, because pro stays false both when unset and when set
     * false.
     */
    private boolean isProValueSet = false;

    private boolean pro;

    public boolean isPro() { return this.pro; }

    public boolean isProValueSet() { return this.isProValueSet; }

    public void setPro(boolean pro) {
        this.isProValueSet = true;
        this.pro = pro;
    }

    private int permZahl = LoginModel.INVALID_INTEGER_VALUE;

    public int getPermZahl() {
        return this.permZahl;
    }

    public void setPermZahl(long permissions) {
        // Keeps only the low 32 bits of the long, so 4294967297 becomes 1.
        this.permZahl = (int) permissions;
	}

    private int group = LoginModel.INVALID_INTEGER_VALUE;

    public int getGroup() { return this.group; }

    public void setGroup(int group) {
        this.group = group;
    }

    private String grundeinstellungenHash = null;

    public String getGrundeinstellungenHash() {
        return this.grundeinstellungenHash;
    }

    public void setGrundeinstellungenHash(String grundeinstellungenHash) {
        this.grundeinstellungenHash = grundeinstellungenHash;
    }

    private List<MapModel> grpList = null;

    public List<MapModel> getGrpList() {
        return this.grpList;
    }

    public void setGrpList(List<MapModel> grpList) {
        this.grpList = grpList;
    }

    private List<MapModel> katList = null;
    public List<MapModel> getKatList() {
        return this.katList;
    }

    public void setKatList(List<MapModel> katList) {
        this.katList = katList;
    }


    /**
     * Starts as an empty list instead of null. The getter returns this same list, so changes
     * through it alter the model's state.
     */
    private List<QualifikationListe> qualiListen = new LinkedList<>();

    public void addQualiListe(QualifikationListe liste) {
        this.qualiListen.add(liste);
    }

    public List<QualifikationListe> getQualiListen() {
        return qualiListen;
    }

    private List<Fahrerlaubnis> fhrerlList = null;

    public List<Fahrerlaubnis> getfhrerlList() { return this.fhrerlList; }

    public void setFhrerlList(List<Fahrerlaubnis> fhrerlList) {
        this.fhrerlList = fhrerlList;
    }

    private List<Ausbildung> ausbList = null;

    public List<Ausbildung> getAusbList() { return this.ausbList; }

    public void setAusbList(List<Ausbildung> ausbList) {
        this.ausbList = ausbList;
    }

    /**
     * Flips to true in setShowExternList, separating an explicit false from a value never
     * received.
     */
    private boolean isShowExtListValueSet = false;

    public boolean isShowExtListValueSet() { return this.isShowExtListValueSet; }

    private boolean showExternList;

    public boolean isShowExternList() { return this.showExternList; }

    public void setShowExternList(boolean showExternList) {
        this.isShowExtListValueSet = true;
        this.showExternList = showExternList;
    }

    private int einsatzMonateMax = LoginModel.INVALID_EINSATZ_MONATE_MAX;

    public void setEinsatzMonateMax(int einsatzMonateMax){
        this.einsatzMonateMax = einsatzMonateMax;
    }

    public int getEinsatzMonateMax(){
        return this.einsatzMonateMax;
    }

    private BenennungMitarbeiter benennungMitarbeiter;

    public BenennungMitarbeiter getBenennungMitarbeiter() {
        return benennungMitarbeiter;
    }

    public void setBenennungMitarbeiter(BenennungMitarbeiter benennungMitarbeiter) {
        this.benennungMitarbeiter = benennungMitarbeiter;
    }
}
