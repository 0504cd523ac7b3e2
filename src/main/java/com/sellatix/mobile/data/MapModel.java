/*
 * Abstract base for id-to-name mappings stored as DbModel. Subclasses supply the id, name and
 * referencing user, and toContentVal packs map_id, name and ref_user_id, which subclasses such as
 * KatMapModel extend.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;

import com.sellatix.mobile.storage.DbModel;

public abstract class MapModel implements DbModel{

    @Override
    public abstract long getId();

    public abstract long getMapId();
    public abstract void setMapId(long id);

    public abstract String getName();

    @Override
    public abstract String toString();

    public abstract String getRefUserId();

    @Override
    public ContentValues toContentVal(){
        ContentValues cv = new ContentValues();
        cv.put("map_id", getMapId());
        cv.put("name", getName());
        cv.put("ref_user_id", getRefUserId());

        return cv;
    }
}
