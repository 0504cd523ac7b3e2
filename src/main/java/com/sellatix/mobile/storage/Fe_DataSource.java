/*
 * Declares a cursor-based table access contract: open and close bracket use, entries are created
 * from ContentValues and addressed by long ids, and rows are read back as DbModel through
 * cursorToEntry.
 */
package com.sellatix.mobile.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public interface Fe_DataSource {
	
	public abstract void open();
	
	public abstract void close();
	
	public abstract long createEntry(ContentValues values);
	
	public abstract void deleteEntry(long itemId);
	
	public abstract int updateEntry(DbModel model);
	
	public abstract DbModel getEntry(long itemId);
	
	public abstract String getPrimary();
	
	public abstract String getTableName();
	
	public abstract String[] getAllTableColumns();
	
	public abstract DbModel cursorToEntry(Cursor cursor);
	
    public abstract List<DbModel> listAllEntries();
	
}
