package com.sellatix.mobile.data;

import java.io.Serializable;

/**
 * Connection settings and server messages. The class is Serializable, so every field must stay
 * serializable.
 */
public class MobileAppConnectModel implements Serializable
{
	/**
	 * Changing this value makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -1927819938814887034L;

	// definiert, auf welcher Basis Zugriff auf DaDy erfolgen soll
	private String urlRead;
	private String urlWrite;
	
	// Meldungsfeld (ueber Server gesteuert)
	private String message;
	
	// aktuelle Version der Schnittstelle
	private String version;
	
	// Meldungsfeld fuer neu verfuegbare Apps
	private String newAppMessage;
	
	// Flag, ob Login erlaubt ist
	private boolean loginAllowed;
	// Meldefeld, falls Login nicht erlaubt wird
	private String loginNotAllowedMsg;
	
	// Hilfsfeld, welches den Zeitpunkt des Status zwischenspeichert
	private String time;
	
	// Feld wird befuellt mit dem vom Server gesendeten Verbindungs-Timeout
	private int connectionTimeout;
	
	
	// Konstruktor zum Aufbau des Modells
	public MobileAppConnectModel(String pUrlRead, String pUrlWrite, String pMessage, String pVersion,
			String pNewAppMessage, String pLoginAllowed, String pLoginNotAllowed, String pTime, int pConnTimeout)
	{
		// initialisiere Attribute
		setUrlRead(pUrlRead);
		setUrlWrite(pUrlWrite);
		setMessage(pMessage);
		setVersion(pVersion);
		setNewAppMessage(pNewAppMessage);
		setLoginAllowed(pLoginAllowed);
		setLoginNotAllowedMsg(pLoginNotAllowed);
		setTime(pTime);
		setConnectionTimeout(pConnTimeout);
	}
	
	
	// Konstruktor ohne Belegung
	public MobileAppConnectModel()
	{		
	}
	
	
	public String getUrlRead()
	{
		return urlRead;
	}
	
	
	public void setUrlRead(String urlRead)
	{
		this.urlRead = urlRead;
	}
	
	
	public String getUrlWrite()
	{
		return urlWrite;
	}
	
	
	public void setUrlWrite(String urlWrite)
	{
		this.urlWrite = urlWrite;
	}
	
	
	public String getMessage()
	{
		return message;
	}
	
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	
	public String getVersion()
	{
		return version;
	}


	public void setVersion(String version)
	{
		this.version = version;
	}


	public String getNewAppMessage()
	{
		return newAppMessage;
	}


	public void setNewAppMessage(String newAppMessage)
	{		
		this.newAppMessage = newAppMessage;
	}


	public boolean isLoginAllowed()
	{
		return loginAllowed;
	}


	public void setLoginAllowed(boolean loginAllowed)
	{
		this.loginAllowed = loginAllowed;
	}


	/**
	 * The comparison is exact and case-sensitive, so "T", "true" or "1" all give false. A null
	 * argument throws NullPointerException, and so does the constructor, which calls this
	 * overload.
	 */
	public void setLoginAllowed(String loginAllowed)
	{
		// Nur der Wert "t" erlaubt den Login, jeder andere Wert verbietet ihn
		if (loginAllowed.equals("t"))
			this.loginAllowed = true;
		else
			this.loginAllowed = false;
	}


	public String getLoginNotAllowedMsg()
	{
		return loginNotAllowedMsg;
	}


	public void setLoginNotAllowedMsg(String loginNotAllowedMsg)
	{
		this.loginNotAllowedMsg = loginNotAllowedMsg;
	}


	public String getTime()
	{
		return time;
	}


	public void setTime(String time)
	{
		this.time = time;
	}
	
	
	// Methode prueft, ob das Modell eine Neue-App-Meldung enthaelt
	// Rueckgabewert ist true, falls ja
	public boolean showNewAppMessage()
	{
		// A null message and an empty message both count as no message.
		return (newAppMessage != null) && (!newAppMessage.isEmpty());
	}
	
	
	// Methode prueft, ob das Modell eine Nachricht vom Server enthaelt
	// Rueckgabewert ist true, falls ja
	public boolean showMessage()
	{
		return message != null && !message.isEmpty();
	}


	public int getConnectionTimeout()
	{
		return connectionTimeout;
	}


	/**
	 * Takes a long but stores an int, so values outside int range wrap on the cast; for example,
	 * 4294967296 becomes 0.
	 */
	public void setConnectionTimeout(long connectionTimeout)
	{
		this.connectionTimeout = (int)connectionTimeout;
	}	
}
