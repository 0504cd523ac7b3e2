/*
 * Stores a named group for a user, keyed by a map id that getBitmask also returns, with an
 * optional account; OrmLite persists it in hiorg__group. Equality and hashing use only the map id
 * and refUserId, so two rows with different _id values but the same pair compare equal.
 * toContentVal adds the account column to the values the MapModel base builds.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "hiorg__group")
public class GroupMapModel extends MapModel implements Serializable {
	private static final long serialVersionUID = -2477163618238094869L;
	
	@DatabaseField(generatedId=true, columnName = "_id")
	private long id;
	
	@DatabaseField(columnName = "map_id")
	private long mapId;
	
	@DatabaseField(columnName = "name")
	private String name;
	
	/**Optional, zugrunde liegender Account*/
	@DatabaseField(columnName = "account")
	private String account;
	
	@DatabaseField(columnName = "ref_user_id")
	private String refUserId;
	
	/**
	 * 
	 * benötigt Klassenerzeugungsmechanismus
	 */
	public GroupMapModel() {}
	
	public GroupMapModel(long bitmask, String name, String account, String user_id) {
		this.mapId = bitmask;
		this.name = name;
		this.account = account;
		this.refUserId = user_id;
	}
	
	public GroupMapModel(long id, long bitmask, String name, String account, String user_id) {
		this.id = id;
		this.mapId = bitmask;
		this.name = name;
		this.account = account;
		this.refUserId = user_id;
	}
	
	/**
	 * Entspricht der Map-ID
	 * @return
	 */
	public long getBitmask() {
		return getMapId();
	}
	
	@Override
	public long getId() {
		return id;
	}

	@Override
	public long getMapId() {
		return mapId;
	}
	@Override
	public void setMapId(long mapId) {
		this.mapId = mapId;
	}
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		// Returns name unchanged, so toString gives null when no name is set.
		return getName();
	}
	
	public String getAccount() {
		return account;
	}
	
	@Override
	public String getRefUserId() {
		return refUserId;
	}
	
	@Override
	public ContentValues toContentVal() {
		// Adds the account column to whatever the MapModel base class puts.
		ContentValues values = super.toContentVal();
		values.put("account", getAccount());
		return values;
	}
	
	//    ================  equals()  ================
	@Override
	public boolean equals(Object o) {
		// refUserId must be non-null on the receiving object, because equals is called on it
		// directly.
		return o instanceof GroupMapModel ? this.getMapId() == ((GroupMapModel) o).getMapId() && this.getRefUserId().equals(((GroupMapModel) o).getRefUserId()) : false;
	}
	
	//    ================  hashCode()  ================
	/**
	 * Zusammensetzung: RefUserId_MapId
	 */
	@Override
	public int hashCode() {
		// Hashes the string refUserId + "_" + mapId, for example "u1_8" for user u1 and map id 8.
		// Equal pairs build the same string, which keeps hashCode consistent with equals.
		return getRefUserId().concat("_").concat(String.valueOf(getMapId())).hashCode();
	}
}
