/*
 * Provides the single shared persister for Ausbildung records, built on MapModelDataPersister with
 * Ausbildung as its model class.
 */
package com.sellatix.mobile.storage;

import com.sellatix.mobile.data.Ausbildung;

/**
 * Persister für Ausbildungsdaten.
 */
public class AusbildungDataPersister extends MapModelDataPersister<Ausbildung> {

	
	private static final AusbildungDataPersister INSTANCE = new AusbildungDataPersister();
	
	/**
	 * Zugriff auf "Singleton"
	 */
	public static AusbildungDataPersister getSingleton() {
		return INSTANCE;
	}
	
	/**
	 * Private, so getSingleton is the only way to obtain an instance.
	 */
	private AusbildungDataPersister() {
		super(Ausbildung.class);
	}
	
}
