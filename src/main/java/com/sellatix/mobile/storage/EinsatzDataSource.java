package com.sellatix.mobile.storage;

import android.content.Context;
import android.util.Log;

import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.types.HelferMeldungTyp;
import com.sellatix.mobile.data.types.StatusDienst;
import com.sellatix.mobile.exceptions.DevelopingErrorException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Einsatzdatenbanktable Klasse.
 */
public class EinsatzDataSource extends HiOrgDataSource<EinsatzModel, Long> {

	private static final String LOG_TAG = EinsatzDataSource.class.getSimpleName();

	public EinsatzDataSource(final Context context, final HiOrgOrmDbHelper dbHelper) {
		super(context, dbHelper, dbHelper.createEinsatzModelDAO());
	}

	@Override
	public List<EinsatzModel> queryForAll() throws SQLException {
		QueryBuilder<EinsatzModel, Long> builder = getDao().queryBuilder();
		builder.where().eq("ref_user_id", getCurrentUserid());
		builder.orderBy("sortdate", true);

		return builder.query();
	}

	/**
	 * Liste aller Einsätze für Benutzer. Nur Einsätze, die sich in Zukunft befinden, oder in der Rückmeldung sind (ohne
	 * evtl. abgesagte).
	 * 
	 * @param zeigeAbgesagte
	 *            Abgesagte Einsätze mit Anzeigen?
	 * @param zeigeVollbesetze
	 *            Enthalten, die bereits bereits vollständig besetzt sind?
	 * @param titelUndVeranstaelterSuche
	 *            Suchbegriff für Titel oder Veranstalter
	 * @return Liste von Einsätzen
	 * @throws SQLException
	 *             Bei Abfragefehlern
	 */
	public List<EinsatzModel> queryForAll(final boolean zeigeAbgesagte, final boolean zeigeVollbesetze,
			String titelUndVeranstaelterSuche) throws SQLException {
		// Without a logged-in user no query runs, and the result is an empty list.
		if (getCurrentUserid() == null) {
			return new LinkedList<EinsatzModel>();
		}

		if (titelUndVeranstaelterSuche == null) {
			titelUndVeranstaelterSuche = "";
		}

		QueryBuilder<EinsatzModel, Long> builder = getDao().queryBuilder();

		// ORMLite keeps clauses on a stack. Passing where itself to and() takes the clause already
		// built, so each block below is ANDed onto the user filter and everything before it.
		Where<EinsatzModel, Long> where = builder.where();
		where.eq("ref_user_id", getCurrentUserid());

		// Entries without an end date stay listed until one day after their sortdate. Entries with
		// an end date drop out once that date has passed, unless their rueckmeldung is set.
		Calendar dateMinus24 = Calendar.getInstance();
		dateMinus24.add(Calendar.DAY_OF_MONTH, -1);
		// Nur noch zukünftige Termine oder die sich in der Rückmeldung befinden
		where.and(where,
				where.or(
						// In die Zukunft?
						where.or(
								// Einsatz nur Startdatum?
								where.and(where.isNull("enddate"),
										where.gt("sortdate", dateMinus24.getTime())),
								// Oder in der Zukunft geendet?
								where.and(where.isNotNull("enddate"),
										where.gt("enddate", new Date()))),
						// In der Rückmeldung?
						where.ne("rueckmeldung", StatusDienst.NOT_GIVEN)));

		// Abgesagte anzeigen?
		if (!zeigeAbgesagte) {
			where.and().ne("status_helfer", HelferMeldungTyp.ABGESAGT);
		}

		// Vollbesetzte Dienste ausblenden?
		if (!zeigeVollbesetze) {
			where.and(where,
					where.or(where.eq("voll_besetzt", false),
							where.eq("status_helfer", HelferMeldungTyp.FEST),
							where.eq("status_helfer", HelferMeldungTyp.MELD)));
		}

		// Titel und Veranstaltersuche
		if (!titelUndVeranstaelterSuche.isEmpty()) {
			// Wrapped in % so the term may match anywhere in the title or the organiser.
			titelUndVeranstaelterSuche = "%" + titelUndVeranstaelterSuche + "%";
			where.and(where,
					where.or(where.like("bezeichnung", titelUndVeranstaelterSuche),
							where.like("veranstalter", titelUndVeranstaelterSuche)));
		}

		builder.setWhere(where);
		builder.orderBy("sortdate", true);

		return builder.query();

	}

	/**
	 * Liefert alle Einsätze des Benutzers mit der angegebenen Online-ID, nach Datum sortiert
	 * 
	 * @param onlineId
	 * @return
	 * @throws SQLException
	 */
	public List<EinsatzModel> queryForSameOnlineId(final long onlineId) throws SQLException {
		QueryBuilder<EinsatzModel, Long> builder = getDao().queryBuilder();

		Where<EinsatzModel, Long> where = builder.where();
		where.eq("ref_user_id", getCurrentUserid());

		where.and().eq("online_id", onlineId);

		builder.setWhere(where);
		builder.orderBy("sortdate", true);

		return builder.query();

	}

	/**
	 * 
	 * @param (zeitraumId)
	 *            ZeitraumID zum finden
	 * @return (Einsatz) der der ZeitraumID entsprechende Einsatz
	 * @throws SQLException
	 *             Bei Abfragefehlern
	 */
	public EinsatzModel queryForZeitraumId(final long zeitraumId) throws SQLException {
		QueryBuilder<EinsatzModel, Long> builder = getDao().queryBuilder();

		Where<EinsatzModel, Long> where = builder.where();
		where.eq("ref_user_id", getCurrentUserid());

		where.and().eq("zeitraum_id", zeitraumId);

		builder.setWhere(where);

		// Returns null when no entry of the current user has this zeitraum id.
		return builder.queryForFirst();

	}

	@Override
	public List<EinsatzModel> queryForAll(boolean checkUser) throws SQLException {
		throw new DevelopingErrorException("Method queryforall(Boolean) not supported for Einsatzlist");
	}

	/**
	 * Detail rows are removed first, by online id and user id. The returned count covers only the
	 * deleted entry rows.
	 */
	public int delete(EinsatzModel mItem) throws SQLException {
		/*
		 * Detailslöschung initiieren
		 */
		EinsatzDetailDataSource detailDataSource = new EinsatzDetailDataSource(getContext(), getDbHelper(), mItem);
		detailDataSource.delete(mItem.getOnlineId(), mItem.getUserId());

		int anz = getDao().delete(mItem);

		Log.i(LOG_TAG, anz + " Einsatz wurde geloescht.");

		return anz;
	}
}
