/*
 * Persists the required qualification counts of an einsatz and reads them back with qualification
 * names. update(List, long, String) deletes the einsatz's rows, inserts the given models and
 * attaches each one's QualMapModel in memory. queryForAll(long) runs a raw SQL join with
 * hiorg__qual for the current user and maps rows by column name. The inherited single-model update
 * and the generic queryForAll variants throw DevelopingErrorException, so callers must use the
 * einsatz-scoped methods.
 */
package com.sellatix.mobile.storage;

import android.content.Context;
import android.util.Log;

import com.sellatix.mobile.data.EinsatzSollQuliRefModel;
import com.sellatix.mobile.data.QualMapModel;
import com.sellatix.mobile.exceptions.DevelopingErrorException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class EinsatzSollQualiRefDataSource extends HiOrgDataSource<EinsatzSollQuliRefModel, Long> {
	
	private static final String LOG_TAG = EinsatzSollQualiRefDataSource.class.getName();

	public EinsatzSollQualiRefDataSource(final Context context, final HiOrgOrmDbHelper databaseHelper) {
		super(context, databaseHelper, databaseHelper.createEinsatzSollQualiRefModelDAO());
	}
	
	/**
	 * A null list returns 0 and leaves the table untouched, while an empty list deletes the
	 * einsatz's rows and inserts nothing. pAdditional is stored as each row's user id and is also
	 * the ref_user_id filter of the qualification lookup.
	 */
	public int update(final List<EinsatzSollQuliRefModel> pEinsatzSollQualiRefModels, final long pEinsatzId, final String pAdditional) throws SQLException {
		int upd_count = 0;
		if(pEinsatzSollQualiRefModels == null) {
			return upd_count;
		}
		
		// Replace all existing entries of this einsatz
		DeleteBuilder<EinsatzSollQuliRefModel, Long> ebuilder = getDao().deleteBuilder();
		// The delete filters on einsatz_id alone, so rows of that einsatz are removed whatever
		// their user id.
		ebuilder.where().eq("einsatz_id", pEinsatzId);
		int delntrys = ebuilder.delete();
		Log.i(LOG_TAG, delntrys+" alte Einträge gelöscht.");
		
		for(EinsatzSollQuliRefModel mdl : pEinsatzSollQualiRefModels) {
			mdl.setEinsatzId(pEinsatzId);
			mdl.setUser_id(pAdditional);
			// create returns the inserted row count, so three models give upd_count 3.
			upd_count = upd_count + getDao().create(mdl);
			
			// The qualification is looked up after the row is inserted. setQuali therefore only
			// changes the object, and it receives null when no hiorg__qual row matches map_id and
			// user.
			Dao<QualMapModel, Long> QDAO = this.getDbHelper().createQualMapModelDAO();
			QueryBuilder<QualMapModel, Long> qb = QDAO.queryBuilder();
			qb.where().eq("map_id", mdl.getQuali_id())
				.and()
				.eq("ref_user_id", pAdditional);
			QualMapModel result = qb.queryForFirst();
			mdl.setQuali(result);
		}
		
        Log.i(LOG_TAG, upd_count + " neue Einträge eingefügt.");
        return upd_count;
	}

	public List<EinsatzSollQuliRefModel> queryForAll(final long pEinsatzId) throws SQLException {
		final long einsatzId = pEinsatzId;
		// The user id is bound to the single ? placeholder, while einsatzId is concatenated into
		// the SQL as a long.
		final String userId = getCurrentUserid();
		String sqlquery = "SELECT "
				+ "hiorg__einsatz_soll_quali_reference.einsatz_id,"
				+ "hiorg__einsatz_soll_quali_reference.anz,"
				+ "hiorg__einsatz_soll_quali_reference.qual_id,"
				+ "hiorg__einsatz_soll_quali_reference._id,"
				+ "hiorg__qual.name,"
				+ "hiorg__qual.name_long "
				+ "FROM hiorg__einsatz_soll_quali_reference,hiorg__qual "
				+ "WHERE hiorg__einsatz_soll_quali_reference.einsatz_id="+einsatzId+" "
				+ "AND hiorg__einsatz_soll_quali_reference.qual_id=hiorg__qual.map_id "
				+ "AND hiorg__qual.ref_user_id=? "
				+ "ORDER BY qual_id ASC";
		// The mapper runs once per result row and starts from the passed einsatz and current user
		// before reading the columns.
		GenericRawResults<EinsatzSollQuliRefModel> rawResults =
				getDao().queryRaw(sqlquery, new RawRowMapper<EinsatzSollQuliRefModel>() {
					@Override
					public EinsatzSollQuliRefModel mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
						EinsatzSollQuliRefModel esqrmodel = new EinsatzSollQuliRefModel();
						String qname = null;
						String qlong = null;
						esqrmodel.setEinsatzId(einsatzId);
						esqrmodel.setUser_id(userId);
						int counter = 0;
						// columnNames and resultColumns are parallel arrays indexed by counter.
						// SQLite reports the unqualified names, such as einsatz_id, which is why
						// the plain names are compared.
						for(String name : columnNames) {
							if(name.equals("einsatz_id"))
								esqrmodel.setEinsatzId(Long.parseLong(resultColumns[counter]));
							if(name.equals("anz"))
								esqrmodel.setAnz(Integer.parseInt(resultColumns[counter]));
							if(name.equals("qual_id"))
								esqrmodel.setQuali_id(Long.parseLong(resultColumns[counter]));
							if(name.equals("_id"))
								esqrmodel.setId(Long.parseLong(resultColumns[counter]));

							if(name.equals("name"))
								qname = resultColumns[counter];
							if(name.equals("name_long"))
								qlong = resultColumns[counter];
							counter = counter + 1;
						}
						// The short and long names come from the joined hiorg__qual columns and
						// the id from qual_id; the fourth argument is left null.
						QualMapModel qmodel = new QualMapModel(esqrmodel.getQuali_id(), qname, qlong, null, userId);
						esqrmodel.setQuali(qmodel);
						esqrmodel.setUser_id(userId);
						return esqrmodel;
					}
			        }, userId);
	    return rawResults.getResults();
	}
	
	/**
	 * Single-model updates are refused; rows are replaced through the list-based update.
	 */
	@Override
	public int update(final EinsatzSollQuliRefModel pModel) throws SQLException {
		throw new DevelopingErrorException("Method queryforall(Boolean) not supported for EinsatzSollQuliRef");
	}
	
	@Override
	public List<EinsatzSollQuliRefModel> queryForAll() throws SQLException {
		throw new DevelopingErrorException("Method queryforall() not supported for EinsatzSollQuliRef");
	}
	
	@Override
	public List<EinsatzSollQuliRefModel> queryForAll(final boolean pCheckUser) throws SQLException {
		throw new DevelopingErrorException("Method queryforall(Boolean) not supported for EinsatzSollQuliRef");
	}
}
