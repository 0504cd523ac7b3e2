/*
 * Stores per-user feedback entries for an einsatz through the ORMLite DAO inherited from
 * HiOrgDataSource, keyed by the triple einsatz_id, ref_user_id and type. queryForReceive reads the
 * current user's RECEIVE entry for an einsatz. createOrUpdate counts the rows with the model's key
 * triple, then either inserts the model or overwrites the editable columns of the matching rows.
 */
package com.sellatix.mobile.storage;

import android.content.Context;

import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.EinsatzRueckmeldStackModel;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class EinsatzRueckmeldDataSource extends HiOrgDataSource<EinsatzRueckmeldStackModel, Long> {

	public EinsatzRueckmeldDataSource(final Context context,
			final HiOrgOrmDbHelper databaseHelper) {
		super(context, databaseHelper, databaseHelper
				.createEinsatzRueckmeldStackModelDAO());
	}
	
	/**
	 * Matches on the einsatz's online id rather than a local id, with the current user from the
	 * base class; queryForFirst yields null when no row matches.
	 */
	public EinsatzRueckmeldStackModel queryForReceive(
			final EinsatzModel pEinsatzModel) throws SQLException {
		PreparedQuery<EinsatzRueckmeldStackModel> prpQry = getDao().queryBuilder().where()
				.eq("einsatz_id", pEinsatzModel.getOnlineId())
				.and()
				.eq("ref_user_id", getCurrentUserid())
				.and()
				.eq("type", EinsatzRueckmeldStackModel.Type.RECEIVE).prepare();
		EinsatzRueckmeldStackModel querryresult = getDao().queryForFirst(prpQry);
		return querryresult;
	}
	
	/**
	 * Returns the number of rows inserted or updated. The update branch changes every row sharing
	 * the key triple, so duplicate rows all receive the same values.
	 */
	public int createOrUpdate(final EinsatzRueckmeldStackModel pEinsatzRmd) throws SQLException {
		
		PreparedQuery<EinsatzRueckmeldStackModel> prpQry = getDao().queryBuilder()
				.setCountOf(true).where()
				.eq("einsatz_id", pEinsatzRmd.getEinsatz_id())
				.and()
				.eq("ref_user_id", pEinsatzRmd.getRef_user_id())
				.and()
				.eq("type", pEinsatzRmd.getType()).prepare();
		
		// Create a new entry unless one with the same einsatz, user and type already exists
		final int rdnb;
		if(getDao().countOf(prpQry) == 0) {
			rdnb = create(pEinsatzRmd);
		} else {
			// Only the listed columns are rewritten; the key columns and the row id keep their
			// stored values.
			UpdateBuilder<EinsatzRueckmeldStackModel, Long> ub = getDao().updateBuilder();
			ub.updateColumnValue("dienststat_abfrage", pEinsatzRmd.isDienststatAbfrage());
			ub.updateColumnValue("endzeit_abfrage", pEinsatzRmd.isEndzeitAbfrage());
			ub.updateColumnValue("dienststat_behandlungen", pEinsatzRmd.getAnzBehandlungen());
			ub.updateColumnValue("dienstat_eintrag_user_id", pEinsatzRmd.getDienststatEintragUserId());
			ub.updateColumnValue("dienststat_eintrag_user_name", pEinsatzRmd.getDienststatEintragUserName());
			ub.updateColumnValue("dienststat_eintrag_zeit", pEinsatzRmd.getDienststatEintragZeit());
			ub.updateColumnValue("dienststat_transporte", pEinsatzRmd.getAnzTransporte());
			ub.updateColumnValue("helferbem", pEinsatzRmd.getHelferBem());
			ub.updateColumnValue("real_endzeit", pEinsatzRmd.getRealEndzeit());
			ub.where().eq("einsatz_id", pEinsatzRmd.getEinsatz_id())
				.and()
				.eq("ref_user_id", pEinsatzRmd.getRef_user_id())
				.and()
				.eq("type", pEinsatzRmd.getType());
			rdnb = ub.update();
		}
		
		return rdnb;
	}

}
