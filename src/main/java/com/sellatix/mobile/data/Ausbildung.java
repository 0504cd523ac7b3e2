/*
 * Stores one training (Ausbildung) as an ORMLite table row. online_id acts as the MapModel map id,
 * and bez acts as its name. Anforderungsprofil resolves its training references through
 * findAusbildungByOnlineId. toContentVal exports the fields without the local _id.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * Model-Klasse der Ausbildungen einer Person.
 * 
 */
@DatabaseTable(tableName = "hiorg__ausbildung")
public class Ausbildung extends MapModel implements Serializable {
	// ### Member Variables ###

	@DatabaseField(columnName = "_id", generatedId = true)
	private long id;

	/**
	 * getMapId and setMapId delegate here, so this value is the key by which profiles look up
	 * trainings.
	 */
	@DatabaseField(columnName = "online_id")
	private long online_id;

	@DatabaseField(columnName = "bez")
	private String bez;

	// User-Mitarbeiter_Id dieses Eintrags
	@DatabaseField(columnName = "ref_user_id")
	private String ref_user_id;

	// ##### Constructors #####
	static Ausbildung findAusbildungByOnlineId(long online_id, List<Ausbildung> ausbiListe) {
		// Scans the list in order and returns the first entry with the same online id; an empty
		// list or no match gives null.
		Ausbildung ret = null;
		for (Ausbildung ausbiDetails : ausbiListe) {
			if (online_id == ausbiDetails.getOnline_id()) {
				ret = ausbiDetails;
				break;
			}
		}
		return ret;
	}

	public Ausbildung(long online_id, String bez, String ref_user_id) {
		this.online_id = online_id;
		this.bez = bez;
		this.ref_user_id = ref_user_id;
	}

	public Ausbildung(String ref_user_id) {
		this.ref_user_id = ref_user_id;
	}

	public Ausbildung() {
	}

	// ### Getter & Setter ###

	@Override
	public long getId() {
		return this.id;
	}

	// Allgemeine Bezeichnung vorgesehen
	@Override
	public long getMapId() {
		return this.getOnline_id();
	}

	// Allgemeine Bezeichnung vorgesehen
	@Override
	public void setMapId(long id) {
		this.setOnline_id(id);
	}

	// Allgemeine Bezeichnung vorgesehen
	@Override
	public String getName() {
		return this.getBez();
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOnline_id() {
		return online_id;
	}

	public void setOnline_id(long online_id) {
		this.online_id = online_id;
	}

	public String getBez() {
		return bez;
	}

	public void setBez(String bez) {
		this.bez = bez;
	}

	@Override
	public String getRefUserId() {
		return ref_user_id;
	}

	public void setRef_user_id(String ref_user_id) {
		this.ref_user_id = ref_user_id;
	}

	// ##### ToString #####

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// A null bez yields "", which makes Anforderungsprofil.appendString leave this training
		// out.
		return this.bez == null ? "" : this.bez;
	}

	// ##### Sync_state #####
	/**
	 * Erstellt aus den Daten der Ausbildung einen ContentValues-Object zurück
	 * 
	 * @return
	 */
	@Override
	public ContentValues toContentVal() {
		// Only online_id, bez and ref_user_id are put into the values; the generated local id is
		// not.
		ContentValues vals = new ContentValues();
		vals.put("online_id", getOnline_id());
		vals.put("bez", getBez());
		vals.put("ref_user_id", getRefUserId());
		return vals;
	}
}
