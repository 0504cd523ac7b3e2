/*
 * Holds the server's answer to a recipient query: counts for all recipients and for each status
 * category, a ServerStatus, and the list of recipients. The constructor goes through the setters,
 * turning the status text into a ServerStatus with ServerStatus.create. The String setter
 * overloads parse with Integer.parseInt and widen the result to long, so text outside the int
 * range or not a number throws NumberFormatException. For example, "3000000000" fails even though
 * the field could hold it.
 */
package com.sellatix.mobile.data;

import java.io.Serializable;
import java.util.List;

public class RecipientListModel implements Serializable
{
	private static final long serialVersionUID = -8766145579282421895L;
	
	/** Anzahl Elemente insgesamt */
	private long anzAlle;
	/** Anzahl Empfaenger mit Status OK **/
	private long anzOk;

	/** Anzahl Empfaenger mit Status nicht OK **/
	private long anzNOK;
	/** Anzahl Empfaenger, die fuer den Anlass blockiert sind **/
	private long anzBlockAnlass;
	/** Anzahl Empfaenger mit Fehler **/
	private long anzFehler;
	/** Anzahl Empfaenger, welche keine Adresse haben **/	
	private long anzKeineAdresse;
	private ServerStatus status;

	/** Liste mit Empfaengern **/
	private List<RecipientModel> recipientList;
	
	// Konstruktor zum Aufbau des Modells
	public RecipientListModel(long pAnzAlle, long pAnzOk, long pAnzNOk, long pAnzBlockAnlass, long pAnzFehler,
			long pAnzKeineAddr, String pStatus, List<RecipientModel> pRecipientList)
	{		
		// initialisiere Attribute
		setAnzAlle(pAnzAlle);
		setAnzOk(pAnzOk);
		setAnzNOk(pAnzNOk);
		setAnzBlockAnlass(pAnzBlockAnlass);
		setAnzFehler(pAnzFehler);
		setAnzKeineAdresse(pAnzKeineAddr);

		// Uses the String overload, so the raw status text from the constructor is converted by
		// ServerStatus.create.
		setStatus(pStatus);
		// The given list is stored as it is, so later changes the caller makes to it show up in
		// this model.
		this.recipientList = pRecipientList;
	}

	
	public long getAnzAlle()
	{
		return anzAlle;
	}

	
	public void setAnzAlle(long anzAlle)
	{
		this.anzAlle = anzAlle;
	}
	
	
	/**
	 * Integer.parseInt limits the value: "12" gives 12, and an empty string, null or "3000000000"
	 * throws NumberFormatException. The other String setters behave the same way.
	 */
	public void setAnzAlle(String anzAlle)
	{
		this.setAnzAlle(Integer.parseInt(anzAlle));
	}


	public long getAnzOk()
	{
		return anzOk;
	}


	public void setAnzOk(long anzOk)
	{
		this.anzOk = anzOk;
	}
	
	
	public void setAnzOk(String anzOk)
	{
		this.setAnzOk(Integer.parseInt(anzOk));
	}	


	public long getAnzNOk()
	{
		return anzNOK;
	}


	public void setAnzNOk(long anzNOk)
	{
		this.anzNOK = anzNOk;
	}
	
	
	public void setAnzNOk(String anzNOk)
	{
		this.setAnzNOk(Integer.parseInt(anzNOk));
	}	


	public long getAnzBlockAnlass()
	{
		return anzBlockAnlass;
	}


	public void setAnzBlockAnlass(long anzBlockAnlass)
	{
		this.anzBlockAnlass = anzBlockAnlass;
	}
	
	
	public void setAnzBlockAnlass(String anzBlockAnlass)
	{
		this.setAnzBlockAnlass(Integer.parseInt(anzBlockAnlass));
	}	


	public long getAnzFehler()
	{
		return anzFehler;
	}


	public void setAnzFehler(long anzFehler)
	{
		this.anzFehler = anzFehler;
	}
	
	
	public void setAnzFehler(String anzFehler)
	{
		this.setAnzFehler(Integer.parseInt(anzFehler));
	}	


	public long getAnzKeineAdresse()
	{
		return anzKeineAdresse;
	}


	public void setAnzKeineAdresse(long anzKeineAdresse)
	{
		this.anzKeineAdresse = anzKeineAdresse;
	}
	
	
	public void setAnzKeineAdresse(String anzKeineAdresse)
	{
		this.setAnzKeineAdresse(Integer.parseInt(anzKeineAdresse));
	}
	
	
	public ServerStatus getStatus()
	{
		return status;
	}


	public void setStatus(ServerStatus status)
	{
		this.status = status;
	}
	
	
	public void setStatus(String status)
	{
		this.status = ServerStatus.create(status);
	}	


	public List<RecipientModel> getRecipientList()
	{
		return recipientList;
	}


	public void setRecipientList(List<RecipientModel> recipientList)
	{
		this.recipientList = recipientList;
	}
	
}
