/*
 * Stores one reference from an einsatz to a quali_id with a count (anz), optionally tied to a
 * user_id. OrmLite persists the annotated fields in the table named by TableCols.PATH. The
 * QualMapModel in quali is attached only in memory and supplies the text for toString. The String
 * constructor builds an instance from raw id and count text.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.util.Log;

import com.sellatix.mobile.storage.DbModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = EinsatzSollQuliRefModel.TableCols.PATH)
public class EinsatzSollQuliRefModel implements DbModel, Serializable {
	private static final long serialVersionUID = 719597673507518003L;
	
	public static final class TableCols implements BaseColumns {
		public static final String PATH = "hiorg__einsatz_soll_quali_reference";
		
		/**TypeName: integer</br>
		 * Referenz zum Einsatz
		 */
		public static final String EINSATZ_ID = "einsatz_id";
		
		/**TypeName: String</br>
		 * Referenz zum User
		 */
		public static final String USER_ID = "user_id";
		
		/**TypeName: integer</br>
		 * Referenz zu einer Quali-Mapping-Id
		 */
		public static final String QUALI_ID = "qual_id";

		/**TypeName: integer</br>
		 * Anzahl von bsp. Sanitätern
		 */
		public static final String ANZ = "anz";
	}
	
	private final static String LOG_TAG = EinsatzSollQuliRefModel.class.getName();
	
	@DatabaseField(generatedId=true, columnName = TableCols._ID)
	private long id;
	
	@DatabaseField(columnName = TableCols.EINSATZ_ID)
	private long einsatzId;
	
	/**
	 * The column is non-nullable, but the String constructor leaves user_id null, so setUser_id
	 * must be called before such an object is stored.
	 */
	@DatabaseField(columnName = TableCols.USER_ID, canBeNull = false)
	private String user_id;
	
	@DatabaseField(columnName = TableCols.QUALI_ID)
	private long quali_id;
	
	@DatabaseField(columnName = TableCols.ANZ)
	private long anz;

	public EinsatzSollQuliRefModel() {}
	
	/**
	 * Erzeugt eine Soll-Quali-Referenz aus Quali-ID und Anzahl<br/>
	 * <i>[ {@link #getUser_id()} ist null]</i>
	 */
	public EinsatzSollQuliRefModel(String qual_id, String anz) throws IllegalArgumentException {
		// Both parse failures are rethrown as IllegalArgumentException: a null or "abc" qual_id
		// gives "Invalid qualiID", and a bad anz is logged first and then gives "Invalid Anzahl".
		try {
			this.quali_id = Long.parseLong(qual_id);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid qualiID");
		}
		try {
			this.anz = Long.parseLong(anz);
		} catch (NumberFormatException e) {
			Log.e(LOG_TAG, "NumberFormatException", e);
			throw new IllegalArgumentException("Invalid Anzahl");
		}
	}
	
	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getEinsatzId() {
		return einsatzId;
	}

	public void setEinsatzId(long einsatzId) {
		this.einsatzId = einsatzId;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public long getQuali_id() {
		return quali_id;
	}

	public void setQuali_id(long quali_id) {
		this.quali_id = quali_id;
	}

	public long getAnz() {
		return anz;
	}

	public void setAnz(long anz) {
		this.anz = anz;
	}

	@Override
	public ContentValues toContentVal() {
		return null;
	}

	/**
	 * quali has no annotation, so it is never loaded with the row and stays null until setQuali is
	 * called.
	 */
	private QualMapModel quali;
	
	public QualMapModel getQuali() {
		return quali;
	}
	public void setQuali(QualMapModel quali) {
		this.quali = quali;
	}

	//    ================  toString()  ================
	@Override
	public String toString() {
		// Returns "" until a quali with a non-null long name is attached; with anz 3 and long name
		// X the result is "3 X".
		return getQuali() == null ? "" : getQuali().getName_long() ==  null ? "" : getAnz() + " " + getQuali().getName_long();
	}
}
