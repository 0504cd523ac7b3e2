/*
 * Single shared persister that stores QualifikationenModel fields by map id;
 * HiOrgOrmDbHelper.onOpen registers it, and the private constructor keeps it the only instance.
 */
package com.sellatix.mobile.storage;

import com.sellatix.mobile.data.QualifikationenModel;

public class QualifikationDataPersister extends MapModelDataPersister<QualifikationenModel> {
	private final static QualifikationDataPersister INSTANCE = new QualifikationDataPersister();

	public static QualifikationDataPersister getSingleton() {
		return INSTANCE;
	}

	private QualifikationDataPersister() {
		super(QualifikationenModel.class);
	}	

}
