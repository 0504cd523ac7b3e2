/*
 * Creates, upgrades and opens the app's SQLite database through ORMLite and hands out DAOs for the
 * model classes. On a fresh install onCreate builds the tables from the annotated models. When the
 * stored version is lower than DB_VERSION, onUpgrade runs cumulative steps that add columns or
 * drop and rebuild tables, and rebuilt tables lose their rows. Each time the database opens,
 * onOpen registers the custom persisters that store map-model fields as ids. The create...DAO
 * methods share the helper's connectionSource and return null instead of throwing, so callers must
 * check the result.
 */
package com.sellatix.mobile.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sellatix.mobile.data.Anforderungsprofil;
import com.sellatix.mobile.data.Ausbildung;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.DistMapModel;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.EinsatzRueckmeldStackModel;
import com.sellatix.mobile.data.EinsatzSollQuliRefModel;
import com.sellatix.mobile.data.Fahrerlaubnis;
import com.sellatix.mobile.data.GroupMapModel;
import com.sellatix.mobile.data.HelferMeldungRefModel;
import com.sellatix.mobile.data.KatMapModel;
import com.sellatix.mobile.data.QualMapModel;
import com.sellatix.mobile.data.QualifikationenModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Persistence helper for the app
 */
public class HiOrgOrmDbHelper extends OrmLiteSqliteOpenHelper {

	public static final String LOG_TAG = HiOrgOrmDbHelper.class.getName();
	/**
	 * File name of the database in the app's storage; a different name opens a separate, empty
	 * database.
	 */
	public static final String DB_NAME = "sellatix_android.db"; // the name of our database
	/**
	 * SQLiteOpenHelper compares this with the stored version and calls onUpgrade when the stored
	 * one is lower, but onUpgrade's switch only handles 23, so raising this needs a matching case
	 * there.
	 */
	private static final int DB_VERSION = 23; // the database version

	public HiOrgOrmDbHelper(Context context) {
		// The null CursorFactory means default cursors; onCreate or onUpgrade runs on the first
		// database access, not in this constructor.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// One try covers every table, so the first failure is logged and rethrown, and the database
		// is not marked as created.
		try {

			// createTable fails if the table already exists, so this expects an empty database;
			// QualMapModel and DistMapModel, which still have DAO factories below, get no table
			// here.
			TableUtils.createTable(connectionSource, EinsatzModel.class);

			TableUtils.createTable(connectionSource, EinsatzDetailModel.class);
			
			TableUtils.createTable(connectionSource, KatMapModel.class);
			TableUtils.createTable(connectionSource, ContactModel.class);

			TableUtils.createTable(connectionSource, GroupMapModel.class);
			
			TableUtils.createTable(connectionSource, HelferMeldungRefModel.class);
			TableUtils.createTable(connectionSource, EinsatzSollQuliRefModel.class);
			TableUtils.createTable(connectionSource, EinsatzRueckmeldStackModel.class);

			TableUtils.createTable(connectionSource, QualifikationenModel.class);

			TableUtils.createTable(connectionSource, Fahrerlaubnis.class);
			TableUtils.createTable(connectionSource, Ausbildung.class);
			TableUtils.createTable(connectionSource, Anforderungsprofil.class);

		} catch (SQLException e) {
			Log.e(LOG_TAG, "error creating tables", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Registered persisters are consulted when ORMLite resolves field types, so they must be
		// in place before a DAO for a class with such fields is built; registering on every open
		// keeps that true after an upgrade or create.
		DataPersisterManager.registerDataPersisters(QualifikationDataPersister.getSingleton());
		DataPersisterManager.registerDataPersisters(AusbildungDataPersister.getSingleton());
		DataPersisterManager.registerDataPersisters(FahrerlaubnisDataPersister.getSingleton());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.w(LOG_TAG, "Upgrading database from Version " + oldVersion + " to " + newVersion + ", which might destroy old data");

		// Table names reused by several upgrade steps below.
		String TBL_EINS = "hiorg__einsatz";
		String TBL_CTC = "hiorg__contacts";

		// Version 1 is not migrated: its tables and view are dropped and the whole schema is
		// rebuilt.
		if (oldVersion == 1) {
			db.execSQL("DROP TABLE IF EXISTS hiorg__einsatz");
			db.execSQL("DROP TABLE IF EXISTS hiorg__contacts");
			db.execSQL("DROP TABLE IF EXISTS hiorg__group");
			db.execSQL("DROP TABLE IF EXISTS hiorg__quali");
			db.execSQL("DROP TABLE IF EXISTS hiorg__dist");
			db.execSQL("DROP TABLE IF EXISTS hiorg__kat");

			db.execSQL("DROP VIEW IF EXISTS hiorg__view_contact");
			// Returning here keeps the cumulative steps below from running on the new schema,
			// where their createTable and ALTER calls would hit tables and columns that already
			// exist.
			onCreate(db, connectionSource);
			return;
		}

		// Set when the einsatz table was just rebuilt from the current EinsatzModel, which then
		// already has the rueckmeldung column.
		boolean einsatzTableNewCreated = false;
		// Only an upgrade to 23 is handled; the steps are not separate cases but a chain of checks
		// on oldVersion, so an old database runs every step newer than itself.
		switch (newVersion) {
		case 23:
			// Example: oldVersion 10 skips the steps for 3, 4 and 8 and runs those for 10, 11, 12,
			// 18, 19, 20, 21 and 22 in that order.
			if (oldVersion <= 3) {
				if (oldVersion <= 2) {
					try {
						// A failed createTable is only logged so the remaining steps still run.
						TableUtils.createTable(connectionSource, HelferMeldungRefModel.class);
					} catch (SQLException e) {
						Log.e(LOG_TAG, "SQLException", e);
					}
				}
				try {
					TableUtils.createTable(connectionSource, EinsatzSollQuliRefModel.class);
				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				}
			}

			if (oldVersion <= 4) {
				try {
					// Dropping and recreating discards every stored einsatz row.
					db.execSQL("DROP TABLE IF EXISTS " + TBL_EINS);
					TableUtils.createTable(connectionSource, EinsatzModel.class);
					einsatzTableNewCreated = true;
				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				}
			}

			if (oldVersion <= 8) {
				try {
					if (oldVersion == 8) {
						// Only a database at exactly version 8 has its stack table dropped before
						// createTable builds the current layout.
						db.execSQL("DROP TABLE IF EXISTS hiorg__einsatz_rueckmeld_stack");
					}
					TableUtils.createTable(connectionSource, EinsatzRueckmeldStackModel.class);

					// Without this check, a table rebuilt by the step above would get a second
					// rueckmeldung column and the ALTER would fail.
					if (!einsatzTableNewCreated) {
						// A failing execSQL throws android.database.SQLException, which the catch
						// below does not take, so such a failure leaves onUpgrade.
						db.execSQL("ALTER TABLE " + TBL_EINS + " ADD COLUMN rueckmeldung VARCHAR;");
					}

				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				}
			}

			if (oldVersion <= 9) {
				try {
					// Each ALTER has its own try catching the android exception, so one failed
					// column only logs and the next still runs; DEFAULT 1 gives existing rows the
					// value 1.
					db.execSQL("ALTER TABLE " + TBL_CTC + " ADD COLUMN show_in_list SMALLINT DEFAULT 1;");
				} catch (android.database.SQLException e) {
					Log.e(LOG_TAG, "android.database.SQLException", e);
				}
			}

			if (oldVersion <= 10) {
				try {
					db.execSQL("ALTER TABLE hiorg__einsatz_detail ADD COLUMN abs_tel_anzeige VARCHAR;");
				} catch (android.database.SQLException e) {
					Log.e(LOG_TAG, "android.database.SQLException", e);
				}
				try {
					db.execSQL("ALTER TABLE " + TBL_CTC + " ADD COLUMN telpriv_anzeige VARCHAR;");
				} catch (android.database.SQLException e) {
					Log.e(LOG_TAG, "android.database.SQLException", e);
				}
				try {
					db.execSQL("ALTER TABLE " + TBL_CTC + " ADD COLUMN teldienst_anzeige VARCHAR;");
				} catch (android.database.SQLException e) {
					Log.e(LOG_TAG, "android.database.SQLException", e);
				}
				try {
					db.execSQL("ALTER TABLE " + TBL_CTC + " ADD COLUMN handy_anzeige VARCHAR;");
				} catch (android.database.SQLException e) {
					Log.e(LOG_TAG, "android.database.SQLException", e);
				}
			}

			if (oldVersion <= 11) {
				try {
					// Same per-column pattern: each of the two date columns is added and logged
					// independently.
					db.execSQL("ALTER TABLE " + TBL_EINS + " ADD COLUMN helferstart DATE;");
				} catch (android.database.SQLException e) {
					Log.e(LOG_TAG, "android.database.SQLException", e);
				}
				try {
					db.execSQL("ALTER TABLE " + TBL_EINS + " ADD COLUMN helferend DATE;");
				} catch (android.database.SQLException e) {
					Log.e(LOG_TAG, "android.database.SQLException", e);
				}
			}

			if (oldVersion <= 12) {
				try {
					db.execSQL("DROP TABLE IF EXISTS hiorg__qual");
					db.execSQL("DROP TABLE IF EXISTS hiorg__dist");

					// Rebuilt after the drops above; if the table already exists createTable
					// throws and only a log entry remains.
					TableUtils.createTable(connectionSource, QualifikationenModel.class);

				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				}
			}

			// Rebuilds the einsatz, detail and contact tables, discarding their rows;
			// createTableIfNotExists also lets the three profile tables be created here without
			// failing when they already exist.
			if (oldVersion <= 18) {
				try {
					db.execSQL("DROP TABLE IF EXISTS " + TBL_EINS);
					db.execSQL("DROP TABLE IF EXISTS hiorg__einsatz_detail");
					db.execSQL("DROP TABLE IF EXISTS " + TBL_CTC);
					db.execSQL("DROP TABLE IF EXISTS hiorg__ausbildungsprofile");

					TableUtils.createTableIfNotExists(connectionSource, EinsatzModel.class);
					TableUtils.createTableIfNotExists(connectionSource, EinsatzDetailModel.class);
					TableUtils.createTableIfNotExists(connectionSource, ContactModel.class);

					TableUtils.createTableIfNotExists(connectionSource, Fahrerlaubnis.class);
					TableUtils.createTableIfNotExists(connectionSource, Ausbildung.class);
					TableUtils.createTableIfNotExists(connectionSource, Anforderungsprofil.class);

				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				}
			}

			if (oldVersion <= 19) {
				try {
					db.execSQL("DROP TABLE IF EXISTS hirg__helfer_meldung_reference");
					// The IfNotExists variant keeps this step from failing when the table is
					// already present, for example after the step for version 2 created it.
					TableUtils.createTableIfNotExists(connectionSource, HelferMeldungRefModel.class);
				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				}
			}

			if (oldVersion <= 20) {
				try {
					db.execSQL("DROP TABLE IF EXISTS hiorg__einsatz_detail");
					// Detail rows are discarded once more for any database at version 20 or below.
					TableUtils.createTableIfNotExists(connectionSource, EinsatzDetailModel.class);

				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				}
			}

			if (oldVersion <= 21) {
				try {
					// Example: from version 4 the einsatz table is dropped and rebuilt three
					// times, in the steps for 4, 18 and 21; only the last layout remains.
					db.execSQL("DROP TABLE IF EXISTS " + TBL_EINS);
					TableUtils.createTableIfNotExists(connectionSource, EinsatzModel.class);

				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				}
			}

			if (oldVersion <= 22) {
				try {
					db.execSQL("DROP TABLE IF EXISTS hirg__helfer_meldung_reference");
					TableUtils.createTableIfNotExists(connectionSource, HelferMeldungRefModel.class);
				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				}
			}

			break;
		default:
			// Any other target version leaves the schema unchanged and only logs.
			Log.e(LOG_TAG, "New Version unknown");
			break;
		}
	}

	/**
	 * Builds the DAO on the shared connectionSource; on any exception it logs and returns null, a
	 * pattern every factory below repeats.
	 */
	public Dao<EinsatzModel, Long> createEinsatzModelDAO() {
		Dao<EinsatzModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, EinsatzModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for EinsatzModel class", e);
		}
		return dao;
	}

	public Dao<EinsatzDetailModel, Long> createEinsatzDetailModelDAO() {
		Dao<EinsatzDetailModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, EinsatzDetailModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for EinsatzDetailModel class", e);
		}
		return dao;
	}

	public Dao<KatMapModel, Long> createKatMapModelDAO() {
		Dao<KatMapModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, KatMapModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for EinsatzDetailModel class", e);
		}
		return dao;
	}

	public Dao<ContactModel, Long> createContactModelDAO() {
		Dao<ContactModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, ContactModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for ContactModel class", e);
		}
		return dao;
	}

	
	public Dao<QualifikationenModel, Long> createQualifikationenModelDAO() {
		Dao<QualifikationenModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, QualifikationenModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for QualifikationenModel class", e);
		}
		return dao;
	}

	/**
	 * QualMapModel gets no table in onCreate, so this DAO only finds one that already exists.
	 */
	@Deprecated
	public Dao<QualMapModel, Long> createQualMapModelDAO() {
		Dao<QualMapModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, QualMapModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for QualMapModel class", e);
		}
		return dao;
	}

	/**
	 * DistMapModel gets no table in onCreate, and the step for version 12 drops hiorg__dist.
	 */
	@Deprecated
	public Dao<DistMapModel, Long> createDistMapModelDAO() {
		Dao<DistMapModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, DistMapModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for DistMapModel class", e);
		}
		return dao;
	}

	public Dao<GroupMapModel, Long> createGroupMapModelDAO() {
		Dao<GroupMapModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, GroupMapModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for GroupMapModel class", e);
		}
		return dao;
	}

	public Dao<HelferMeldungRefModel, Long> createHelferMeldungRefModelDAO() {
		Dao<HelferMeldungRefModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, HelferMeldungRefModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for HelferMeldungRefModel class", e);
		}
		return dao;
	}

	public Dao<EinsatzSollQuliRefModel, Long> createEinsatzSollQualiRefModelDAO() {
		Dao<EinsatzSollQuliRefModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, EinsatzSollQuliRefModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for EinsatzSollQuliRefModel class", e);
		}
		return dao;
	}

	public Dao<EinsatzRueckmeldStackModel, Long> createEinsatzRueckmeldStackModelDAO() {
		Dao<EinsatzRueckmeldStackModel, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, EinsatzRueckmeldStackModel.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for EinsatzRueckmeldStackModel class", e);
		}
		return dao;
	}
	
	public Dao<Fahrerlaubnis, Long> createFahrerlaubnisDAO() {
		Dao<Fahrerlaubnis, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, Fahrerlaubnis.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for Fahrerlaubnis class", e);
		}
		return dao;
	}	

	public Dao<Ausbildung, Long> createAusbildungDAO() {
		Dao<Ausbildung, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, Ausbildung.class);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating DAO for Ausbildung class", e);
		}
		return dao;
	}	
	
	/**
	 * Only SQLException is caught here; any other exception from createDao reaches the caller
	 * instead of yielding null.
	 */
	public Dao<Anforderungsprofil, Long> createAnforderungsprofilDAO() {
		Dao<Anforderungsprofil, Long> dao = null;
		try {
			dao = DaoManager.createDao(connectionSource, Anforderungsprofil.class);
		} catch (SQLException e) {
			Log.e(LOG_TAG, "error creating DAO for Ausbildung class", e);
		}
		return dao;
	}	

}
