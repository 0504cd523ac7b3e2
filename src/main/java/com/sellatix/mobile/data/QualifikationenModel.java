/*
 * ORMLite-mapped qualification row in table hiorg__qualifikationen. The map id is stored in zahl,
 * in column map_id, and the short name is stored in bezeichnung, in column name, so the MapModel
 * accessors read and write these fields. listenPosition says which QualifikationListe the entry is
 * grouped into. toContentVal adds the bezlang and listen_position columns to the MapModel values,
 * and toString gives the long name, or an empty string if there is none.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "hiorg__qualifikationen")
public class QualifikationenModel extends MapModel implements Serializable
{
	public static final String NO_QUALI_BEZ = "-ohne-";
	
    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    
    // in welcher Qualifikationsliste diese Qualifikation angezeigt wird
    @DatabaseField(columnName = "listen_position")
  	private int listenPosition;

    // Zahl bei hiorg
    @DatabaseField(columnName = "map_id")
  	private long zahl;
    
    // langname
    @DatabaseField(columnName = "bezlang")
  	private String bezeichnungLang;
    
    // Bezeichnung ("Sanitaeter")
    @DatabaseField(columnName = "name")
  	private String bezeichnung;
    
    @DatabaseField(columnName = "ref_user_id")
	private String refUserId;


    public QualifikationenModel() {}
    	
    /**
     * Delegates to the three-argument constructor, then sets the short name. Without it,
     * bezeichnung stays null.
     */
    public QualifikationenModel(int listenPosition, long zahl, String bezeichnungLang, String bezeichnung) {
		this(listenPosition, zahl, bezeichnungLang);
		this.bezeichnung = bezeichnung;    	
    }
    
	public QualifikationenModel(int listenPosition, long zahl, String bezeichnungLang) {
		super();
		this.listenPosition = listenPosition;
		this.zahl = zahl;
		this.bezeichnungLang = bezeichnungLang;
	}



	public long getId()
	{
		return id;
	}

	/**
	 * Map id and zahl are one value: getMapId and setMapId only forward to the zahl accessors.
	 */
	@Override
	public long getMapId()
	{
		return this.getZahl();
	}

	@Override
	public void setMapId(long mapId)
	{
		this.setZahl(mapId);
	}

	@Override
	public String getName()
	{
		return this.getBezeichnung();
	}
	public int getListenPosition()
	{
		return listenPosition;
	}
	public void setListenPosition(int listenPosition)
	{
		this.listenPosition = listenPosition;
	}
	public long getZahl()
	{
		return zahl;
	}
	public void setZahl(long zahl)
	{
		this.zahl = zahl;
	}
	public String getBezeichnung()
	{
		return bezeichnung;
	}
	public void setBezeichnung(String bezeichnung)
	{
		this.bezeichnung = bezeichnung;
	}
	public String getBezeichnungLang()
	{
		return bezeichnungLang;
	}
	public void setBezeichnungLang(String bezeichnungLang)
	{
		this.bezeichnungLang = bezeichnungLang;
	}
	public String getRefUserId() 
	{
		return refUserId;
	}
	
	/**
	 * Returns an empty string rather than null when the long name is missing, so display code
	 * never receives null.
	 */
	public String toString()
	{
		return getBezeichnungLang() == null ? "" : getBezeichnungLang();
	}

	public void setRefUserId(String refUserId)
	{
		this.refUserId = refUserId; 
	}

	@Override
	public ContentValues toContentVal()
	{
		// The listen_position column is needed when reading back so that createListsFromSimpleList
		// can group the entries.
		ContentValues cv = super.toContentVal();
		cv.put("bezlang", getBezeichnungLang());
		cv.put("listen_position", getListenPosition());
		return cv;
	}
}
