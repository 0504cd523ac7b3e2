/*
 * ORMLite-mapped qualification row in table hiorg__qual, holding a map id, a short and a long
 * name, an account and the owning user id on top of MapModel. toContentVal adds the name_long and
 * account columns to the values built by MapModel. toString shows the long name, and
 * toString(boolean) picks between the short and the long name. equals compares only the generated
 * database id.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "hiorg__qual")
public class QualMapModel extends MapModel implements Serializable
{
	private static final long serialVersionUID = 7027551103111005403L;

	@DatabaseField(columnName = "_id", generatedId = true)
	private long id;
	
	/**
	 * mapId and refUserId are both marked uniqueCombo, so the pair must be unique: the same map id
	 * can be stored once for each user id.
	 */
	@DatabaseField(columnName = "map_id", uniqueCombo = true)
	private long mapId;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "name_long")
	private String name_long;
	
	@DatabaseField(columnName = "account")
	private String account;
	
	@DatabaseField(columnName = "ref_user_id", uniqueCombo = true)
	private String refUserId;
	
	public QualMapModel()
	{

	}

	public  QualMapModel(long pMapId, String pName, String pNameLong, String pAcc, String pUserId)
	{
		mapId = pMapId;
		name = pName;
		name_long = pNameLong;
		account = pAcc;
		refUserId = pUserId;
	}
	
	@Override
	public long getId()
	{
		return id;
	}

	@Override
	public long getMapId()
	{
		return mapId;
	}

	@Override
	public void setMapId(long pMapId)
	{
		this.mapId = pMapId;
	}

	@Override
	public String getName()
	{
		return name;
	}
	
	public String getName_long()
	{
		return name_long;
	}

	@Override
	public String toString()
	{
		return getName_long();
	}

	public String getAccount()
	{
		return account;
	}

	@Override
	public String getRefUserId()
	{
		return refUserId;
	}
	
	@Override
	public ContentValues toContentVal()
	{
		// Starts from the values MapModel puts in, then adds the two columns that only this
		// subclass has.
		ContentValues cv = super.toContentVal();
		cv.put("name_long", getName_long());
		cv.put("account", getAccount());
		return cv;
	}
	
	/**
	 * Liefert alternativ zur toString()-Methode nur den Kurznamen statt des Langnamen zurueck.
	 * @param kurz true, wenn der Kurzname geliefert werden soll
	 * @return Qualifikation
	 */
	public String toString(boolean kurz)
	{
		if(!kurz)
		{
			return getName_long();
		} else {
			return getName();
		}
	}
	
	/**
	 * Only the generated _id counts, so two objects that have not been stored yet both carry id 0
	 * and compare equal, even if their names differ.
	 */
	@Override
	public boolean equals(Object o) 
	{
		// Steht die id von o fuer eine andere Qualifikation? -> equal = false.
		return (o instanceof QualMapModel && this.id == ((QualMapModel) o).getId());
	}
}
