package com.sellatix.mobile.storage;

import android.content.ContentValues;

/**
 * Methoden für Objekte, die in die Datenbank geschrieben werden
 *
 */
public interface DbModel {

	/**
	 * Übersetzt das Objekt in ein ContentValues Objekt
	 * 
	 * @return ContentValue Objekt
	 */
	ContentValues toContentVal();

	long getId();

	/**
	 * Redeclaring toString adds no obligation, since every object inherits one from Object.
	 */
	@Override
	public String toString();

}
