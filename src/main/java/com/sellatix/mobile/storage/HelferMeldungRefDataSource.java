/*
 * Loads and changes helper registrations for one einsatz, working on the EinsatzDetailModel given
 * to the constructor. setHelferRefLists clears the detail's helper lists and runs a raw join of
 * registrations, contacts and up to three qualifications. Its row mapper puts each helper into the
 * detail list for its type. updateHelferStatus updates, inserts or deletes the current user's own
 * registration for the detail's einsatz. Both methods throw DevelopingErrorException when no
 * detail was given, and the generic queryForAll variants always throw.
 */
package com.sellatix.mobile.storage;

import android.content.Context;
import android.util.Log;

import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.HelferMeldungRefModel;
import com.sellatix.mobile.data.QualifikationenModel;
import com.sellatix.mobile.data.types.HelferMeldungTyp;
import com.sellatix.mobile.data.types.MeldungQualifikation;
import com.sellatix.mobile.exceptions.DevelopingErrorException;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class HelferMeldungRefDataSource extends HiOrgDataSource<HelferMeldungRefModel, Long> {
	private static final String LOG_TAG = HelferMeldungRefDataSource.class.getName();
	
	/**
	 * Shared with the caller and filled in place by setHelferRefLists; its id is the einsatz that
	 * updateHelferStatus writes to.
	 */
	private EinsatzDetailModel mEinsatzDetail;

	public HelferMeldungRefDataSource(final Context context, final HiOrgOrmDbHelper databaseHelper, final EinsatzDetailModel einsatzDetail) {
		super(context, databaseHelper, databaseHelper.createHelferMeldungRefModelDAO());
		mEinsatzDetail = einsatzDetail;
	}
	
	/**
	 * pId selects the einsatz whose registrations are loaded and is not checked against
	 * mEinsatzDetail's id. The same detail instance is returned with its lists refilled.
	 */
	public EinsatzDetailModel setHelferRefLists(long pId) throws SQLException {
		if(mEinsatzDetail == null) {
			throw new DevelopingErrorException("LogTag: " + LOG_TAG + "; No EinsatzDetails set.");
		}
		
		final long einsatz_id = pId;
		// Clearing first keeps repeated calls from adding each helper twice.
		mEinsatzDetail.clearHelferList();
		
		// The LEFT JOINs keep contacts whose qualification slots have no match, and their q
		// columns then come back null. Each join also requires the contact's ref_user_id and the
		// slot's listen_position. Rows are sorted by posbox and then by surname, both
		// case-insensitive.
		String sqlquery = "SELECT "
				+ "hirg__helfer_meldung_reference.einsatz_id,"
				+ "hirg__helfer_meldung_reference.type,"
				+ "hirg__helfer_meldung_reference.user_id,"
				+ "hirg__helfer_meldung_reference.start_time,"
				+ "hirg__helfer_meldung_reference.end_time,"
				+ "hirg__helfer_meldung_reference.posbox,"
				+ "hirg__helfer_meldung_reference.bem,"
				+ "hirg__helfer_meldung_reference.bem_einteilung,"
				+ "hirg__helfer_meldung_reference.meldung_qualifikation,"
				+ "hiorg__contacts.vorname,"
				+ "hiorg__contacts.name,"
				+ "hiorg__contacts.status,"
				
				+ "q1.name AS q1Name, "
				+ "q1.bezlang AS q1Lang, "
				+ "q1.map_id AS q1Id,"
				
				+ "q2.name AS q2Name, "
				+ "q2.bezlang AS q2Lang, "
				+ "q2.map_id AS q2Id,"
				
				+ "q3.name AS q3Name, "
				+ "q3.bezlang AS q3Lang, "
				+ "q3.map_id AS q3Id "

				+ "FROM hirg__helfer_meldung_reference,hiorg__contacts "
				// OnLeftJoin for Quali 1
				+ "LEFT JOIN hiorg__qualifikationen AS q1 ON hiorg__contacts.quali_1=q1.map_id AND hiorg__contacts.ref_user_id=q1.ref_user_id AND q1.listen_position=1 "
				// OnLeftJoin for Quali 2
				+ "LEFT JOIN hiorg__qualifikationen AS q2 ON hiorg__contacts.quali_2=q2.map_id AND hiorg__contacts.ref_user_id=q2.ref_user_id AND q2.listen_position=2 "
				// OnLeftJoin for Quali 3
				+ "LEFT JOIN hiorg__qualifikationen AS q3 ON hiorg__contacts.quali_3=q3.map_id AND hiorg__contacts.ref_user_id=q3.ref_user_id AND q3.listen_position=3 "
				+ "WHERE hirg__helfer_meldung_reference.einsatz_id="+einsatz_id+" "
				+ "AND hirg__helfer_meldung_reference.user_id=hiorg__contacts.user_id "
				+ "AND hiorg__contacts.ref_user_id=? "
				+ "ORDER BY UPPER(hirg__helfer_meldung_reference.posbox), UPPER(hiorg__contacts.name) ASC";
		
		// Registrations without a contact row for the current user are dropped by the WHERE
		// conditions.
		GenericRawResults<HelferMeldungRefModel> rawResults =
				getDao().queryRaw(sqlquery, new RawRowMapper<HelferMeldungRefModel>() {
					@Override
					public HelferMeldungRefModel mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
						HelferMeldungRefModel helfer = new HelferMeldungRefModel();
						helfer.setEinsatzId(einsatz_id);
						int counter = 0;
						// -1 marks an absent qualification; an id is parsed only when the column
						// is neither null nor empty.
						long q1 = -1;
						long q2 = -1;
						long q3 = -1;
						String q1N = null;
						String q1L = null;
						String q2N = null;
						String q2L = null;
						String q3N = null;
						String q3L = null;
						for(String name : columnNames) {
							if(name.equals("type"))
								helfer.setType(HelferMeldungTyp.createFromDB(resultColumns[counter]));
							if(name.equals("user_id"))
								helfer.setUser_id(resultColumns[counter]);
							if(name.equals("start_time")) {
								try {
									// A time that fails to parse is logged and left unset, and the
									// row is still mapped.
									helfer.setStartTime(resultColumns[counter], true);
								} catch (ParseException e) {
									Log.e(LOG_TAG, "ParseException", e);
								}
							}
							if(name.equals("end_time")) {
								try {
									helfer.setEndTime(resultColumns[counter], true);
								} catch (ParseException e) {
									Log.e(LOG_TAG, "ParseException", e);
								}
							}
							if(name.equals("posbox"))
								helfer.setPosbox(resultColumns[counter]);
							if(name.equals("bem"))
								helfer.setBemerkung(resultColumns[counter]);
							if(name.equals("bem_einteilung"))
								helfer.setBemerkungEinteilung(resultColumns[counter]);
							if(name.equals("vorname"))
								helfer.setVorname(resultColumns[counter]);
							if(name.equals("name"))
								helfer.setName(resultColumns[counter]);
							if(name.equals("status"))
								helfer.setContactStatus(ContactModel.Status.fromString(resultColumns[counter]));
							if(name.equals("meldung_qualifikation"))
								helfer.setMeldungQualifikation(MeldungQualifikation.fromString(resultColumns[counter]));
							
							// Quali1
							if(name.equals("q1Id") && resultColumns[counter] != null && !resultColumns[counter].isEmpty())
								q1 = Long.parseLong(resultColumns[counter]);
							if(name.equals("q1Name"))
								q1N = resultColumns[counter];
							if(name.equals("q1Lang"))
								q1L = resultColumns[counter];
							// Quali2
							if(name.equals("q2Id") && resultColumns[counter] != null && !resultColumns[counter].isEmpty())
								q2 = Long.parseLong(resultColumns[counter]);
							if(name.equals("q2Name"))
								q2N = resultColumns[counter];
							if(name.equals("q2Lang"))
								q2L = resultColumns[counter];
							// Quali3
							if(name.equals("q3Id") && resultColumns[counter] != null && !resultColumns[counter].isEmpty())
								q3 = Long.parseLong(resultColumns[counter]);
							if(name.equals("q3Name"))
								q3N = resultColumns[counter];
							if(name.equals("q3Lang"))
								q3L = resultColumns[counter];
							
							// Set Quali
							if(q1 != -1) {
								QualifikationenModel quali1 = new QualifikationenModel(1, q1, q1L, q1N);
								helfer.setQuali1(quali1);
							}
							if(q2 != -1) {
								QualifikationenModel quali2 = new QualifikationenModel(2, q2, q2L, q2N);
								helfer.setQuali2(quali2);
							}
							if(q3 != -1) {
								QualifikationenModel quali3 = new QualifikationenModel(3, q3, q3L, q3N);
								helfer.setQuali3(quali3);
							}
							
							counter = counter + 1;
						}
						// An unknown type throws inside the mapper, which aborts loading of all
						// remaining rows.
						switch(helfer.getType()) {
						case FEST:
							mEinsatzDetail.addToFestList(helfer);
							break;
						case MELD:
							mEinsatzDetail.addToMeldList(helfer);
							break;
						case ABGESAGT:
							mEinsatzDetail.addToAbgesagtList(helfer);
							break;
						case IMPLIZITE_ABSAGE:
							mEinsatzDetail.addToImpliziteAbsagenList(helfer);
							break;
						default: {
								throw new DevelopingErrorException("LogTag: " + LOG_TAG + "; HelferMeldungType not matching.");
							}
						}
						return helfer;
					}}
		        , getCurrentUserid());
		
		// The returned list is discarded, because the mapper already filled the detail's lists as
		// each row was read.
		rawResults.getResults();
        
		return mEinsatzDetail;
	}
	
	/**
	 * pStart and pEnd are epoch seconds as text, so "90" becomes a Date 90000 ms after the epoch.
	 * Returns the rows updated, created or deleted.
	 */
	public int updateHelferStatus(HelferMeldungTyp pHelferMeldungTyp, String pStart, String pEnd) throws SQLException {

		if(mEinsatzDetail == null) {
			throw new DevelopingErrorException("LogTag: " + LOG_TAG + "; No EinsatzDetails set.");
		}
		final long einsatz_id = mEinsatzDetail.getId();
		
		int success;
		switch(pHelferMeldungTyp) {
			case FEST:
			case MELD:
			case ABGESAGT: {
				UpdateBuilder<HelferMeldungRefModel, Long> ub = getDao().updateBuilder();
				// Only the current user's registration for this einsatz is targeted.
				ub.where().eq("einsatz_id", einsatz_id).and().eq("user_id", getCurrentUserid());
				ub.updateColumnValue("type", pHelferMeldungTyp);
				
				// Helper for Date creation (start and end are given in seconds)
				Date startDate = null;
	            Date endDate = null;
	            if (pStart != null) {
                    try {
                        // A non-numeric value is logged and the date stays null, so that column
                        // keeps its stored value.
                        startDate = new Date(Long.parseLong(pStart) * 1000);
                    } catch (NumberFormatException e) {
                            Log.e(LOG_TAG, "NumberFormatException", e);
                    }
	            }
	            if (pEnd != null) {
	                    try {
	                        endDate = new Date(Long.parseLong(pEnd) * 1000);
	                    } catch (NumberFormatException e) {
	                            Log.e(LOG_TAG, "NumberFormatException", e);
	                    }
	            }
	            
	            if (startDate != null) {
					ub.updateColumnValue("start_time", startDate);
	            }
	            if (endDate != null) {
					ub.updateColumnValue("end_time", endDate);
	            }
	            
	            success = ub.update();
	            Log.e(LOG_TAG, success+" rows updated!");
	            
	            // With no existing registration, a new one is inserted with the given type. The
	            // raw second strings are passed to its time setters instead of the converted
	            // dates.
	            if(success == 0) {
	            	HelferMeldungRefModel model = new HelferMeldungRefModel(getCurrentUserid(), "", "", pHelferMeldungTyp);
	            	model.setStartTime(pStart);
	            	model.setEndTime(pEnd);
	            	model.setEinsatzId(einsatz_id);
	            	success = getDao().create(model);
	            	Log.e(LOG_TAG, success+" rows created!");
	            }
				break;
			}
			// NULL means withdrawing the registration, so the user's row for this einsatz is
			// deleted.
			case NULL: {
				 DeleteBuilder<HelferMeldungRefModel, Long> db = getDao().deleteBuilder();
				 db.where().eq("einsatz_id", einsatz_id)
				 	.and()
				 	.eq("user_id", getCurrentUserid());
				 success = db.delete();
				 break;
			}
			default: {
				// Any other type, such as IMPLIZITE_ABSAGE, cannot be set through this method.
				throw new IllegalStateException(LOG_TAG + ": no matching HelferMeldungTyp");
			}
		}
		return success;
	}
	
	@Override
	public List<HelferMeldungRefModel> queryForAll() throws SQLException {
		throw new DevelopingErrorException("Method queryforall() not supported for HelferMeldungRef");
	}
	
	@Override
	public List<HelferMeldungRefModel> queryForAll(final boolean pCheckUser) throws SQLException {
		throw new DevelopingErrorException("Method queryforall(Boolean) not supported for HelferMeldungRef");
	}

}
