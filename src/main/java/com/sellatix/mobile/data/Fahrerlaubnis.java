/*
 * Stores one per-user entry identified by a bit, with a description (bez) and a short form (kurz).
 * OrmLite persists it in hiorg__fahrerlaubnis. The bit also serves as the MapModel map id, and bez
 * serves as the name. The static helpers search a list the caller supplies, either for an exact
 * bit or for every single-bit entry that is set in a bitmask.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

@DatabaseTable(tableName = "hiorg__fahrerlaubnis")
public class Fahrerlaubnis extends MapModel implements Serializable {
	
	@DatabaseField(generatedId=true, columnName = "_id")
	private long id;
	
	@DatabaseField(columnName = "bit")
	private long bit;
	
	@DatabaseField(columnName = "bez")
	private String bez;
	
	@DatabaseField(columnName = "kurz")
	private String kurz;
	
	@DatabaseField(columnName = "ref_user_id")
	private String ref_user_id;
	
	/**
	 * Scans the list in order and returns the first entry whose bit equals the argument, or null
	 * if none does. globalList must not be null.
	 */
	public static Fahrerlaubnis findFahrerlaubnisByBit(long bit, List<Fahrerlaubnis> globalList) {
		
		for (Fahrerlaubnis elem : globalList) {
			if(bit == elem.getBit())
				return elem;
		}
		return null;
	}
	
	/**
	 * @param globalList Liste aller möglichen Fahrerlaubnisse
	 * @return Liste aller Flags, die im übergebenen Wert gesetzt sind
	 */
	public static List<Fahrerlaubnis> bitmasktToList(long bitmask, List<Fahrerlaubnis> globalList) {
		// The result keeps the order of globalList.
		List<Fahrerlaubnis> result = new LinkedList<Fahrerlaubnis>();
		
		for (Fahrerlaubnis elem : globalList) {
			long elemBitFlag = elem.getBit();
			// -x & x isolates the lowest set bit, so only entries with exactly one bit set, or
			// zero, pass this test. Bit 4 passes because -4 & 4 is 4; bit 6 fails because -6 & 6
			// is 2. An entry with bit zero passes here but fails the next test, so it is never
			// returned either.
			if((-elemBitFlag & elemBitFlag)==elemBitFlag) {
				if((elemBitFlag & bitmask) != 0)
					result.add(elem);
			}
		}
		
		return result;
	}

	/**
	 * @param bit Bit der Fahrerlaubnis
	 * @param bez Bezeichnung
	 * @param kurz Abkürzung
	 */
	public Fahrerlaubnis(long bit, String bez, String kurz, String ref_user_id) {
		this.bit = bit;
		this.bez = bez;
		this.kurz = kurz;
		this.ref_user_id = ref_user_id;
	}

	/**
	 * Erzeugt ein leeres Fahrerlaubnis-Model für den User
	 * @param ref_user_id User-ID
	 */
	public Fahrerlaubnis(String ref_user_id) {
		this.ref_user_id = ref_user_id;
	}
	
	public Fahrerlaubnis() {}

	@Override
	public long getId() {
		return id;
	}
	
	/**
	 * Die Map-ID entspricht dem Bit der Fahrerlaubnis
	 */
	@Override
	public long getMapId() {
		// The map id and the bit are the same value, so setMapId below writes the bit.
		return getBit();
	}

	@Override
	public void setMapId(long mapId) {
		setBit(mapId);
	}

	@Override
	public String getName() {
		return getBez();
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getBit() {
		return bit;
	}

	public void setBit(long bit) {
		this.bit = bit;
	}

	public String getBez() {
		return bez;
	}

	public void setBez(String bez) {
		this.bez = bez;
	}

	public String getKurz() {
		return kurz;
	}

	public void setKurz(String kurz) {
		this.kurz = kurz;
	}

	@Override
	public String getRefUserId() {
		return ref_user_id;
	}
	
	public void setRef_user_id(String ref_user_id) {
		this.ref_user_id = ref_user_id;
	}

	//    ================  toString()  ================
	@Override
	public String toString() {
		return bez == null ? "" : bez;
	}

	@Override
	public ContentValues toContentVal() {
		// Uses literal column names that must match the annotations above; _id is not included.
		ContentValues values = new ContentValues();
		values.put("bit",getBit());
		values.put("bez",getBez());
		values.put("kurz",getKurz());
		values.put("ref_user_id",getRefUserId());
		return values;
	}
	
}
