/*
 * Stores and reads the detail record that belongs to one EinsatzModel, identifying records by
 * detail_online_id plus ref_user_id rather than by _id. The EinsatzModel passed to the constructor
 * or setter supplies the online id for queryForAll, and reading it while unset throws. queryForAll
 * runs raw SQL that left-joins the contacts table to turn the einsatzleiter user id into a first
 * and last name. updateOrCreate tries update first and falls back to create, and delete removes
 * every matching detail row for a user.
 */
package com.sellatix.mobile.storage;

import android.content.Context;
import android.util.Log;

import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.Telefonnummer;
import com.sellatix.mobile.exceptions.DevelopingErrorException;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

/**
 * Einsatzdetails Datenbanktabellenklasse
 */
public class EinsatzDetailDataSource extends HiOrgDataSource<EinsatzDetailModel, Long> {

	protected static final String LOG_TAG = EinsatzDetailDataSource.class.getName();

	/**
	 * Source of the online id used by queryForAll and its row mapper; it may be null until it is
	 * set.
	 */
	private EinsatzModel mEinsatzModel;

	public EinsatzDetailDataSource(final Context context, final HiOrgOrmDbHelper dbHelper, EinsatzModel einsatzModel) {
		super(context, dbHelper, dbHelper.createEinsatzDetailModelDAO());

		mEinsatzModel = einsatzModel;
	}

	/**
	 * @return the mEinsatzModel
	 */
	public EinsatzModel getEinsatzModel() {
		// Fails fast, so a missing model shows up as a developer error instead of a null
		// dereference inside the query.
		if (mEinsatzModel == null) {
			throw new DevelopingErrorException("EinsatzDetailDataSource EinsatzModel not set!");
		}
		return mEinsatzModel;
	}

	/**
	 * @param mEinsatzModel
	 *            the mEinsatzModel to set
	 */
	public void setEinsatzModel(EinsatzModel mEinsatzModel) {
		this.mEinsatzModel = mEinsatzModel;
	}

	@Override
	public List<EinsatzDetailModel> queryForAll() throws SQLException {
		final String refUserId = getCurrentUserid();

		// The online id is a number written into the SQL text, while the ref user id is bound
		// through the single ? placeholder. The join matches the leader's user_id within the same
		// ref_user_id, and the contact's name and vorname are aliased to el_name and el_vorname,
		// which mapRow expects.
		String plainSql = "SELECT hiorg__einsatz_detail._id,detail_type,"
				+ "lastdetailupdate,abs_name"
				+ ",abs_adresse,"
				+ "abs_ort,abs_email,"
				+ "abs_tel,abs_tel_anzeige"
				+ ",einsatz_nr,"
				+ "anz_bes,veran_ort"
				+ ",ansprech,bem,"
				+ "bem_intern,kleidung,"
				+ "einsatzleiter,"
				+ "verpflegung,treff_ort,"
				+ "treff_zeit,gruppe,"
				+ "kategorie,dienstart,"
				+ "anz_sanis,absage_grund"
				+ ",freigabe_einteilung,name AS el_name"
				+ ",vorname AS el_vorname" + " FROM hiorg__einsatz_detail LEFT JOIN hiorg__contacts ON "
				+ "einsatzleiter="
				+ "user_id AND hiorg__einsatz_detail."
				+ "ref_user_id=hiorg__contacts."
				+ "ref_user_id WHERE detail_online_id"
				+ "=" + getEinsatzModel().getOnlineId() + " AND hiorg__einsatz_detail."
				+ "ref_user_id=?";


		// AS Aliase sind notwendig, da ansonsten die Spalten nicht korrekt
		// gemappt werden
		GenericRawResults<EinsatzDetailModel> result = getDao().queryRaw(plainSql, new RawRowMapper<EinsatzDetailModel>() {

			// Each row gets the model's online id and the current user id, because neither is read
			// from the result columns.
			@Override
			public EinsatzDetailModel mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
				EinsatzDetailModel model = new EinsatzDetailModel();
				model.setOnlineId(getEinsatzModel().getOnlineId());
				model.setRefUserId(refUserId);
				// These start as null, and when no contact matches, the LEFT JOIN also yields null
				// for both.
				String el_vorname = null;
				String el_name = null;
				// Telefonnummern
				String absTelAnruf = "";
				String absTelAnzeige = "";

				int i = 0;
				for (String columnName : columnNames) {
					if (columnName.equals("_id")) {
						model.setId(resultColumns[i]);
					}
					if (columnName.equals("detail_type")) {
						model.setType(resultColumns[i]);
					}
					if (columnName.equals("lastdetailupdate")) {
						// A date that cannot be parsed is logged, and the row is still returned.
						try {
							model.setLastdetailupdate(resultColumns[i]);
						}
						catch (ParseException e) {
							Log.e(LOG_TAG, "ParseException", e);
						}
					}
					if (columnName.equals("abs_name")) {
						model.setAbs_name(resultColumns[i]);
					}
					if (columnName.equals("abs_adresse")) {
						model.setAbs_adresse(resultColumns[i]);
					}
					if (columnName.equals("abs_ort")) {
						model.setAbs_ort(resultColumns[i]);
					}
					if (columnName.equals("abs_email")) {
						model.setAbs_email(resultColumns[i]);
					}
					if (columnName.equals("abs_tel")) {
						absTelAnruf = resultColumns[i];
					}
					if (columnName.equals("abs_tel_anzeige")) {
						absTelAnzeige = resultColumns[i];
					}
					if (columnName.equals("einsatz_nr")) {
						model.setEinsatz_nr(resultColumns[i]);
					}
					if (columnName.equals("anz_bes")) {
						model.setAnz_bes(resultColumns[i]);
					}
					if (columnName.equals("veran_ort")) {
						model.setVeran_ort(resultColumns[i]);
					}
					if (columnName.equals("ansprech")) {
						model.setAnsprech(resultColumns[i]);
					}
					if (columnName.equals("bem")) {
						model.setBem(resultColumns[i]);
					}
					if (columnName.equals("bem_intern")) {
						model.setBem_intern(resultColumns[i]);
					}
					if (columnName.equals("kleidung")) {
						model.setKleidung(resultColumns[i]);
					}
					if (columnName.equals("einsatzleiter")) {
						model.setEinsatzleiterUid(resultColumns[i]);
					}
					if (columnName.equals("verpflegung")) {
						model.setVerpflegung(resultColumns[i]);
					}
					if (columnName.equals("gruppe")) {
						model.setGruppe(resultColumns[i]);
					}
					if (columnName.equals("kategorie")) {
						model.setKategorie(resultColumns[i]);
					}
					if (columnName.equals("dienstart")) {
						model.setDienstart(resultColumns[i]);
					}
					if (columnName.equals("anz_sanis")) {
						model.setAnz_sanis(resultColumns[i]);
					}
					if (columnName.equals("absage_grund")) {
						model.setAbsage_grund(resultColumns[i]);
					}
					if (columnName.equals("freigabe_einteilung")) {
						model.setFreigabe_einteilung(resultColumns[i]);
					}
					if (columnName.equals("el_name")) {
						el_name = resultColumns[i];
					}
					if (columnName.equals("el_vorname")) {
						el_vorname = resultColumns[i];
					}
					i++;
				}
				// The call and display numbers come from separate columns, so the Telefonnummer is
				// built after all columns are read.
				model.setAbsTel(new Telefonnummer(absTelAnruf, absTelAnzeige));

				// Receives the leader's first and last name, either of which may be null.
				model.setEinsatzleiter(el_vorname, el_name);

				return model;
			}
		}, refUserId);

		return result.getResults();
	}

	/**
	 * Unsupported for details; queryForAll() without arguments is the supported read.
	 */
	@Override
	public List<EinsatzDetailModel> queryForAll(boolean checkUser) throws SQLException {
		throw new DevelopingErrorException("Method queryforall(Boolean) not supported for EinsatzDetails");
	}
	
	/**
	 * Legt entsprechende Einsatzdetails nach der OnlineId und ressource-UserId an oder updatet sie
	 * @param (EinsatzDetailModel) 
	 * @return (long) ID des Datensatzes
	 * @throws SQLException
	 */
	public long updateOrCreate(EinsatzDetailModel einsatzModel) throws SQLException {
		// An update count above zero means a record for this online id and user exists, so its id
		// is looked up. Zero means none exists, and the model is inserted.
		int einsatzUpdateAffectedRows = update(einsatzModel);
		
		if (einsatzUpdateAffectedRows != 0) {
			return getId(einsatzModel);
		}
		else {
			// Returns the id the model holds after create.
			getDao().create(einsatzModel);
			return einsatzModel.getId();
		}
		
	}
	
	/**
	 * Ermittelt die ID der Einsatzdetails
	 * @param einsatzModel
	 * @return
	 * @throws SQLException
	 */
	private long getId(EinsatzDetailModel einsatzModel) throws SQLException {

		QueryBuilder<EinsatzDetailModel, Long> builder = getDao().queryBuilder();

		// Only _id is fetched. If several rows share the online id and user, the first row
		// returned is used.
		builder.selectColumns("_id");
		builder.where().eq("detail_online_id", einsatzModel.getOnlineId()).
		and().
		eq("ref_user_id", einsatzModel.getRefUserId());
		
		// Reached only after update changed at least one row, so a matching row exists.
		EinsatzDetailModel first = builder.queryForFirst();
		return first.getId();
	}
	
	@Override
	public int update(EinsatzDetailModel einsatzModel) throws SQLException {
		// Every entry of the model's value map becomes a SET column, and each value is wrapped in
		// a SelectArg so it is bound as a parameter rather than written into the SQL.
		UpdateBuilder<EinsatzDetailModel, Long> builder = getDao().updateBuilder();

		Map<String, Object> values = einsatzModel.toValueMap();

		for (String key : values.keySet()) {
			SelectArg selectArg = new SelectArg(values.get(key));
			builder.updateColumnValue(key, selectArg);
		}

		//Einsatzdetails mit derselben Online-ID und desselben Benutzers aktualisieren
		builder.where().eq("detail_online_id", einsatzModel.getOnlineId()).and()
		.eq("ref_user_id", einsatzModel.getRefUserId());
		
		// Returns the number of rows changed; every row with the same online id and user receives
		// the same values.
		return builder.update();
	}
	
	/**
	 * Löscht alle Einsatzdetails mit der Online-ID des Benutzers
	 * 
	 * @param onlineId
	 * @param userId
	 * @return Anz
	 * @throws SQLException
	 */
	public int delete(long onlineId, String userId) throws SQLException {
		// Removes rows by online id and user id, not by _id, so every detail row of that Einsatz
		// for the user goes at once.
		DeleteBuilder<EinsatzDetailModel, Long> deleteBuilder = getDao().deleteBuilder();
		deleteBuilder.where().eq("detail_online_id", onlineId).and()
				.eq("ref_user_id", userId);

		int anz = deleteBuilder.delete();
		Log.i(LOG_TAG, anz + " EinsatzDetails wurden geloescht.");

		return anz;
	}

}
