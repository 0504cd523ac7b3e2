/*
 * Represents one contact as an ORMLite row in "hiorg__contacts" and turns it into either
 * ContentValues or a list of detail-screen items. Phone numbers and the address are stored as flat
 * columns. Matching Telefonnummer and HiOrgAddress objects are built from those columns on first
 * read and then cached in fields that ORMLite does not map. String setters convert raw values:
 * numeric ids, a "t" flag, and status codes such as "a" or "g". getDetailList assembles the
 * sections in a fixed order and skips any that are empty. Qualification texts and the decoded
 * driving-licence list are never persisted, so they must be set before the details are built.
 */
package com.sellatix.mobile.data;

import android.content.ContentValues;

import com.sellatix.mobile.R;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.detailui.ContactDetailListCallback;
import com.sellatix.mobile.detailui.DetailItem;
import com.sellatix.mobile.detailui.DetailSimpleText;
import com.sellatix.mobile.detailui.DetailSimpleText_2;
import com.sellatix.mobile.detailui.EinsatzDetailDivider;
import com.sellatix.mobile.detailui.EinsatzDetailHeadline;
import com.sellatix.mobile.detailui.EinsatzDetailSectionTitle;
import com.sellatix.mobile.storage.DbModel;
import com.sellatix.mobile.tools.DataTools;
import com.sellatix.mobile.util.ListUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

@DatabaseTable(tableName = "hiorg__contacts")
public class ContactModel implements DbModel, Serializable {

	private static final long serialVersionUID = 6549404984302411044L;

	@DatabaseField(canBeNull = false, columnName = "_id")
	private long id;

	@DatabaseField(columnName = "user_id", canBeNull = false)
	private String userId;

	@DatabaseField(columnName = "ref_user_id", canBeNull = false)
	private String refUserId;

	@DatabaseField(columnName = "account", canBeNull = false)
	private String account;

	@DatabaseField(columnName = "kuerzel")
	private String kuerzel;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "vorname")
	private String vorname;

	@DatabaseField(columnName = "sortname")
	private String sortname;

	@DatabaseField(columnName = "telpriv_anzeige")
	private String telprivAnzeige;

	@DatabaseField(columnName = "telpriv")
	private String telprivAnruf;

	private Telefonnummer telpriv;

	@DatabaseField(columnName = "teldienst_anzeige")
	private String teldienstAnzeige;

	@DatabaseField(columnName = "teldienst")
	private String teldienstAnruf;

	private Telefonnummer teldienst;

	@DatabaseField(columnName = "handy_anzeige")
	private String handyAnzeige;

	@DatabaseField(columnName = "handy")
	private String handyAnruf;

	private Telefonnummer handy;

	@DatabaseField(columnName = "email")
	private String email;

	@DatabaseField(columnName = "street_address")
	private String streetAddress;

	@DatabaseField(columnName = "plz")
	private String plz;

	@DatabaseField(columnName = "city")
	private String city;

	/**
	 * Cache built by getAddress from streetAddress, plz and city; setStreetAddress, setPlz and
	 * setCity change only the columns, so an address already cached keeps its old values.
	 */
	private HiOrgAddress address;

	@DatabaseField(columnName = "dateofbirth")
	private String dateOfBirth;

	/**
	 * The six quali text fields have no columns; they are filled only through their setters, and
	 * getDetailList shows just the long texts.
	 */
	private String quali3Lang;

	private String quali3Kurz;

	private String quali2Lang;

	private String quali2Kurz;

	private String quali1Lang;

	private String quali1Kurz;

	@DatabaseField(columnName = "quali_1")
	private long quali1;

	@DatabaseField(columnName = "quali_2")
	private long quali2;

	@DatabaseField(columnName = "quali_3")
	private long quali3;

	@DatabaseField(columnName = "fahrerlaubnis")
	private long fahrerlaubnisBitmask;

	/**
	 * Licence entries decoded from fahrerlaubnisBitmask; null until getDetailList receives a
	 * non-null catalogue list, and reused by later calls that pass null.
	 */
	private List<Fahrerlaubnis> mFahrerlaubnisList;

	/*
	 * Map-Objekts speichern von Dist und Group und dann für das eigentliche
	 * Contact Objekt auch nur in einer Variable der Map.
	 */
	@DatabaseField(columnName = "dist_id", foreign = true, foreignAutoRefresh = true)
	private DistMapModel dist_model;

	/**
	 * When set, distShort and distLong take precedence over the names held in dist_model.
	 */
	private String distShort;

	private String distLong;

	@DatabaseField(columnName = "group_id", foreign = true, foreignAutoRefresh = true)
	private GroupMapModel group_model;

	/**
	 * The defaults apply to new objects; the string setters below treat any value other than "t"
	 * as false.
	 */
	@DatabaseField(columnName = "killme")
	private boolean killme = false;

	@DatabaseField(columnName = "show_in_list")
	private boolean showInList = true;

	@DatabaseField(columnName = "status")
	private Status status;

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The value is parsed as an int, so a number beyond int range throws NumberFormatException
	 * even though id is a long.
	 */
	public void setId(String id) {
		this.id = Integer.parseInt(id);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRefUserId() {
		return refUserId;
	}

	public void setRefUserId(String viewUserId) {
		this.refUserId = viewUserId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getKuerzel() {
		return kuerzel;
	}

	public void setKuerzel(String kuerzel) {
		this.kuerzel = kuerzel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVorname() {
		return vorname;
	}

	public void setVorname(String vorname) {
		this.vorname = vorname;
	}

	public String getDisplayName() {
		return DataTools.formatDisplayName(name, vorname);
	}

	public String getSortname() {
		return sortname;
	}

	public void setSortname(String sortname) {
		this.sortname = sortname;
	}

	/**
	 * The first call combines the stored call number and display number into one object; later
	 * calls return that same instance.
	 */
	public Telefonnummer getTelpriv() {
		if (telpriv == null) {
			telpriv = new Telefonnummer(telprivAnruf, telprivAnzeige);
		}
		return telpriv;
	}

	/**
	 * Writes both columns together with the cache, so toContentVal and getTelpriv stay consistent;
	 * the same pattern is used by setTeldienst and setHandy.
	 */
	public void setTelpriv(Telefonnummer telprivObj) {
		this.telprivAnruf = telprivObj.getNummerAnruf();
		this.telprivAnzeige = telprivObj.getNummerAnzeige();
		this.telpriv = telprivObj;
	}

	public Telefonnummer getTeldienst() {
		if (teldienst == null) {
			teldienst = new Telefonnummer(teldienstAnruf, teldienstAnzeige);
		}
		return teldienst;
	}

	public void setTeldienst(Telefonnummer telObj) {
		this.teldienstAnruf = telObj.getNummerAnruf();
		this.teldienstAnzeige = telObj.getNummerAnzeige();
		this.teldienst = telObj;
	}

	public Telefonnummer getHandy() {
		if (handy == null) {
			handy = new Telefonnummer(handyAnruf, handyAnzeige);
		}
		return handy;
	}

	public void setHandy(Telefonnummer telObj) {
		this.handyAnruf = telObj.getNummerAnruf();
		this.handyAnzeige = telObj.getNummerAnzeige();
		this.handy = telObj;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public HiOrgAddress getAddress() {
		if (address == null) {
			address = new HiOrgAddress(streetAddress, plz, city);
		}
		return address;
	}

	/**
	 * Updates the cache and all three columns at once, unlike the single-column setters further
	 * down.
	 */
	public void setAddress(HiOrgAddress address) {
		this.address = address;
		streetAddress = address.getStreetAddress();
		plz = address.getPostalCode();
		city = address.getCity();
	}

    public void setAddress(String streetAddress, String postalCode, String city) {
        this.address = new HiOrgAddress(streetAddress, postalCode, city);
        this.streetAddress = streetAddress;
        this.plz = postalCode;
        this.city = city;
    }

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getPlz() {
		return plz;
	}

	public void setPlz(String plz) {
		this.plz = plz;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setQuali3Lang(String quali3Lang) {
		this.quali3Lang = quali3Lang;
	}

	public void setQuali3Kurz(String quali3Kurz) {
		this.quali3Kurz = quali3Kurz;
	}

	public void setQuali2Lang(String quali2Lang) {
		this.quali2Lang = quali2Lang;
	}

	public void setQuali2Kurz(String quali2Kurz) {
		this.quali2Kurz = quali2Kurz;
	}

	public void setQuali1Lang(String quali1Lang) {
		this.quali1Lang = quali1Lang;
	}

	public void setQuali1Kurz(String quali1Kurz) {
		this.quali1Kurz = quali1Kurz;
	}

	public void setQuali1(long quali1) {
		this.quali1 = quali1;
	}

	/**
	 * An empty string leaves the previous value unchanged; text that is not numeric throws
	 * NumberFormatException from Long.parseLong. setQuali2 and setQuali3 behave identically.
	 */
	public void setQuali1(String quali1) {
		if (!quali1.isEmpty()) {
			this.setQuali1(Long.parseLong(quali1));
		}
	}

	public long getQuali1() {
		return quali1;
	}

	public String getQuali1Lang() {
		return quali1Lang;
	}

	public void setQuali2(long quali2) {
		this.quali2 = quali2;
	}

	public void setQuali2(String quali2) {
		if (!quali2.isEmpty()) {
			this.setQuali2(Long.parseLong(quali2));
		}
	}

	public long getQuali2() {
		return quali2;
	}

	public void setQuali3(long quali3) {
		this.quali3 = quali3;
	}

	public void setQuali3(String quali3) {
		if (!quali3.isEmpty()) {
			this.setQuali3(Long.parseLong(quali3));
		}
	}

	public long getQuali3() {
		return quali3;
	}

	public void setFahrerlaubnis(long fahrerlaubnis) {
		this.fahrerlaubnisBitmask = fahrerlaubnis;
	}

	/**
	 * A null, empty or unparseable value is ignored because the exception is caught, so the
	 * bitmask keeps whatever value it had before.
	 */
	public void setFahrerlaubnis(String fahrerlaubnis) {
		if (fahrerlaubnis != null && !fahrerlaubnis.isEmpty()) {
			try {
				this.setFahrerlaubnis(Long.parseLong(fahrerlaubnis));
			} catch (Exception e){ }
		}
	}

	public long getFahrerlaubnis() {
		return fahrerlaubnisBitmask;
	}

	public void createDistModel(long id, String name, String name_long) {
		this.dist_model = new DistMapModel(id, name, name_long, getAccount(),
				getUserId());
	}

	/**
	 * Returns 0 when no district is set; the long map id is narrowed to an int.
	 */
	public int getDist() {
		return dist_model == null ? 0 : (int) dist_model.getMapId();
	}

	/**
	 * Creates a placeholder model that holds only the id, with empty names, so getDistShort and
	 * getDistLong return "" unless they are set explicitly.
	 */
	public void setDist(int dist) {
		dist_model = new DistMapModel(dist, "", "", "", "");
	}

	public void setDist(String dist) {
		this.setDist(Integer.parseInt(dist));
	}

	/**
	 * Resolution order: explicit distLong, then dist_model's long name, then "". For example,
	 * after setDist(5) with no setDistLong call, the result is "".
	 */
	public String getDistLong() {
		return distLong == null ? (dist_model == null ? "" : dist_model
				.getName_long()) : distLong;
	}

	public void setDistLong(String distLong) {
		this.distLong = distLong;
	}

	public String getDistShort() {
		return distShort == null ? (dist_model == null ? "" : dist_model
				.getName()) : distShort;
	}

	public void setDistShort(String distShort) {
		this.distShort = distShort;
	}

	/**
	 * group_model must be set first, through setGroup or by loading from the database, because it
	 * is dereferenced without a null check; toContentVal depends on this.
	 */
	public long getGroup() {
		return group_model.getMapId();
	}

	public void setGroup(long group) {
		group_model = new GroupMapModel(group, "", "", "");
	}

	public void setGroup(String group) {
		this.setGroup(Long.parseLong(group));
	}

	public boolean killme() {
		return killme;
	}

	public void setKillme(boolean killme) {
		this.killme = killme;
	}

	/**
	 * Only the exact string "t" gives true; a null argument throws NullPointerException.
	 */
	public void setKillme(String killme) {
		this.setKillme(killme.equals("t"));
	}

	public boolean isShownInList() {
		return showInList;
	}

	public void setShowInList(boolean showInList) {
		this.showInList = showInList;
	}

	public void setShowInList(String showInList) {
		this.setShowInList(showInList.equals("t"));
	}

	/**
	 * Needs status and group to be set, because getStatus().toString() and getGroup() are called
	 * without a null check. Flags and status are written as a Boolean and as the enum name.
	 */
	@Override
	public ContentValues toContentVal() {
		ContentValues values = new ContentValues();

		values.put("_id", id);
		values.put("user_id", userId);
		values.put("ref_user_id", refUserId);
		values.put("account", account);
		values.put("kuerzel", kuerzel);
		values.put("name", name);
		values.put("vorname", vorname);
		values.put("sortname", sortname);
		values.put("telpriv", telprivAnruf);
		values.put("teldienst", teldienstAnruf);
		values.put("handy", handyAnruf);
		values.put("telpriv_anzeige", telprivAnzeige);
		values.put("teldienst_anzeige", teldienstAnzeige);
		values.put("handy_anzeige", handyAnzeige);
		values.put("email", email);
		values.put("street_address", streetAddress);
		values.put("plz", plz);
		values.put("city", city);
		values.put("dateofbirth", getDateOfBirth());
		values.put("dist_id", getDist());
		values.put("group_id", getGroup());
		values.put("show_in_list", isShownInList());
		values.put("quali_1", getQuali1());
		values.put("quali_2", getQuali2());
		values.put("quali_3", getQuali3());
		values.put("fahrerlaubnis", getFahrerlaubnis());
		// Status.toString yields "AKTIV" or "GESPERRT", and fromString accepts both, so a stored
		// value parses back to the same constant.
		values.put("status", getStatus().toString());

		return values;
	}

	private boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	@Override
	public String toString() {
		return sortname;
	}

	/**
	 * Builds items in this order: optional headline, phones, e-mail, address, qualifications 1 to
	 * 3, licences, birthday. A section is added only when its value is non-empty. Email and
	 * dateOfBirth must be non-null, since isEmpty is called on them directly.
	 */
	public Collection<? extends DetailItem> getDetailList(boolean showname,
			List<Fahrerlaubnis> fahrerlaubnisList, ContactDetailListCallback callback) {
		UserData userData = UserData.get(callback.getContext());

		// Passing null keeps any licence list decoded by an earlier call instead of recomputing
		// it.
		if (fahrerlaubnisList != null) {
			generateFahrerlaubnisString(fahrerlaubnisList);
		}

		List<DetailItem> list = new LinkedList<DetailItem>();

		if (showname) {
			list.add(new EinsatzDetailHeadline(getDisplayName()));
		}

		if (hasPhoneNumbers()) {
			list.add(new EinsatzDetailSectionTitle("Telefon"));

			// Places a divider only between phone entries. For example, with a mobile and a work
			// number but no private one, the result is mobile, divider, work.
			boolean showListDivider = false;
			
			if (!getHandy().isEmpty()) {
				list.add(new DetailSimpleText_2(R.layout.detail_list_simple_item_2,
						getHandy().getNummerAnzeige(), "mobil",
						callback.getTelNumOnClickHandler(getHandy().getNummerAnruf())));
				showListDivider = true;
			}
			if (!getTelpriv().isEmpty()) {
				if (showListDivider) {
			        list.add(new EinsatzDetailDivider());
			    }
				list.add(new DetailSimpleText_2(R.layout.detail_list_simple_item_2,
						getTelpriv().getNummerAnzeige(), "privat",
						callback.getTelNumOnClickHandler(getTelpriv().getNummerAnruf())));
				showListDivider = true;
			}
			if (!getTeldienst().isEmpty()) {
				if (showListDivider) {
			        list.add(new EinsatzDetailDivider());
			    }
				list.add(new DetailSimpleText_2(R.layout.detail_list_simple_item_2,
						getTeldienst().getNummerAnzeige(), "dienst",
						callback.getTelNumOnClickHandler(getTeldienst().getNummerAnruf())));
			}
		}
		if (!getEmail().isEmpty()) {
			list.add(new EinsatzDetailSectionTitle("E-Mail"));
			list.add(new DetailSimpleText_2(R.layout.detail_list_simple_item_2,
					getEmail(), "privat", 2));
		}
		if (!getAddress().isEmpty()) {
			list.add(new EinsatzDetailSectionTitle("Adresse"));
			list.add(new DetailSimpleText(
					R.layout.detail_list_simple_multiline,
					R.drawable.ic_pinpoint, getAddress().toString(),
					3));
		}
		// The section titles for the three qualification levels come from the user's settings via
		// UserData, indexed 1 to 3.
		if (!isNullOrEmpty(quali1Lang)) {
			list.add(new EinsatzDetailSectionTitle(userData.getQualiListBezeichnung(1)));
			list.add(new DetailSimpleText(R.layout.detail_list_simple_item,
					quali1Lang, true));
		}
		if (!isNullOrEmpty(quali2Lang)) {
			list.add(new EinsatzDetailSectionTitle(userData.getQualiListBezeichnung(2)));
			list.add(new DetailSimpleText(R.layout.detail_list_simple_item,
					quali2Lang, true));
		}
		if (!isNullOrEmpty(quali3Lang)) {
			list.add(new EinsatzDetailSectionTitle(userData.getQualiListBezeichnung(3)));
			list.add(new DetailSimpleText(R.layout.detail_list_simple_item,
					quali3Lang, true));
		}
		// Entries are joined with ", " by ListUtils.listToString to form a single text line.
		if (mFahrerlaubnisList != null && !mFahrerlaubnisList.isEmpty()) {
			list.add(new EinsatzDetailSectionTitle("Fahrerlaubnis"));
			String fahrerlaubnisString = ListUtils.listToString(
					mFahrerlaubnisList, ", ", null);
			list.add(new DetailSimpleText(R.layout.detail_list_simple_item,
					fahrerlaubnisString, true));
		}
		if (!getDateOfBirth().isEmpty()) {
			list.add(new EinsatzDetailSectionTitle("Geburtstag"));
			list.add(new DetailSimpleText(R.layout.detail_list_simple_item,
					getDateOfBirth(), true));
		}
		return list;
	}

	/**
	 * Decodes the stored bitmask against the supplied catalogue and caches the result in
	 * mFahrerlaubnisList.
	 */
	private void generateFahrerlaubnisString(
			List<Fahrerlaubnis> fahrerlaubnisList) {
		mFahrerlaubnisList = Fahrerlaubnis.bitmasktToList(getFahrerlaubnis(),
				fahrerlaubnisList);
	}

	/**
	 * Lets callers check whether getDetailList still needs a catalogue list to show driving
	 * licences.
	 */
	public boolean hasFahrerlaubnisStringCached() {
		return mFahrerlaubnisList != null;
	}

	private boolean hasPhoneNumbers() {
		return !getTelpriv().isEmpty() || !getTeldienst().isEmpty() || !getHandy().isEmpty();
	}

	/**
	 * Switching to GESPERRT also hides the contact from the list, but switching back to AKTIV does
	 * not set showInList to true again. Unknown codes throw IllegalArgumentException from
	 * fromString.
	 */
	public void setStatus(String status) {
		this.status = Status.fromString(status);
		if (this.status.equals(Status.GESPERRT)) {
			setShowInList(false);
		}
	}
	
	public Status getStatus() {
		return status;
	}
	
	public static enum Status {
		GESPERRT, AKTIV;
		
		/**
		 * Accepts both the short codes and the full names. Null and empty are treated as AKTIV,
		 * and anything else throws.
		 */
		public static Status fromString(String status) {
			if (status == null || status.isEmpty() || status.equals("a") || status.equals("AKTIV")) {
				return AKTIV;
			} else if (status.equals("g") || status.equals("GESPERRT")) {
				return GESPERRT;
			} else {
				throw new IllegalArgumentException("Unknown status string "
						+ status);
			}
		}
		
		/**
		 * Returns the constant names explicitly; toContentVal relies on these exact strings.
		 */
		@Override
		public String toString() {
			switch(this) {
				case GESPERRT: return "GESPERRT";
				case AKTIV: return "AKTIV";
				default: throw new IllegalArgumentException("Unknown status string enum type");
			}
		}
	}
}
