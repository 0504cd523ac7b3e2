/*
 * Maps an ORMLite row of table hiorg__kat onto MapModel, storing map id, name, account and
 * referencing user id. Its toContentVal adds the account column to the base values.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "hiorg__kat")
public class KatMapModel extends MapModel implements Serializable {

    private static final long serialVersionUID = 6224580627671269883L;


    public KatMapModel() {}

    public KatMapModel(long map_id, String name, String account, String ref_user_id) {
        this.mapId = map_id;
        this.name = name;
        this.account = account;
        this.refUserId = ref_user_id;
    }

    /**
     * Generated key stored in column "_id", separate from the map id passed to the constructor.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private long id;

    @Override
    public long getId() { return id; }

    @DatabaseField(columnName = "map_id")
    private long mapId;

    @Override
    public long getMapId() { return this.mapId; }

    @Override
    public void setMapId(long mapId) { this.mapId = mapId; }

    @DatabaseField(columnName = "name")
    private String name;

    @Override
    public String getName() { return this.name; }

    /**
     * Returns the name field as is, so it yields null when no name was set.
     */
    @Override
    public String toString(){ return getName(); }

    @DatabaseField(columnName = "account")
    private String account;

    public String getAccount() { return account; }

    @DatabaseField(columnName = "ref_user_id")
    private String refUserId;

    @Override
    public String getRefUserId() { return refUserId;
    }

    @Override
    public ContentValues toContentVal() {
        // Starts from MapModel's map_id, name and ref_user_id entries and adds only the account,
        // which the base class does not know.
        ContentValues cv = super.toContentVal();
        cv.put("account", getAccount());

        return cv;
    }
}
