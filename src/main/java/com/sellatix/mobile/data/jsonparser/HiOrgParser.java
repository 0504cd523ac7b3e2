/*
 * Turns JSON text from the server into the app's model objects: login and session data, event
 * lists, event details, contacts, feedback forms, message templates, recipient lists and
 * send/balance results. Each public entry point rejects empty input, parses with a json-simple
 * JSONParser, checks that the top-level value is the expected object or array, and throws
 * ParseException(0) if it is not. It then copies known keys into a model, either directly or
 * through private helpers. parseLogin passes the user id it read to the list helpers, so every
 * list entry is tagged with it. parseEinsatzDetails, parseMobileAppConnect, parseStatusJson and
 * parseFeedbackStatus all judge the response with extractStatusObject.
 */
package com.sellatix.mobile.data.jsonparser;

import android.util.Log;

import com.sellatix.mobile.api.exceptions.ErrorResponseApiException;
import com.sellatix.mobile.api.veranstaltung.FeedbackStatus;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.data.Anforderungsprofil;
import com.sellatix.mobile.data.Ausbildung;
import com.sellatix.mobile.data.BenennungMitarbeiter;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.EinsatzDetailFactory;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.EinsatzRueckmeldStackModel;
import com.sellatix.mobile.data.Fahrerlaubnis;
import com.sellatix.mobile.data.GroupMapModel;
import com.sellatix.mobile.data.HelferMeldungRefModel;
import com.sellatix.mobile.data.KatMapModel;
import com.sellatix.mobile.data.LoginModel;
import com.sellatix.mobile.data.MapModel;
import com.sellatix.mobile.data.MessageTemplateModel;
import com.sellatix.mobile.data.MessageTemplateResponseModel;
import com.sellatix.mobile.data.MobileAppConnectModel;
import com.sellatix.mobile.data.PositionsBox;
import com.sellatix.mobile.data.QualifikationListe;
import com.sellatix.mobile.data.QualifikationenModel;
import com.sellatix.mobile.data.RecipientListModel;
import com.sellatix.mobile.data.RecipientModel;
import com.sellatix.mobile.data.SendMessageResponse;
import com.sellatix.mobile.data.SmsSaldoResponse;
import com.sellatix.mobile.data.Telefonnummer;
import com.sellatix.mobile.data.ZeitraumMeldeInfo;
import com.sellatix.mobile.data.ZeitraumMeldeInfoList;
import com.sellatix.mobile.data.types.AktionenMelden;
import com.sellatix.mobile.data.types.EinsatzTyp;
import com.sellatix.mobile.data.types.HelferMeldungTyp;
import com.sellatix.mobile.data.types.MeldungQualifikation;
import com.sellatix.mobile.data.types.StatusDienst;
import com.sellatix.mobile.exceptions.DebuggingException;
import com.sellatix.mobile.nachrichten.NachrichtenModul;
import com.sellatix.mobile.tools.ErrorHelpers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Holds no instance state. Every method is static and creates its own JSONParser per call, so
 * separate calls share nothing but the constants below.
 */
public class HiOrgParser {

	private static final String LOG_TAG = HiOrgParser.class.getName();

	/**
	 * These two values only select which MapModel subclass loadList builds. Any other value makes
	 * loadList add a null entry for each item.
	 */
	private static final int LIST_TYPE_GROUP = 0;
	private static final int LIST_TYPE_KAT = 3;

	/**
	 * Builds a LoginModel from the login response. The session pair is required, while env, grp,
	 * kat, the qualification lists, fe, ausbi, ical, hash and ro are all optional. account is used
	 * only to tag the group and category entries and to enrich the error message.
	 */
	public static LoginModel parseLogin(String sJSON, String account) throws ParseException {
		if (sJSON == null) {
			Log.e(LOG_TAG, "json String is NULL");
			// A null and an empty string are both rejected here, before the parser is created.
			// Malformed JSON makes parser.parse throw its own ParseException.
			throw new ParseException(0);
		}
		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONObject)) {
			Log.e(LOG_TAG, "json String kein json Object! " + obj.getClass().getName());
			throw new ParseException(0);
		}
		JSONObject jsonObj = (JSONObject) obj;

		String sess_name;
		String sess_id;
		try {
			// The session object is expected to hold one pair, whose key is the session name and
			// whose value is the session id. json-simple's JSONObject is a HashMap, so with
			// several pairs the one taken is whichever the iterator returns first.
			JSONObject sessObj = (JSONObject) jsonObj.get("sess");
			Iterator<String> s = sessObj.keySet().iterator();
			if (!s.hasNext()) {
				throw new RuntimeException("Session-Objekt hat keine Key-Value-Pairs!");
			}

			sess_name = s.next();
			sess_id = (String) sessObj.get(sess_name);
		} catch (Exception e) {
			// Any failure while reading the session is rethrown as DebuggingException: sess
			// missing, not an object, empty, or a non-string id. The message includes the account
			// and the raw response.
			throw new DebuggingException("Unbekannter Fehler beim parsen der SessionInfos aufgetreten."
					+ "Account: " + account + ", " + "Server-Response: " + sJSON, e);
		}

		LoginModel result = new LoginModel(sess_name, sess_id);

		// Each env field is copied only if its key is present. Boolean and Long fields also skip
		// an explicit null value, because unboxing null would fail. String fields pass a null
		// value straight through.
		if (jsonObj.containsKey("env")) {
			JSONObject envObj = (JSONObject) jsonObj.get("env");
			if (envObj.containsKey("am") && envObj.get("am") != null) {
				result.setShowNoTimeButton((Boolean) envObj.get("am"));
			}
			if (envObj.containsKey("n")) {
				result.setMy_name((String) envObj.get("n"));
			}
			if (envObj.containsKey("u")) {
				result.setUser_id((String) envObj.get("u"));
			}
			if (envObj.containsKey("srv")) {
				result.setServer((String) envObj.get("srv"));
			}
			if (envObj.containsKey("bez")) {
				result.setBezeichnung((String) envObj.get("bez"));
			}
			if (envObj.containsKey("pro") && envObj.get("pro") != null) {
				result.setPro((Boolean) envObj.get("pro"));
			}
			if (envObj.containsKey("perm") && envObj.get("perm") != null) {
				result.setPermZahl((Long) envObj.get("perm"));
			}
			if (envObj.containsKey("grp") && envObj.get("grp") != null) {
				// json-simple parses JSON integers as Long, so grp and termmon are cast to Long
				// and then narrowed to int. The narrowing keeps only the low 32 bits.
				result.setGroup((int) ((Long) envObj.get("grp")).longValue());
			}
			if (envObj.containsKey("san")) {
				result.setBezSanis((String) envObj.get("san"));
			}
			if (envObj.containsKey("usr")) {
				result.setBenennungMitarbeiter(parseBenennungMitarbeiter((String) envObj.get("usr")));
			}
			if (envObj.containsKey("showextlist") && envObj.get("showextlist") != null) {
				result.setShowExternList((Boolean) envObj.get("showextlist"));
			}
			if (envObj.containsKey("termmon") && envObj.get("termmon") != null) {
				result.setEinsatzMonateMax((int) ((Long) envObj.get("termmon")).longValue());
			}
		}

		// The user id is read only after env has been applied, because every list loaded below
		// stamps its entries with it. Without env it is whatever LoginModel holds by default.
		String user_id = result.getUser_id();

		if (jsonObj.containsKey("grp")) {
			Object grpListObj = jsonObj.get("grp");
			// loadList throws ParseException if grp is not an array, and returns null rather than
			// an empty list for an empty array.
			result.setGrpList(loadList(grpListObj, account, user_id, HiOrgParser.LIST_TYPE_GROUP));
		}

		if (jsonObj.containsKey("kat")) {
			Object katListObj = jsonObj.get("kat");
			result.setKatList(loadList(katListObj, account, user_id, HiOrgParser.LIST_TYPE_KAT));
		}

		// The three helpers each read their own top-level keys and fill separate parts of result,
		// so their relative order does not matter.
		loadQualifikationen(jsonObj, user_id, result);
		loadFuehrerscheinliste(jsonObj, user_id, result);
		loadAusbildungsliste(jsonObj, user_id, result);

		if (jsonObj.containsKey("ical")) {
			JSONObject icalObj = (JSONObject) jsonObj.get("ical");
			if (icalObj.containsKey("url")) {
				result.setIcalURL((String) icalObj.get("url"));
			}
		}

		if (jsonObj.containsKey("hash")) {
			result.setGrundeinstellungenHash((String) jsonObj.get("hash"));
		}

		/*
		 * Check for readonly mode
		 */
		if (jsonObj.containsKey("ro") && (boolean) ((Boolean) jsonObj.get("ro"))) {
			// Read-only mode is on only when ro is present and true. In every other case the flag
			// is still set explicitly to false.
			Log.i(LOG_TAG, "READONLY-Modus aktiv !!");
			result.setReadonlymodus(true);
		} else {
			result.setReadonlymodus(false);
			Log.d(LOG_TAG, "normaler Modus (kein readonly)");
		}

		return result;
	}

	/**
	 * Parses the six semicolon-separated forms: singular; plural; genitive 1;
	 * genitive 2; dative 1; dative 2.
	 */
	private static BenennungMitarbeiter parseBenennungMitarbeiter(String usr) {
		// A null or empty usr yields null, so the LoginModel keeps a null naming object.
		BenennungMitarbeiter result = null;
		if (usr != null && !usr.isEmpty()) {
			// The text needs at least six parts. For example, "A;B;C;D;E;F" gives singular A
			// through dative 2 F. String.split drops trailing empty strings, so "A;B;C;D;E;"
			// yields only five parts and the arr[5] access throws ArrayIndexOutOfBoundsException.
			String[] arr = usr.split(";");
			result = new BenennungMitarbeiter();
			result.setSingular(arr[0]);
			result.setPlural(arr[1]);
			result.setGenitiv1(arr[2]);
			result.setGenitiv2(arr[3]);
			result.setDativ1(arr[4]);
			result.setDativ2(arr[5]);
		}
		return result;
	}

	private static void loadFuehrerscheinliste(JSONObject jsonObj, String user_id, LoginModel result)
			throws ParseException {
		// fe is optional. When it is missing, the LoginModel's driving-licence list is left
		// untouched.
		if (jsonObj.containsKey("fe")) {
			JSONArray fuehrerJsonArr;
			try {
				fuehrerJsonArr = (JSONArray) jsonObj.get("fe");
			} catch (Exception e) {
				// ParseException(1) marks an fe value that is not an array. The list helpers in
				// this class use 1 for that case and 0 for the other parse failures.
				throw new ParseException(1);
			}
			List<Fahrerlaubnis> fahrerlaubnisList = new LinkedList<Fahrerlaubnis>();
			for (Object aFuehrerJsonArr : fuehrerJsonArr) {
				JSONObject fuehrer = (JSONObject) aFuehrerJsonArr;
				Fahrerlaubnis fahrerlaubnis = new Fahrerlaubnis(user_id);
				if (fuehrer.containsKey("k")) {
					fahrerlaubnis.setKurz((String) fuehrer.get("k"));
				}
				// i is required and unboxed, so a missing or null i throws NullPointerException. k
				// is optional, and l may be null.
				fahrerlaubnis.setBit((long) ((Long) fuehrer.get("i")));
				fahrerlaubnis.setBez((String) fuehrer.get("l"));
				fahrerlaubnisList.add(fahrerlaubnis);
			}
			result.setFhrerlList(fahrerlaubnisList);
		}
	}

	private static void loadAusbildungsliste(JSONObject jsonObject, String user_id, LoginModel result)
			throws ParseException {
		// Same shape as the driving-licence list: an optional ausbi array whose entries carry the
		// numeric id in i and the label in l. Both are tagged with user_id.
		if (jsonObject.containsKey("ausbi")) {
			JSONArray ausbJsonArr;
			try {
				ausbJsonArr = (JSONArray) jsonObject.get("ausbi");
			} catch (Exception e) {
				throw new ParseException(1);
			}
			List<Ausbildung> ausbildungsList = new LinkedList<Ausbildung>();
			for (Object anAusbJsonArr : ausbJsonArr) {
				JSONObject ausb = (JSONObject) anAusbJsonArr;
				Ausbildung ausbildung = new Ausbildung(user_id);
				ausbildung.setOnline_id((Long) ausb.get("i"));
				ausbildung.setBez((String) ausb.get("l"));
				ausbildungsList.add(ausbildung);
			}
			result.setAusbList(ausbildungsList);
		}
	}

	/**
	 * LOADS ALL 3 QUALI-LISTS
	 */
	private static void loadQualifikationen(JSONObject jsonObj, String user_id, LoginModel result)
			throws ParseException {
		// Tries keys quali_1, quali_2 and quali_3 in that order. A list that is absent, null or
		// incomplete is skipped, so result receives from zero to three lists.
		for (int i = 1; i < 4; i++) {
			QualifikationListe liste = loadQualifikationListe(i, jsonObj, user_id);
			if (liste != null) {
				result.addQualiListe(liste);
			}
		}
	}

	/**
	 * one list
	 */
	private static QualifikationListe loadQualifikationListe(int listenPosition, JSONObject jsonObj, String user_id)
			throws ParseException {
		// listenPosition is both part of the key and the position stored on the list and on each
		// entry. For example, position 2 reads quali_2, and its entries get setListenPosition(2).
		String key = "quali_" + listenPosition;
		if (jsonObj.containsKey(key)) {
			JSONObject qualiJsonObj;
			try {
				qualiJsonObj = (JSONObject) jsonObj.get(key);
			} catch (Exception e) {
				throw new ParseException(0);
			}
			// A key present with a JSON null value counts the same as a missing key.
			if (qualiJsonObj == null) {
				return null;
			}
			// Both bez and eintraege must be present, otherwise the list is dropped. An empty
			// eintraege array still yields a list with no entries.
			if (qualiJsonObj.containsKey("bez") && qualiJsonObj.containsKey("eintraege")) {
				String bez = (String) qualiJsonObj.get("bez");
				QualifikationListe liste = new QualifikationListe(bez, listenPosition);
				JSONArray eintaegeArr = (JSONArray) qualiJsonObj.get("eintraege");
				for (Object eintragObj : eintaegeArr) {
					JSONObject eintrag;
					try {
						eintrag = (JSONObject) eintragObj;
					} catch (Exception e) {
						throw new ParseException(0);
					}
					String kurz = (String) eintrag.get("k");
					String lang = (String) eintrag.get("l");
					QualifikationenModel qualEintrag = new QualifikationenModel();
					// The numeric value i is optional per entry, while k and l are copied even
					// when null.
					if (eintrag.containsKey("i") && eintrag.get("i") != null) {
						qualEintrag.setZahl((Long) eintrag.get("i"));
					}
					qualEintrag.setListenPosition(listenPosition);
					qualEintrag.setBezeichnung(kurz);
					qualEintrag.setBezeichnungLang(lang);
					qualEintrag.setRefUserId(user_id);

					liste.addEintrag(qualEintrag);
				}
				return liste;
			}
		}
		return null;
	}

	/**
	 * Builds group or category models from an array of objects with id i and name n. type picks
	 * the subclass, and account and user_id are passed into every model.
	 */
	private static List<MapModel> loadList(Object objList, String account, String user_id, int type)
			throws ParseException {
		List<MapModel> resultList = new ArrayList<MapModel>();
		if (!(objList instanceof JSONArray)) {
			Log.e(LOG_TAG, "json String kein Array!");
			throw new ParseException(0);
		}
		JSONArray array = (JSONArray) objList;
		// An empty array returns null, not an empty list, so callers must handle null. A non-array
		// value was already rejected above.
		if (array.isEmpty()) {
			Log.e(LOG_TAG, "Login Liste mit typ: " + type + " ist leer!");
			resultList = null;
		} else {
			for (Object anArray : array) {
				JSONObject item = (JSONObject) anArray;
				if (item != null) {
					// i is required: the unboxing cast throws if it is missing. Null array
					// elements are skipped.
					long id = (long) (Long) item.get("i");
					String name = (String) item.get("n");
					MapModel model;
					switch (type) {
					case HiOrgParser.LIST_TYPE_GROUP:
						model = new GroupMapModel(id, name, account, user_id);
						break;
					case HiOrgParser.LIST_TYPE_KAT:
						model = new KatMapModel(id, name, account, user_id);
						break;
					default:
						Log.e(LOG_TAG, "List type " + type + " unknown.");
						model = null;
						break;
					}
					// In the default branch model is null, and this adds a null element to the
					// list.
					resultList.add(model);
				}
			}
		}
		return resultList;
	}

	/**
	 * INCLUDES Einsatz Details, Einsatzlisten, Zeitraumbezogene Meldeliste der
	 * Helfer
	 */
	public static EinsatzDetailModel parseEinsatzDetails(String sJSON, EinsatzTyp einsatz_typ, long currentZeitraumID)
			throws ParseException, ErrorResponseApiException {
		// Parses event details for one time slot. The type picks the model class through the
		// factory, and currentZeitraumID selects which slot's helper lists are filled.
		if (sJSON == null) {
			Log.e(LOG_TAG, "json String is NULL");
			throw new ParseException(0);
		}
		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONObject)) {
			Log.e(LOG_TAG, "json String kein json Object! " + obj.getClass().getName());
			throw new ParseException(0);
		}
		EinsatzDetailModel einsatzDetails = EinsatzDetailFactory.createEinsatzDetailModel(einsatz_typ);

		JSONObject jsonObj = (JSONObject) obj;
		// The response must report status OK, otherwise ErrorResponseApiException carries the
		// fehler text. No detail fields are parsed from an error response.
		StatusObject status = extractStatusObject(jsonObj);
		if (status.isError()) {
			throw new ErrorResponseApiException(status.getMessage());
		}
		// The top-level detail fields are filled first. The slot pass then adds the lists and the
		// slot summaries to the same model.
		einsatzDetails = parseEinsatzDetailInfos(jsonObj, einsatzDetails);
		parseEinstzDetailZeitraumInfos(jsonObj, einsatzDetails, currentZeitraumID);
		return einsatzDetails;
	}

	private static void parseEinstzDetailZeitraumInfos(JSONObject jsonObj, EinsatzDetailModel einsatzDetails,
			long currentZeitraumID) throws ParseException {
		// Collects a summary for every slot in z, not only the current one. The current id is
		// stored on the list so that consumers can tell which slot it is.
		ZeitraumMeldeInfoList meldeInfos = new ZeitraumMeldeInfoList();
		meldeInfos.setCurrentZeitraumId(currentZeitraumID);
		Object zeitraumObj =  jsonObj.get("z");
		// z is required. If it is missing or not an array, the whole detail parse fails with
		// ParseException(0).
		if (!(zeitraumObj instanceof JSONArray)) {
			Log.e(LOG_TAG, "json String kein Array!");
			throw new ParseException(0);
		}
		JSONArray zeitraumArr =  (JSONArray)zeitraumObj;
		for (Object aZeitraumArr : zeitraumArr) {
			JSONObject zeitraum = (JSONObject) aZeitraumArr;
			// Each slot summary is an EinsatzModel used through its ZeitraumMeldeInfo view. The
			// slot id in i is required, and d is applied only when it is non-null.
			ZeitraumMeldeInfo meldeInfo = new EinsatzModel();
			long zeitraumId = (long) ((Long) zeitraum.get("i"));
			meldeInfo.setZeitraumId(zeitraumId);
			Object vollBesetztObj = zeitraum.get("d");
			if (vollBesetztObj != null) {
				meldeInfo.setVollBesetzt((Boolean) vollBesetztObj);
			}
			meldeInfo.setRueckmeldung((String) zeitraum.get("r"));
			meldeInfo.setStatus_helfer((String) zeitraum.get("h"));
			if (zeitraum.containsKey("q") && zeitraum.get("q") != null) {
				meldeInfo.setMeldungQualifikation((String) zeitraum.get("q"));
			}
			meldeInfo.setTreffpunkt((String) zeitraum.get("tp"));
			meldeInfo.setTreffzeit((String) zeitraum.get("tz"));
			meldeInfo.setMeldeBlocker((String) zeitraum.get("bl"));
			
			// am is passed as-is, possibly null, to AktionenMelden.fromJSON, which decides how a
			// missing value is handled.
			AktionenMelden aktionenMelden = AktionenMelden.fromJSON((JSONArray)zeitraum.get("am"));
			meldeInfo.setErlaubteAktionen(aktionenMelden);
			meldeInfos.add(meldeInfo);

			/*
			 * Iteriere durch alle Zeiträume. Wo die aktuelle ID ist - da gibt es die Einsatzdetail-Daten.
			 */
			if (currentZeitraumID == zeitraumId) {

				// Only the slot whose id equals currentZeitraumID supplies the helper lists and
				// the requirement profiles. If no slot matches, these model fields stay as the
				// factory created them.
				List<PositionsBox> list;
				// Position boxes are parsed before the lists because parseEinsatzMeldung looks up
				// each FEST entry's position name in them. Without pb the lookup runs against an
				// empty list.
				if (zeitraum.containsKey("pb")) {
					list = parsePositionBoxes(zeitraum.get("pb"));
				} else {
					list = new LinkedList<PositionsBox>();
				}
				/*
				 * [f] = Festliste
				 * [m] = Meldeliste
				 * [a] = Absagenliste
				 * [ai] = implizite Absagen
				 */
				if (zeitraum.containsKey("f")) {
					// Each list is replaced only when its key is present. An empty array sets the
					// field to null, as parseEinsatzMeldung returns.
					einsatzDetails.setFestList(parseEinsatzMeldung(zeitraum.get("f"), HelferMeldungTyp.FEST, list));
				}
				if (zeitraum.containsKey("m")) {
					einsatzDetails.setMeldList(parseEinsatzMeldung(zeitraum.get("m"), HelferMeldungTyp.MELD, list));
				}
				if (zeitraum.containsKey("a")) {
					einsatzDetails
							.setAbgesagtList(parseEinsatzMeldung(zeitraum.get("a"), HelferMeldungTyp.ABGESAGT, list));
				}
				if (zeitraum.containsKey("ai")) {
					einsatzDetails.setAbgesagtImplizitList(parseEinsatzMeldung(zeitraum.get("ai"),
							HelferMeldungTyp.IMPLIZITE_ABSAGE, list));
				}
				if (zeitraum.containsKey("ap")) {
					einsatzDetails.setAnforderungsprofile(parseAnforderungsprofile(zeitraum.get("ap")));
				}
			}
		}
		einsatzDetails.setZeitraumMeldeInfos(meldeInfos);
	}

	/**
	 * Converts the ap array into requirement profiles. Every numeric field is optional and is set
	 * only when non-null, while b and t are copied even when null.
	 */
	private static List<Anforderungsprofil> parseAnforderungsprofile(Object profileObjList) throws ParseException {
		if(!(profileObjList instanceof JSONArray)){
			throw new ParseException(0);
		}
		JSONArray profileArray =  (JSONArray)profileObjList;
		List<Anforderungsprofil> result = new LinkedList<Anforderungsprofil>();
		for(Object obj : profileArray){
			JSONObject profileJson =  (JSONObject)obj;
			Anforderungsprofil profile = new Anforderungsprofil();
			
			Object anz = profileJson.get("az");
			if(anz != null){
				// The count arrives as Long and is narrowed to int for setAnzahl.
				long anzL = (Long)anz;
				profile.setAnzahl((int)anzL);
			}
			Object qual1 = profileJson.get("q1");
			if(qual1 != null){
				profile.setQuali1((long)((Long) qual1));
			}
			Object qual2 = profileJson.get("q2");
			if(qual2 != null){
				profile.setQuali2((long)((Long)qual2));
			}
			Object qual3 = profileJson.get("q3");
			if(qual3 != null){
				profile.setQuali3((long)((Long)qual3));
			}
			Object ausb1 = profileJson.get("a1");
			if(ausb1 != null){
				profile.setAusbildung1((long)((Long)ausb1));
			}
			Object ausb2 = profileJson.get("a2");
			if(ausb2 != null){
				profile.setAusbildung2((long)((Long)ausb2));
			}
			Object fe = profileJson.get("fe");
			if(fe != null){
				profile.setFahrerlaubnis((long)((Long)fe));
			}
			profile.setBemerkung((String)profileJson.get("b"));
			profile.setType((String)profileJson.get("t"));
			result.add(profile);
		}
		return result;
	}

	private static List<PositionsBox> parsePositionBoxes(Object objList) throws ParseException {
		// Reads an object that maps position ids, written as decimal strings, to position names.
		// For example, {"7":"Fahrer"} yields one box with id 7. A value that is not an object is
		// only logged at debug level and gives an empty list, unlike the array helpers, which
		// throw.
		List<PositionsBox> resultList = new LinkedList<PositionsBox>();
		if (!(objList instanceof JSONObject)) {
			Log.d(LOG_TAG, "#parsePositionBoxes: json String kein jsonObject!");
		} else {
			JSONObject item = (JSONObject) objList;
			for (Object anItem : item.keySet()) {
				String key = (String) anItem;
				// The key is parsed with Integer.parseInt and then widened to long. A non-numeric
				// key, or one beyond the int range, throws NumberFormatException.
				long id = Integer.parseInt(key);
				PositionsBox positionsBox = new PositionsBox();
				positionsBox.id = id;
				positionsBox.bezeichnung = (String) item.get(key);
				resultList.add(positionsBox);
			}
		}
		return resultList;
	}

	/**
	 * e.g. Festliste.. Meldeliste..
	 */
	private static List<HelferMeldungRefModel> parseEinsatzMeldung(Object objList, HelferMeldungTyp type,
			List<PositionsBox> positionBoxes) throws ParseException {
		// Builds helper entries of one list type. u is the user id, b and be are remarks, q is an
		// optional qualification, and s and e are optional start and end times as Unix timestamps.
		if (!(objList instanceof JSONArray)) {
			Log.e(LOG_TAG, "json String kein Array!");
			throw new ParseException(0);
		}
		List<HelferMeldungRefModel> resultList = new ArrayList<HelferMeldungRefModel>();
		JSONArray array = (JSONArray) objList;
		// An empty array returns null, not an empty list. Null elements are skipped.
		if (array.isEmpty()) {
			Log.i(LOG_TAG, "Helfermeldung Liste vom Typ: " + type + " ist leer!");
			resultList = null;
		} else {
			for (Object anArray : array) {
				JSONObject item = (JSONObject) anArray;
				if (item != null) {
					String user_id = (String) item.get("u");
					Object startObj = item.get("s");
					Object endObj = item.get("e");
					PositionsBox positionsBox = null;
					// Only FEST entries can carry a position, with pi as the box id and pr as the
					// rank. When pi is present, pr is also required, because it is unboxed.
					if (type.equals(HelferMeldungTyp.FEST)) {
						Object piObj = item.get("pi");
						if (piObj != null) {
							positionsBox = new PositionsBox();
							positionsBox.id = (Long) piObj;
							positionsBox.rank = (long) ((Long) item.get("pr"));
							// The name is copied from the matching box parsed from pb. The result
							// of getItemById is dereferenced directly, so pi has to name a box
							// that exists in positionBoxes.
							positionsBox.bezeichnung = PositionsBox.getItemById(positionsBox.id, positionBoxes).bezeichnung;
						}
					}
					String bem = (String) item.get("b");
					String bemEinteilung = (String) item.get("be");
					
					HelferMeldungRefModel model = new HelferMeldungRefModel(user_id, bem, bemEinteilung, type);
					
					if (item.containsKey("q") && item.get("q") != null) {
						model.setMeldungQualifikation(MeldungQualifikation.create((String)item.get("q")));
					}
					
					model.setPosbox(positionsBox);
					if (startObj != null) {
						model.setStartTimeFromUnixTS((Long) startObj);
					}
					if (endObj != null) {
						model.setEndTimeFromUnixTS((Long) endObj);
					}
					resultList.add(model);
				}
			}
		}
		return resultList;
	}

	/**
	 * parse all details
	 */
	private static EinsatzDetailModel parseEinsatzDetailInfos(JSONObject infoObj, EinsatzDetailModel einsatzDetails) {
		// Fills the given model in place and returns the same instance. Optional Boolean and Long
		// fields are set only when non-null, while strings are copied even if absent.
		einsatzDetails.setOnlineId((Long) infoObj.get("i"));
		einsatzDetails.setEinsatz_nr((String) infoObj.get("nr"));
		if (infoObj.containsKey("bes") && infoObj.get("bes") != null) {
			einsatzDetails.setAnz_bes((Long) infoObj.get("bes"));
		}
		einsatzDetails.setBem((String) infoObj.get("bem"));
		einsatzDetails.setKleidung((String) infoObj.get("kl"));
		if (infoObj.containsKey("v") && infoObj.get("v") != null) {
			einsatzDetails.setVerpflegung((Boolean) infoObj.get("v"));
		}
		if (infoObj.containsKey("g") && infoObj.get("g") != null) {
			einsatzDetails.setGruppe((Long) infoObj.get("g"));
		}
		if (infoObj.containsKey("kat") && infoObj.get("kat") != null) {
			einsatzDetails.setKategorie((Long) infoObj.get("kat"));
		}

		einsatzDetails.setEinsatzleiterUid((String) infoObj.get("e"));
		if (infoObj.containsKey("zgb") && infoObj.get("zgb") != null) {
			einsatzDetails.setZeitraeumeGleichBehandeln((Boolean) infoObj.get("zgb"));
		}
		if (infoObj.containsKey("ms")) {
			Object meldeschluss = infoObj.get("ms");
			if (meldeschluss != null) {
				einsatzDetails.setMeldeschlussFromUnixTimestamp((Long) meldeschluss);
			}
		}
		Object dienstartObj = infoObj.get("d");
		// d is applied only when it is a string. Any other type, such as a number, is ignored
		// without an error.
		if (dienstartObj != null && dienstartObj instanceof String) {
			einsatzDetails.setDienstart((String) infoObj.get("d"));
		}

		if (infoObj.containsKey("fe") && infoObj.get("fe") != null) {
			einsatzDetails.setFreigabe_einteilung((Boolean) infoObj.get("fe"));
		}
		einsatzDetails.setVeran_ort((String) infoObj.get("vo"));

		// A coordinate with the wrong type does not abort the parse. The failure is logged and
		// reported, and parsing continues. For example, json-simple reads a whole-number 48 as
		// Long, so the Double cast throws and the detail keeps going without coordinates.
		try {
			if (infoObj.containsKey("volat") && infoObj.get("volat") != null) {
				einsatzDetails.setVeranOrtLatitude((Double) infoObj.get("volat"));
			}
			if (infoObj.containsKey("volon") && infoObj.get("volon") != null) {
				einsatzDetails.setVeranOrtLongitude((Double) infoObj.get("volon"));
			}
		} catch (Exception e) {
			String err = "Parse-Fehler ID " + String.valueOf(einsatzDetails.getOnlineId()) + ": lat="
					+ String.valueOf(infoObj.get("volat")) + " / lon=" + String.valueOf(infoObj.get("volon"));
			Log.e(LOG_TAG, err, e);
			ErrorHelpers.sendAcraIllegalStateReport("Parse-Fehler", e);
		}
		einsatzDetails.setAbs_name((String) infoObj.get("an"));
		einsatzDetails.setAbs_adresse((String) infoObj.get("aa"));
		einsatzDetails.setAbs_ort((String) infoObj.get("ao"));
		einsatzDetails.setAbs_email((String) infoObj.get("ae"));

		String nummerAnruf = (String) infoObj.get("at");
		String nummerAnzeige = (String) infoObj.get("atu");
		// The organiser phone is built from two forms: at is the number used for dialling and atu
		// is the number shown.
		einsatzDetails.setAbsTel(new Telefonnummer(nummerAnruf, nummerAnzeige));
		einsatzDetails.setBem_intern((String) infoObj.get("bei"));
		einsatzDetails.setAnsprech((String) infoObj.get("ans"));
		// Records the local time of this parse, not any time taken from the response.
		einsatzDetails.setLastdetailupdate(new Date(System.currentTimeMillis()));

		return einsatzDetails;
	}

	/**
	 * Flattens the event list into one EinsatzModel per time slot. Two events with three and one
	 * slots give four models, each carrying its event's id, type, organiser and name. The list is
	 * stamped with auth's user id and organisation.
	 */
	public static List<EinsatzModel> parseEinsatzList(String sJSON, HiOrgAuthType auth) throws ParseException {
		List<EinsatzModel> resultList = new LinkedList<EinsatzModel>();
		if (sJSON == null) {
			Log.e(LOG_TAG, "json String is NULL");
			throw new ParseException(0);
		}
		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONArray)) {
			Log.e(LOG_TAG, "json String kein Array!");
			throw new ParseException(0);
		}
		JSONArray array = (JSONArray) obj;

		// Unlike loadList, an empty array returns an empty list rather than null.
		if (array.isEmpty()) {
			Log.d(LOG_TAG, "Einsatzliste ist leer");

		} else {
			for (Object aArray : array) {
				JSONObject einsatz = (JSONObject) aArray;
				if (einsatz != null) {
					EinsatzTyp typ = EinsatzTyp.create((String) einsatz.get("t"));
					long onlineVeranstaltungId = (long) ((Long) einsatz.get("i"));
					String veranstalter = (String) einsatz.get("v");
					String bez = (String) einsatz.get("b");
					
					// f is optional, and missing or null counts as released.
					boolean veranstaltungFreigegeben = true;
					if (einsatz.containsKey("f") && einsatz.get("f") != null) {
						veranstaltungFreigegeben = (Boolean)einsatz.get("f");
					}
					
					String zeitraum_typ = (String) einsatz.get("zt");
					Object zeitraumObj = einsatz.get("z");
					// Every event needs a z array of slots. If one event lacks it, the whole list
					// parse fails rather than skipping that event.
					if (!(zeitraumObj instanceof JSONArray)) {
						throw new ParseException(0);
					}
					JSONArray zeitraeume = (JSONArray) zeitraumObj;
					for (Object aZeitraeume : zeitraeume) {
						JSONObject zeitraum = (JSONObject) aZeitraeume;
						EinsatzModel einsatzModel = new EinsatzModel();
						long zeitraum_id = (long) ((Long) zeitraum.get("i"));

						einsatzModel.setOnlineId(onlineVeranstaltungId);
						einsatzModel.setUserId(auth.getUserId());
						einsatzModel.setTyp(typ);
						einsatzModel.setVeranstalter(veranstalter);
						einsatzModel.setZeitraumId(zeitraum_id);
						einsatzModel.setZeitraumTyp(zeitraum_typ);
						einsatzModel.setVeranstaltungFreigegeben(veranstaltungFreigegeben);
						// s is required as a Long and becomes the sort date. The end and helper
						// start and end times are optional.
						einsatzModel.setSortdateFromUnixTimestamp((Long) zeitraum.get("s"));

						Object enddate = zeitraum.get("e");
						if (enddate != null) {
							einsatzModel.setEnddateFromUnixTimestamp((Long) enddate);
						}
						if (zeitraum.containsKey("hs") && zeitraum.get("hs") != null) {
							einsatzModel.setHelferStartDateFromUnixTimestamp((Long) zeitraum.get("hs"));
						}
						if (zeitraum.containsKey("he") && zeitraum.get("he") != null) {
							einsatzModel.setHelferEndDateFromUnixTimestamp((Long) zeitraum.get("he"));
						}
						einsatzModel.setBezeichnung(bez);
						if (zeitraum.containsKey("b") && zeitraum.get("b") != null) {
							einsatzModel.setZeitraumBezeichnung((String) zeitraum.get("b"));
						}
						einsatzModel.setStatus_helfer((String) zeitraum.get("h"));
						Object vollBesetzt = zeitraum.get("d");
						if (vollBesetzt != null) {
							einsatzModel.setVollBesetzt((Boolean) vollBesetzt);
						}
						// A missing r key stores StatusDienst.NOT_GIVEN, but an r present with a
						// null value stores null.
						if (zeitraum.containsKey("r")) {
							einsatzModel.setRueckmeldung((String) zeitraum.get("r"));
						} else {
							einsatzModel.setRueckmeldung(StatusDienst.NOT_GIVEN);
						}
						einsatzModel.setAccount(auth.getOrga());
						resultList.add(einsatzModel);
					}

				}
			}
		}
		return resultList;
	}

	/**
	 * Decodes as UTF-8 form encoding, so "+" becomes a space and "%20" becomes a space. null
	 * passes through as null instead of reaching URLDecoder.
	 */
	private static String urlDecode(String string) throws UnsupportedEncodingException {
		return string == null ? null : URLDecoder.decode(string, "UTF-8");
	}

	/**
	 * Reads the connect response. A non-OK status only clears loginAllowed instead of throwing,
	 * and the URLs and timeout are read in either case.
	 */
	public static MobileAppConnectModel parseMobileAppConnect(String sJSON) throws ParseException {
		if (sJSON == null) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "String to parse is empty.");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object object = parser.parse(sJSON);
		if (!(object instanceof JSONObject)) {
			Log.e(LOG_TAG, "json String kein JSONObject!");
			throw new ParseException(0);
		}
		JSONObject jsonObject = (JSONObject) object;
		MobileAppConnectModel result = new MobileAppConnectModel();
		
		StatusObject status = extractStatusObject(jsonObject);
		// extractStatusObject needs a status key, so the response must carry one even when login
		// is refused.
		result.setLoginAllowed(!status.isError());
		result.setUrlRead((String) getValueOrNull("url_read", jsonObject));
		result.setUrlWrite((String) getValueOrNull("url_write", jsonObject));
		result.setMessage(status.getMessage());
		// The same fehler text, or null, fills both the general message and the login-refused
		// message.
		result.setLoginNotAllowedMsg(status.getMessage());

		Object timeout = getValueOrNull("timeout", jsonObject);
		if (timeout != null) {
			result.setConnectionTimeout((Long) timeout);
		}
		return result;
	}

	/**
	 * Gives null both for a missing key and for a key mapped to JSON null.
	 */
	private static Object getValueOrNull(String key, JSONObject jsonObject){
		return !jsonObject.containsKey(key) ? null : jsonObject.get(key);
	}
	
	/**
	 * Builds contact models from an array. Every string field is URL-decoded as UTF-8, and each
	 * contact is tagged with auth's user id and organisation.
	 */
	public static List<ContactModel> parseContactList(String sJSON, HiOrgAuthType auth) throws ParseException,
			UnsupportedEncodingException {
		List<ContactModel> resultList = new LinkedList<ContactModel>();

		if (sJSON == null) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();

		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONArray)) {
			Log.e(LOG_TAG, "json String kein Array!");
			throw new ParseException(0);
		}
		JSONArray array = (JSONArray) obj;

		if (array.isEmpty()) {
			Log.d(LOG_TAG, "Kontaktliste ist leer");
		} else {
			for (Object anArray : array) {
				JSONObject contact = (JSONObject) anArray;
				if (contact == null) {
					Log.e(LOG_TAG, "contact is null");
				} else {
					ContactModel contactModel = new ContactModel();
					// id, u and ki are read without a containsKey check. Each contact is therefore
					// expected to carry them, because URLDecoder.decode is given the value
					// directly.
					contactModel.setId(URLDecoder.decode((String) contact.get("id"), "UTF-8"));
					contactModel.setUserId(URLDecoder.decode((String) contact.get("u"), "UTF-8"));
					contactModel.setRefUserId(auth.getUserId());
					contactModel.setAccount(auth.getOrga());
					if (contact.containsKey("k")) {
						contactModel.setKuerzel(URLDecoder.decode((String) contact.get("k"), "UTF-8"));
					}
					if (contact.containsKey("l")) {
						contactModel.setName(URLDecoder.decode((String) contact.get("l"), "UTF-8"));
					}
					if (contact.containsKey("f")) {
						contactModel.setVorname(URLDecoder.decode((String) contact.get("f"), "UTF-8"));
					}
					if (contact.containsKey("s")) {
						contactModel.setSortname(URLDecoder.decode((String) contact.get("s"), "UTF-8"));
					}
					// Each phone is read from a base key plus an optional display variant with a
					// "u" suffix: h and hu, o and ou, m and mu.
					contactModel.setTelpriv(getJsonTelefon(contact, "h"));
					contactModel.setTeldienst(getJsonTelefon(contact, "o"));
					contactModel.setHandy(getJsonTelefon(contact, "m"));

					if (contact.containsKey("e")) {
						contactModel.setEmail(URLDecoder.decode((String) contact.get("e"), "UTF-8"));
					}
					if (contact.containsKey("se")) {
						contactModel.setShowInList(URLDecoder.decode((String) contact.get("se"), "UTF-8"));
					}
					// Missing address parts default to an empty string rather than null, so
					// setAddress always receives three strings.
					String streetAddress = "", city = "", postalCode = "";
					if (contact.containsKey("a")) {
						streetAddress = URLDecoder.decode((String) contact.get("a"), "UTF-8");
					}
					if (contact.containsKey("p")) {
						postalCode = URLDecoder.decode((String) contact.get("p"), "UTF-8");
					}
					if (contact.containsKey("c")) {
						city = URLDecoder.decode((String) contact.get("c"), "UTF-8");
					}
					contactModel.setAddress(streetAddress, postalCode, city);
					if (contact.containsKey("b")) {
						contactModel.setDateOfBirth(URLDecoder.decode((String) contact.get("b"), "UTF-8"));
					}
					if (contact.containsKey("d")) {
						contactModel.setDist(URLDecoder.decode((String) contact.get("d"), "UTF-8"));
					}
					if (contact.containsKey("g")) {
						contactModel.setGroup(URLDecoder.decode((String) contact.get("g"), "UTF-8"));
					}
					if(contact.containsKey("st")) {
						// These fields go through urlDecode, so a key present with a null value
						// stores null instead of failing.
						contactModel.setStatus(urlDecode((String)getValueOrNull("st", contact)));
					}
					if(contact.containsKey("q1")) {
						contactModel.setQuali1(urlDecode((String)getValueOrNull("q1", contact)));
					}
					if(contact.containsKey("q2")) {
						contactModel.setQuali2(urlDecode((String)getValueOrNull("q2", contact)));
					}
					if(contact.containsKey("q3")) {
						contactModel.setQuali3(urlDecode((String)getValueOrNull("q3", contact)));
					}
					if(contact.containsKey("fe")){
						contactModel.setFahrerlaubnis(urlDecode((String)getValueOrNull("fe", contact)));
					}
					contactModel.setKillme(URLDecoder.decode((String) contact.get("ki"), "UTF-8"));
					resultList.add(contactModel);
				}
			}
		}
		return resultList;
	}

	/**
	 * Returns a Telefonnummer even when neither key exists, with both parts null. For example, key
	 * "m" reads the dial number from m and the display number from mu.
	 */
	private static Telefonnummer getJsonTelefon(JSONObject jsonObj, String key)
			throws UnsupportedEncodingException {
		String nummerAnruf = null;
		String nummerAnzeige = null;
		if (jsonObj.containsKey(key)) {
			nummerAnruf = urlDecode((String) jsonObj.get(key));
		}
		if (jsonObj.containsKey(key + "u")) {
			nummerAnzeige = urlDecode((String) jsonObj.get(key + "u"));
		}
		return new Telefonnummer(nummerAnruf, nummerAnzeige);
	}

	public static EinsatzRueckmeldStackModel parseEinsatzRueckmeldung(String sJSON, EinsatzRueckmeldStackModel.Type type,
			long einsatz_id, String ref_user_id) throws ParseException {

		// Copies the feedback response into a stack model, together with the caller's event id,
		// user id and type. Every response field is optional.
		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONObject)) {
			Log.e(LOG_TAG, "json String kein JSONObject!");
			throw new ParseException(0);
		}
		JSONObject jsonObj = (JSONObject) obj;

		EinsatzRueckmeldStackModel result = new EinsatzRueckmeldStackModel();

		// Every field defaults to an empty string, so an absent key gives "" while a key present
		// with a null value gives null.
		String endzeitAbfrage = "", dienststatAbfrage = "", dienststatBehandlungen = "", dienststatTransporte = "", dienststatEintragZeit = "", dienststatEintragUserId = "", dienststatEintragUserName = "", dienststatistikStatus = "", status = "", fehler = "";

		if (jsonObj.containsKey("endzeit_abfrage")) {
			endzeitAbfrage = (String) jsonObj.get("endzeit_abfrage");
		}
		if (jsonObj.containsKey("dienststatistik_abfrage")) {
			dienststatAbfrage = (String) jsonObj.get("dienststatistik_abfrage");
		}
		if (jsonObj.containsKey("dienststatistik_behandlungen")) {
			dienststatBehandlungen = (String) jsonObj.get("dienststatistik_behandlungen");
		}
		if (jsonObj.containsKey("dienststatistik_transporte")) {
			dienststatTransporte = (String) jsonObj.get("dienststatistik_transporte");
		}
		if (jsonObj.containsKey("dienststatistik_eintrag_zeit")) {
			dienststatEintragZeit = (String) jsonObj.get("dienststatistik_eintrag_zeit");
		}
		if (jsonObj.containsKey("dienststatistik_eintrag_user_id")) {
			dienststatEintragUserId = (String) jsonObj.get("dienststatistik_eintrag_user_id");
		}
		if (jsonObj.containsKey("dienststatistik_eintrag_user_name")) {
			dienststatEintragUserName = (String) jsonObj.get("dienststatistik_eintrag_user_name");
		}
		if (jsonObj.containsKey("dienststatistik_status")) {
			dienststatistikStatus = (String) jsonObj.get("dienststatistik_status");
		}
		if (jsonObj.containsKey("status")) {
			status = (String) jsonObj.get("status");
		}
		if (jsonObj.containsKey("fehler")) {
			fehler = (String) jsonObj.get("fehler");
		}
		result.setRef_user_id(ref_user_id);
		result.setEinsatz_id(einsatz_id);
		result.setType(type);
		result.setEndzeitAbfrage(endzeitAbfrage);
		result.setDienststatAbfrage(dienststatAbfrage);
		result.setAnzBehandlungen(dienststatBehandlungen);
		result.setAnzTransporte(dienststatTransporte);
		result.setDienststatEintragZeit(dienststatEintragZeit);
		result.setDienststatEintragUserId(dienststatEintragUserId);
		result.setDienststatEintragUserName(dienststatEintragUserName);
		// ServerReturnValue is an inner class of EinsatzRueckmeldStackModel, so it is created
		// through result.new and bound to that result.
		result.setServerReturnValue(result.new ServerReturnValue(dienststatistikStatus, status, fehler));

		return result;
	}

	public static MessageTemplateResponseModel parseTemplateResponse(String sJSON) throws ParseException,
			UnsupportedEncodingException {
		// Reads message templates. vorlagen is optional, but if present it must be an array. Each
		// template's bez and text are URL-decoded and stay null when missing.
		List<MessageTemplateModel> templates;
		String statusStr = null;

		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONObject)) {
			Log.e(LOG_TAG, "json String kein JSONObject!");
			throw new ParseException(0);
		}
		JSONObject jsonObj = (JSONObject) obj;

		templates = new LinkedList<MessageTemplateModel>();
		if (jsonObj.containsKey("vorlagen")) {
			Object vorlagenObj = jsonObj.get("vorlagen");
			if (!(vorlagenObj instanceof JSONArray)) {
				Log.e(LOG_TAG, "json String kein JSONArray!");
				throw new ParseException(0);
			}
			JSONArray tempArr = (JSONArray) vorlagenObj;
			for (Object aTempArr : tempArr) {
				JSONObject template = (JSONObject) aTempArr;
				String bez = null;
				String text = null;
				if (template.containsKey("bez")) {
					bez = URLDecoder.decode((String) template.get("bez"), "UTF-8");
				}
				if (template.containsKey("text")) {
					text = URLDecoder.decode((String) template.get("text"), "UTF-8");
				}
				templates.add(new MessageTemplateModel(bez, text));
			}
		}
		// status is optional and decoded. Without it the response model gets a null status.
		if (jsonObj.containsKey("status")) {
			statusStr = URLDecoder.decode((String) jsonObj.get("status"), "UTF-8");
		}
		return new MessageTemplateResponseModel(statusStr, templates);
	}

	public static RecipientListModel parseRecipientRespnse(String sJSON, NachrichtenModul.MessageType moduleType)
			throws ParseException, UnsupportedEncodingException {

		// Reads the recipient preview. empf is optional but must be an array if present, and each
		// recipient field is decoded and stays null when missing.
		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONObject)) {
			Log.e(LOG_TAG, "json String kein JSONObject!");
			throw new ParseException(0);
		}
		JSONObject jsonObj = (JSONObject) obj;
		List<RecipientModel> recipients = new LinkedList<RecipientModel>();
		
		if (jsonObj.containsKey("empf")) {
			Object empfObj =  jsonObj.get("empf");
			if(!(empfObj instanceof JSONArray)){
				Log.e(LOG_TAG, "json String kein JSONArray!");
				throw new ParseException(0);
			}
			JSONArray tempArr =  (JSONArray)empfObj;
			for (Object aTempArr : tempArr) {
				JSONObject empf = (JSONObject) aTempArr;
				String user_id = null, versand = null, name = null, vorname = null;
				if (empf.containsKey("user_id")) {
					user_id = URLDecoder.decode((String) empf.get("user_id"), "UTF-8");
				}
				if (empf.containsKey("versand")) {
					versand = URLDecoder.decode((String) empf.get("versand"), "UTF-8");
				}
				if (empf.containsKey("name")) {
					name = URLDecoder.decode((String) empf.get("name"), "UTF-8");
				}
				if (empf.containsKey("vorname")) {
					vorname = URLDecoder.decode((String) empf.get("vorname"), "UTF-8");
				}
				recipients.add(new RecipientModel(moduleType, user_id, name, vorname, versand));
			}
		}
		// All counts default to 0, and each is taken only when its key exists with a non-null
		// value.
		long anzalle = 0L, anznok = 0L, anzok = 0L, anzblockanlass = 0L, anzfehler = 0L, anzkeinaddr = 0L;
		String status = null;
		if (jsonObj.containsKey("anzalle")  && jsonObj.get("anzalle") != null) {
			anzalle =  (Long)jsonObj.get("anzalle");
		}
		if (jsonObj.containsKey("anznok")  && jsonObj.get("anznok") != null) {
			anznok =  (Long)jsonObj.get("anznok");
		}
		if (jsonObj.containsKey("anzok")  && jsonObj.get("anzok") != null) {
			anzok =  (Long)jsonObj.get("anzok");
		}
		if (jsonObj.containsKey("anzblockanlass")  && jsonObj.get("anzblockanlass") != null) {
			anzblockanlass =  (Long)jsonObj.get("anzblockanlass");
		}
		if (jsonObj.containsKey("anzfehlernr")  && jsonObj.get("anzfehlernr") != null) {
			anzfehler =  (Long)jsonObj.get("anzfehlernr");
		}
		if (jsonObj.containsKey("anzfehleradr")  && jsonObj.get("anzfehleradr") != null) {
			anzfehler =  (Long)jsonObj.get("anzfehleradr");
		}
		if (jsonObj.containsKey("anzkeinhandy")  && jsonObj.get("anzkeinhandy") != null) {
			anzkeinaddr =  (Long)jsonObj.get("anzkeinhandy");
		}
		if (jsonObj.containsKey("anzkeineemail")  && jsonObj.get("anzkeineemail") != null) {
			anzkeinaddr =  (Long)jsonObj.get("anzkeineemail");
		}
		if (jsonObj.containsKey("status") && jsonObj.get("status") != null ) {
			status = (String)jsonObj.get("status");
		}
		return new RecipientListModel(anzalle, anzok, anznok, anzblockanlass, anzfehler, anzkeinaddr, status, recipients);
	}

	public static SendMessageResponse parseSendMessageResponse(String sJSON) throws ParseException,
			UnsupportedEncodingException {

		// Reads the send result. A missing status is treated as a parse failure, while fehler and
		// anz_empf are optional, with anz_empf defaulting to 0.
		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONObject)) {
			Log.e(LOG_TAG, "json String kein JSONObject!");
			throw new ParseException(0);
		}
		
		JSONObject jsonObj = (JSONObject) obj;
		
		if(!jsonObj.containsKey("status")){
			Log.e(LOG_TAG, "Json Index status n.v.");
			throw new ParseException(0);
		}
		String status, errorMsg = null;
		long anzEmpf = 0L;
		status = (String)jsonObj.get("status");
		
		if(jsonObj.containsKey("fehler")){
			errorMsg = (String) jsonObj.get("fehler");
		}
		if(jsonObj.containsKey("anz_empf")  && jsonObj.get("anz_empf") != null ){
			anzEmpf = (Long)jsonObj.get("anz_empf");
		}
		return new SendMessageResponse(status, errorMsg, anzEmpf);
	}
	
	public static SmsSaldoResponse parseGetSaldo(String sJSON) throws UnsupportedEncodingException, ParseException{
		// Reads the SMS balance. status is required, and saldo stays a string, null when absent.
		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONObject)) {
			Log.e(LOG_TAG, "json String kein JSONObject!");
			throw new ParseException(0);
		}
		JSONObject jsonObj = (JSONObject) obj;
		if(!jsonObj.containsKey("status")){
			Log.e(LOG_TAG, "Json Index status n.v.");
			throw new ParseException(0);
		}
		String status, saldo = null;
		status = (String)jsonObj.get("status");
		
		if(jsonObj.containsKey("saldo")){
			saldo = (String) jsonObj.get("saldo");
		}
		return new SmsSaldoResponse(status, saldo);
	}
	
	public static StatusObject parseStatusJson(String sJSON) throws ParseException  {
		// Parses a bare status response and judges it with the same rule that the other
		// status-aware parsers use.
		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONObject)) {
			Log.e(LOG_TAG, "json String kein JSONObject!");
			throw new ParseException(0);
		}
		JSONObject jsonObj = (JSONObject) obj;
		
		return extractStatusObject(jsonObj);
	}
	
	private static StatusObject extractStatusObject(JSONObject jsonObj) {
		// status must be present: any value other than exactly "OK" counts as an error, so "ok" or
		// "FEHLER" both set isError. fehler, when present, becomes the message, even for OK
		// responses.
		String statusStr = (String)jsonObj.get("status");
		boolean isError = !statusStr.equals("OK");
		StatusObject status = new StatusObject(isError);
		
		if(jsonObj.containsKey("fehler")){
			status.setMessage((String) jsonObj.get("fehler"));
		}
		
		return status;
	}

	public static FeedbackStatus parseFeedbackStatus(String sJSON) throws ParseException  {

		if (sJSON.isEmpty()) {
			Log.e(LOG_TAG, "json String empty");
			throw new ParseException(0);
		}
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(sJSON);

		if (!(obj instanceof JSONObject)) {
			Log.e(LOG_TAG, "json String kein JSONObject!");
			throw new ParseException(0);
		}
		JSONObject jsonObj = (JSONObject) obj;
		FeedbackStatus result = new FeedbackStatus();
		result.setStatus(extractStatusObject(jsonObj));
		
		if(jsonObj.containsKey("ende")) {
			// When ende is present, it must be an object holding the abfrage flag and the wert end
			// time.
			JSONObject endeObj = (JSONObject)jsonObj.get("ende");
			result.setEndzeitAbfrage((Boolean)endeObj.get("abfrage"));
			result.setEndzeitWert((String)endeObj.get("wert"));
		}
		if(jsonObj.containsKey("statistik")) {
			// In statistik only abfrage is read unconditionally. typ, user_id, transport and
			// behandlung are set only when their keys exist.
			JSONObject statistik = (JSONObject)jsonObj.get("statistik");
			result.setStatistikAbfrage((Boolean)statistik.get("abfrage"));
			if(statistik.containsKey("typ")) {
				result.setStatisikTyp((String)statistik.get("typ"));
			}
			if(statistik.containsKey("user_id")) {
				result.setStatistikUserId((String)statistik.get("user_id"));
			}
			if(statistik.containsKey("transport")) {
				result.setStatistikTransport((Long) statistik.get("transport"));
			}
			if(statistik.containsKey("behandlung")) {
				result.setStatistikBehandlung((Long) statistik.get("behandlung"));
			}
		}
		return result;
	}
}
