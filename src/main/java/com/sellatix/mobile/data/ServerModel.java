package com.sellatix.mobile.data;

import com.sellatix.mobile.storage.DbModel;

/**
 * Holder for the session and server data of a login. Setters store values as given, with no check
 * for null or format.
 */
public class ServerModel {

    private String session_name;

    private String session_id;

    private String server;

    private String bezeichnung;

    private boolean pro;

    private DbModel userModel;

    /**
     * @return the session_name
     */
    public String getSession_name() {
        return session_name;
    }

    /**
     * @param session_name
     *            the session_name to set
     */
    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    /**
     * @return the session_id
     */
    public String getSession_id() {
        return session_id;
    }

    /**
     * @param session_id
     *            the session_id to set
     */
    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    /**
     * @return the server
     */
    public String getServer() {
        return server;
    }

    /**
     * @param server
     *            the server to set
     */
    public void setServer(String server) {
        this.server = server;
    }

    /**
     * @return the bezeichnung
     */
    public String getBezeichnung() {
        return bezeichnung;
    }

    /**
     * @param bezeichnung
     *            the bezeichnung to set
     */
    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }

    /**
     * @return the userModel
     */
    public DbModel getUserModel() {
        return userModel;
    }

    /**
     * @param id
     *            the userModel to set
     */
    public void setUserModel(DbModel id) {
        userModel = id;
    }

    /**
     * @return the pro
     */
    public boolean isPro() {
        // No method of this class assigns pro, so it stays false unless set outside these
        // accessors.
        return pro;
    }
}
