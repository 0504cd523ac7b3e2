/*
 * Reads the current user's contacts with one hand-built SQL query that left-joins the
 * qualification table three times, once per list position, to attach short and long qualification
 * names. queryForGroup stores a group bitmask and a search text in fields, and these stay set and
 * shape every later query on the instance, including queryForUserId. getContactPlainSql builds the
 * statement, and getContactQueryRaw binds its parameters in placeholder order and maps each row by
 * column name into a ContactModel. The three phone number pairs are gathered during mapping and
 * turned into Telefonnummer objects only after all columns are read.
 */
package com.sellatix.mobile.storage;

import android.content.Context;
import android.util.Log;

import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.Telefonnummer;
import com.sellatix.mobile.exceptions.DevelopingErrorException;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.List;

/**
 * Kontaktdatenbanktabelle.
 * 
 */
public class ContactDataSource extends HiOrgDataSource<ContactModel, Long> {

	private static final String LOG_TAG = ContactDataSource.class.getName();

	// Alias fuer Abfragen
	private static final String COL_NAME_CONTACT_ID = "contactID";
	private static final String COL_NAME_CONTACT_ACCOUNT = "contactAcc";
	private static final String COL_NAME_CONTACT_NAME = "contactName";
	
	/**
	 * Group filter: 0 means no filter, -1 selects only rows with group_id -1, and any other value
	 * keeps rows whose group_id shares at least one bit with it.
	 */
	private long mBitmask = 0;
	/**
	 * Search text for name or first name; null is treated as empty, which means no search filter.
	 */
	private String mSearchQuery = "";

	public ContactDataSource(final Context context, final HiOrgOrmDbHelper dbHelper) {
		super(context, dbHelper, dbHelper.createContactModelDAO());
	}


	/**
	 * Assembles the WHERE clause as ref_user_id=? followed by the list, group, search and caller
	 * conditions in that order, which is also the order getContactQueryRaw binds its arguments in.
	 * whereZusatz may carry its own ? placeholders, and it comes last so its values follow the
	 * search patterns.
	 */
	private String getContactPlainSql(final String whereZusatz, boolean onlyShowInListEntries) {
		final String listenPosCol = "listen_position";
		final String whereBitmask = createWhereBitMask();
		String whereAdditionalBitmask = "";
		// The list view only shows flagged entries, and unless the bitmask itself asks for group
		// -1, contacts in group -1 are hidden.
		if (onlyShowInListEntries) {
			whereAdditionalBitmask = " AND show_in_list == 1";
			if (mBitmask != -1) {
				whereAdditionalBitmask += " AND group_id<> -1";
			}
		}
		String whereAdd = whereZusatz == null ? "" : whereZusatz;
				
		// A null or empty extra condition adds nothing; otherwise it is joined with AND.
		if (!whereAdd.isEmpty()) {
			whereAdd = " AND " + whereAdd;
		}
		String searchString = "";
		if (mSearchQuery == null) {
			mSearchQuery = "";
		}
		// Two placeholders, one for the contactName alias and one for vorname, and both receive
		// the same pattern.
		if (!mSearchQuery.isEmpty()) {
			searchString= " AND ("+ COL_NAME_CONTACT_NAME+" LIKE ? OR vorname LIKE ?)";
		}
		// The aliases give the contact's id, account and name fixed result names that mapRow
		// matches on, because the contact name would otherwise share the name column with the
		// qualification joins. Each join also matches on ref_user_id and listen_position, so a
		// qualification only fills the slot for its own position and user; with no match the q
		// columns are null.
		String plainSql = "SELECT hiorg__contacts._id AS " + COL_NAME_CONTACT_ID
				+ ",hiorg__contacts.account AS " + COL_NAME_CONTACT_ACCOUNT
				+ ",user_id,kuerzel,"
				+ "hiorg__contacts.name AS " + COL_NAME_CONTACT_NAME + ","
				+ "vorname,sortname,"
				+ "telpriv,telpriv_anzeige,"
				+ "teldienst,teldienst_anzeige,"
				+ "handy,handy_anzeige,"
				+ "email,street_address,"
				+ "plz,city,"
				+ "dateofbirth,fahrerlaubnis,"
				+ "q1.name AS q1Name, q1.bezlang AS q1Lang,q2.name AS q2Name, q2.bezlang AS q2Lang,"
				+ "q3.name AS q3Name, q3.bezlang AS q3Lang" + " FROM hiorg__contacts"
				+ " LEFT JOIN hiorg__qualifikationen AS q1 ON hiorg__contacts.quali_1=q1.map_id"
				+ " AND hiorg__contacts.ref_user_id=q1.ref_user_id"
				+" AND q1." + listenPosCol + "=" + "1"
				+ " LEFT JOIN hiorg__qualifikationen AS q2 ON hiorg__contacts.quali_2=q2.map_id"
				+ " AND hiorg__contacts.ref_user_id=q2.ref_user_id"
				+" AND q2."+ listenPosCol + "=" + "2"
				+ " LEFT JOIN hiorg__qualifikationen AS q3 ON hiorg__contacts.quali_3=q3.map_id"
				+ " AND hiorg__contacts.ref_user_id=q3.ref_user_id"
				+" AND q3." + listenPosCol + "=" + "3"
				+ " WHERE hiorg__contacts.ref_user_id"
				+ "=?" + whereAdditionalBitmask + whereBitmask + searchString + whereAdd + " ORDER BY "
				+ "sortname ASC";
		
		Log.d(LOG_TAG, plainSql);
		return  plainSql;
	
	}
	
	
	/**
	 * Returns the list view: only show_in_list rows, filtered by whatever bitmask and search text
	 * were last stored, sorted by sortname.
	 */
	@Override
	public List<ContactModel> queryForAll() throws SQLException {
		final String user_id = getCurrentUserid();

		Log.d(LOG_TAG, "Kontaktliste zu userid: " + user_id + " wird abgefragt.");


		String plainSql = getContactPlainSql(null, true);

		GenericRawResults<ContactModel> result = getContactQueryRaw(user_id, plainSql);

		return result.getResults();
	}


	/**
	 * Führt Abfrage aus
	 * @param user_id userid des angemeldeten Benutzers
	 * @param plainSql rawSql der Abfrage
	 * @param arguments weitere Parameter nach userid und Suchparametern
	 * @return  gemappte Abfrage
	 * @throws SQLException
	 */

	private GenericRawResults<ContactModel> getContactQueryRaw(final String user_id, String plainSql ,String... arguments) throws SQLException {
		// The bound values are the user id, then two search patterns when searching, then the
		// caller's extra arguments. Example: search "Mei" with one extra argument "42" gives
		// [userId, "%Mei%", "%Mei%", "42"].
		int nummeroFCmplArguments = 1;
		if (!getSearchQuery().isEmpty()) {
			nummeroFCmplArguments = 3; //beide Referenzen
		}
		String[] finalArguments = new String[arguments.length + nummeroFCmplArguments] ;
		finalArguments[0] = user_id;
		int startsBinding = 1;
		String cSearchString = "%" + mSearchQuery +"%";

		if (!getSearchQuery().isEmpty()) {
			finalArguments[1] = cSearchString;
			finalArguments[2] = cSearchString;
			startsBinding = 3 ;
		}


		// Extra arguments start right after the fixed ones, so they line up with the placeholders
		// in whereZusatz.
		for (String argument : arguments) {
			finalArguments[startsBinding++] = argument;
		}

		// AS Aliase sind notwendig, da ansonsten die Spalten nicht korrekt gemappt werden
		return getDao().queryRaw(plainSql, new RawRowMapper<ContactModel>() {
			// Walks the columns by position, so resultColumns[i] is the value of columnNames[i]. A
			// column missing from the result leaves its setter uncalled and its phone part empty.
			@Override
			public ContactModel mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
				int i = 0;
				String telAnruf = "";
				String telAnzeige = "";
				String telDienstAnruf = "";
				String telDienstAnzeige = "";
				String handyAnruf = "";
				String handyAnzeige = "";

				ContactModel contact = new ContactModel();
				contact.setRefUserId(user_id);

				for (String columnName : columnNames) {
					if (columnName.equals(COL_NAME_CONTACT_ID)) {
						contact.setId(resultColumns[i]);
					}
					if (columnName.equals("user_id")) {
						contact.setUserId(resultColumns[i]);
					}
					if (columnName.equals(COL_NAME_CONTACT_ACCOUNT)) {
						contact.setAccount(resultColumns[i]);
					}
					if (columnName.equals("kuerzel")) {
						contact.setKuerzel(resultColumns[i]);
					}
					if (columnName.equals(COL_NAME_CONTACT_NAME)) {
						contact.setName(resultColumns[i]);
					}
					if (columnName.equals("vorname")) {
						contact.setVorname(resultColumns[i]);
					}
					if (columnName.equals("sortname")) {
						contact.setSortname(resultColumns[i]);
					}
					if (columnName.equals("telpriv")) {
						telAnruf = resultColumns[i];
					}
					if (columnName.equals("telpriv_anzeige")) {
						telAnzeige = resultColumns[i];
					}
					if (columnName.equals("teldienst")) {
						telDienstAnruf = resultColumns[i];
					}
					if (columnName.equals("teldienst_anzeige")) {
						telDienstAnzeige = resultColumns[i];
					}
					if (columnName.equals("handy")) {
						handyAnruf = resultColumns[i];
					}
					if (columnName.equals("handy_anzeige")) {
						handyAnzeige = resultColumns[i];
					}
					if (columnName.equals("email")) {
						contact.setEmail(resultColumns[i]);
					}
					if (columnName.equals("street_address")) {
						contact.setStreetAddress(resultColumns[i]);
					}
					if (columnName.equals("plz")) {
						contact.setPlz(resultColumns[i]);
					}
					if (columnName.equals("city")) {
						contact.setCity(resultColumns[i]);
					}
					if (columnName.equals("dateofbirth")) {
						contact.setDateOfBirth(resultColumns[i]);
					}
					if (columnName.equals("fahrerlaubnis")) {
						contact.setFahrerlaubnis(resultColumns[i]);
					}
					if (columnName.equals("quali_1")) {
						contact.setQuali1(resultColumns[i]);
					}
					if (columnName.equals("q1Name")) {
						contact.setQuali1Kurz(resultColumns[i]);
					}
					if (columnName.equals("q1Lang")) {
						contact.setQuali1Lang(resultColumns[i]);
					}
					if (columnName.equals("quali_2")) {
						contact.setQuali2(resultColumns[i]);
					}
					if (columnName.equals("q2Name")) {
						contact.setQuali2Kurz(resultColumns[i]);
					}
					if (columnName.equals("q2Lang")) {
						contact.setQuali2Lang(resultColumns[i]);
					}
					if (columnName.equals("quali_3")) {
						contact.setQuali3(resultColumns[i]);
					}
					if (columnName.equals("q3Name")) {
						contact.setQuali3Kurz(resultColumns[i]);
					}
					if (columnName.equals("q3Lang")) {
						contact.setQuali3Lang(resultColumns[i]);
					}
					i++;
				}
				// The call and display values arrive as separate columns in any order, so they are
				// combined only after the loop.
				contact.setTelpriv(new Telefonnummer(telAnruf, telAnzeige));
				contact.setTeldienst(new Telefonnummer(telDienstAnruf, telDienstAnzeige));
				contact.setHandy(new Telefonnummer(handyAnruf, handyAnzeige));

				return contact;
			}
		}, finalArguments);
	}

	/**
	 * Eine Query, die einen Kontakt anhand seiner UserID abruft
	 * 
	 * @param userid
	 *            userid des Kontaktes
	 * @return Kontaktmodel
	 * @throws SQLException
	 */
	public ContactModel queryForUserId(final String userid) throws SQLException {

		// Passes false so that contacts not shown in the list are still found, but the stored
		// bitmask and search text still apply. The userid argument binds to the last placeholder,
		// and only the first matching row is returned.
		String plainSql = getContactPlainSql("user_id =?",false);

		GenericRawResults<ContactModel> resultList = getContactQueryRaw(getCurrentUserid(), plainSql, userid);

		return resultList.getFirstResult();

	}

	/**
	 * Example: mask 6 yields " AND group_id&6", which keeps group 2 (2&6=2) but not group 1; mask
	 * -1 yields " AND group_id==-1".
	 */
	private String createWhereBitMask() {
		if (mBitmask == 0) {
			return "";
		}
		return " AND group_id" + (mBitmask == -1 ? "==" : "&") + mBitmask;


	}
	

	/**
	 * Abfrage aller Kontakte gemäß des Filters
	 * @param bitmask Bitmaske der Gruppen
	 * @param searchQuery Suche
	 * @return Liste der Kontakte passend zur Filterung
	 * @throws SQLException
	 */
	public List<ContactModel> queryForGroup(long bitmask, String searchQuery) throws SQLException {
		// Stores the filter before querying, and it stays in effect for later calls on this
		// instance.
		mBitmask = bitmask;
		mSearchQuery = searchQuery;
		return queryForAll();
	}

	/**
	 * Unsupported here; callers use queryForAll() or queryForGroup instead.
	 */
	@Override
	public List<ContactModel> queryForAll(boolean checkUser) throws SQLException {
		throw new DevelopingErrorException("Method queryforall(Boolean) not supported for Contacts");
	}


	private String getSearchQuery() {
		return mSearchQuery == null ? "" : mSearchQuery;
	}
}
