/*
 * Supplies one shared MapModelDataPersister for Fahrerlaubnis values, reachable only through
 * getSingleton because the constructor is private.
 */
package com.sellatix.mobile.storage;

import com.sellatix.mobile.data.Fahrerlaubnis;

public class FahrerlaubnisDataPersister extends MapModelDataPersister<Fahrerlaubnis> {
	private static final FahrerlaubnisDataPersister INSTANCE = new FahrerlaubnisDataPersister();
    
    public static FahrerlaubnisDataPersister getSingleton() {
        return INSTANCE;
    }

	private FahrerlaubnisDataPersister() {
        super(Fahrerlaubnis.class);
	}

}
