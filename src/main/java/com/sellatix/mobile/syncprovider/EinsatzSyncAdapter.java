/*
 * Synchronises the signed-in user's list of events (Einsatz) from the HiOrg server into the local
 * content provider, along with feedback records (Rückmeldung) kept in a stack table as SEND or
 * RECEIVE rows per user. onPerformSync creates the account data, auth helper and downloader, and
 * then calls perfomFetchRueckmeldAlgorithm. That method downloads the event list and then either
 * exchanges feedback with the server or drops events that already have a stored SEND.
 * storeEinsatzList then replaces all stored events of the user. The fields mUserData and
 * mGeladeneMonate are shared state: onPerformSync sets the first before any helper runs, and
 * fetchEinsatzList fills the second, which onPerformSync writes back afterwards.
 */
package com.sellatix.mobile.syncprovider;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.contentprovider.EinsatzContentProvider;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.EinsatzRueckmeldStackModel;
import com.sellatix.mobile.data.ServerStatus;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.einstellungen.UserPrefs;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.json.simple.parser.ParseException;

public class EinsatzSyncAdapter extends AbstractThreadedHiOrgSyncAdapter {
	
	private static final String LOG_TAG = EinsatzSyncAdapter.class.getName();

	/**
	 * Set again at the start of every onPerformSync; fetchEinsatzList and sendRueckmeld read it,
	 * so they must only run after that assignment.
	 */
	private UserData mUserData;
	/**
	 * Month count sent with the last list request; it is written back to the user data only when
	 * the sync counts as ok.
	 */
	private int mGeladeneMonate;
	
	private static final String PARAM_MONATE = "monate";
    /**
     * Because this is true, exchangeRueckmeldungen in onPerformSync is always false, so only the
     * second branch of perfomFetchRueckmeldAlgorithm runs.
     */
    private static final boolean EXCHANGE_RUECKMELD_TEMP_DISABLED = true;
	
	public EinsatzSyncAdapter(Context context) {
		super(context);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		Log.v(LOG_TAG, "onPerfomSync() of EinsatzSyncAdapter called - Account: " + account.name);
		Log.v(LOG_TAG, "using authority: " + authority);

		// Must come first, because the downloader's read URL and timeout come from this user data.
		mUserData = UserData.get(getContext(), account);
		HiOrgAuthType auth = new HiOrgAuthType(account, getContext());
		HiOrgDownloader down = new HiOrgDownloader(getContext(), mUserData.getUrlRead(), mUserData.getConnectionTimeout());

		List<EinsatzModel> einsaetze = null;
		try {
			// Prüft, ob sich was am Rückmeldestatus verändert hat und sendet dies evtl. (temp disabled)
			// Holt aktuellen Einsatzliste
			// Checkt, welche Einsätze in Rückmeld-Frage kommen,
			// fordert dann gezielt die Rückmeld-Datails zu diesen Einsätzen an
			boolean exchangeRueckmeldungen = !mUserData.getReadonlymodus() && !EXCHANGE_RUECKMELD_TEMP_DISABLED;
			// A CredentialErrorsException or ParseException leaves einsaetze null, so nothing is
			// stored below; only credential errors are counted in syncResult.
			einsaetze = perfomFetchRueckmeldAlgorithm(account, down, provider, auth, exchangeRueckmeldungen);
		} catch(CredentialErrorsException e) {
			Log.d(LOG_TAG, "Credential Errors", e);
			syncResult.stats.numAuthExceptions += 1L;
		} catch (ParseException e) {
			Log.e(LOG_TAG, "ParseException", e);
		}

		// ok starts true, so when no list came back the store is skipped and the sync time and
		// month count are still written.
		boolean ok = true;
		if(einsaetze != null) {
			ok = storeEinsatzList(provider, auth, einsaetze);	
		}

		if(ok) {
			// Sync Date eintragen
			mUserData.setLastSync(UserData.TYPE_EINSATZ_SYNC, System.currentTimeMillis());
			mUserData.setEinsatzMonateGeladen(mGeladeneMonate);
		}

		// Automatischer Sync ohne Wifi, wenn "Sync Details ohne Wifi" deaktiviert ist: nur Hinweis loggen
		if(!SyncHelper.syncManualTriggered(extras) && !UserPrefs.getNewInstance(getContext(), account).getSyncDetailsWithoutWifi() && !HiOrgDownloader.networkIsCheap(getContext())) {
			Log.i(LOG_TAG, "Sync aller Details abgebrochen, um mobile Daten zu sparen");
		}
	}

	/**
	 * Returns the downloaded event list, reduced by the branch taken; either branch may return
	 * null when download or parsing produced no list.
	 */
	private List<EinsatzModel> perfomFetchRueckmeldAlgorithm(Account account, HiOrgDownloader down, ContentProviderClient provider, HiOrgAuthType auth, boolean exchangeRueckmeldungen) throws CredentialErrorsException, ParseException {
		List<EinsatzModel> einsaetze;
		if(exchangeRueckmeldungen) {
			Log.i(LOG_TAG, "***** Sende alle vorhandenen Rückmeldungen (SEND's) zum Server. *****");
			sendRueckmeldungen(account, down, provider, auth);

			Log.i(LOG_TAG, "***** Lade aktuelle Einsatzliste. *****");
			einsaetze = fetchEinsatzList(account, down, auth);

			if(einsaetze != null) {
				Log.i(LOG_TAG, "***** Empfange Rückmelde-Status zu bereits vergangenen Einsätzen. *****");
				einsaetze = einsatzRueckmeldStack(account, down, provider, auth, einsaetze);
			} else {
				Log.i(LOG_TAG, "***** Einsatzliste NULL! *****");
			}
		} else {
			Log.i(LOG_TAG, "*** KEINE Verarbeitung von Rückmeldungen, da READONLY-Modus aktiv! ***");
			Log.i(LOG_TAG, "***** Lade aktuelle Einsatzliste. *****");
			einsaetze = fetchEinsatzList(account, down, auth);
			// Pending SEND rows of this user are read so that events already answered locally are
			// not written back into the event table.
			List<EinsatzRueckmeldStackModel> sends = getAllRueckmeldSends(provider, auth);
			if(!sends.isEmpty() && einsaetze != null) {
				// Lösche Einsatzdetails, wenn Rückmeldung schon vorliegt
				for(ListIterator<EinsatzModel> einsIterator = einsaetze.listIterator(); einsIterator.hasNext(); ) {
					EinsatzModel einsatz = einsIterator.next();
					for (EinsatzRueckmeldStackModel send : sends) {
						if (send.getEinsatz_id() == einsatz.getOnlineId()) {
							Log.i(LOG_TAG, "Lösche Einsatz, da Rückmeldung schon vorliegt (READONLY-Mode): " + einsatz.getBezeichnung());
							einsIterator.remove();
							break;
						}
					}
				}
			}
		}
		return einsaetze;
	}

	/**
	 * Sends every stored SEND row one by one; the result of each sendRueckmeld is ignored here.
	 */
	private void sendRueckmeldungen(Account account, HiOrgDownloader down, ContentProviderClient provider, HiOrgAuthType auth) throws CredentialErrorsException, ParseException {		
		List<EinsatzRueckmeldStackModel> sends = getAllRueckmeldSends(provider, auth);
		Log.i(LOG_TAG, "##### " + sends.size() + " SEND vorhanden. #####");
		for(EinsatzRueckmeldStackModel send : sends) {
			sendRueckmeld(account, down, auth, send);
		}
		// Every SEND row of the user is deleted after the loop, whatever each send returned.
		removeAllRueckmeld(EinsatzRueckmeldStackModel.Type.SEND, provider, auth);
	}
	
	private List<EinsatzModel> fetchEinsatzList(Account account, HiOrgDownloader down, HiOrgAuthType auth) throws CredentialErrorsException {
		List<EinsatzModel> list = null;
		String data = null;
		List<KeyValuePair> params = new LinkedList<KeyValuePair>();
		// The value read here is also kept in mGeladeneMonate so that onPerformSync can store it
		// after a successful sync.
		mGeladeneMonate = mUserData.getAndResetEinsatzMonateLaden();
		params.add(new KeyValuePair(PARAM_MONATE, String.valueOf(mGeladeneMonate)));
		try {
			// On IOException data stays null and is still handed to the parser below.
			data = down.downloadConvertUrlValidateUser(account, auth, "/api/app/v1/veranstaltung_liste.php", params, true);
		} catch (IOException e) {
			Log.e(LOG_TAG, "fetchEinsatzListe - IOException", e);
		}
		try {
			// A ParseException here is only logged and list stays null, which callers treat as no
			// list.
			list = HiOrgParser.parseEinsatzList(data, auth);
		} catch (ParseException e) {
			Log.e(LOG_TAG, "fetchEinsatzListe - ParseException", e);
		}
		return list;
	}

	/**
	 * For events that ask for feedback, this either sends a stored SEND and removes the event from
	 * the list on success, or downloads the server's feedback and stores it as a RECEIVE row.
	 */
	private List<EinsatzModel> einsatzRueckmeldStack(Account account, HiOrgDownloader down, ContentProviderClient provider, HiOrgAuthType auth, List<EinsatzModel> einsaetze) throws CredentialErrorsException, ParseException {
		EinsatzRueckmeldStackModel send;
		// Clearing the user's RECEIVE rows first means only feedback downloaded in this pass
		// remains afterwards.
		removeAllRueckmeld(EinsatzRueckmeldStackModel.Type.RECEIVE, provider, auth);
		EinsatzRueckmeldStackModel receive;
		for(Iterator<EinsatzModel> einsIterator = einsaetze.iterator(); einsIterator.hasNext(); ) {
			EinsatzModel einsatz = einsIterator.next();
			// Only these three feedback kinds are handled; every other value leaves the event
			// untouched.
			switch(einsatz.getRueckmeldung()) {
				case CONFIRM:
				case ENDZEIT:
				case ENDZEIT_STATISTIK:
					Log.i(LOG_TAG, "##### bearbeite einsatzRueckmeldStack zum Einsatz mit id: " + einsatz.getOnlineId() + " #####");
					// Versuche gespeicherte Rückmeldung zu laden
					send = getRueckmeldSend(provider, auth, einsatz);
					if(send != null) {
						// Sende gespeicherte Rückmeldung an Server
						if(sendRueckmeld(account, down, auth, send)) {
							// Wenn die Rückmeldung an den Server geschickt wurde, soll der aktuell zu sendende Einsatz nicht mehr in der Einsatzliste sein.
							einsIterator.remove();
						}
					} else {
						// Empfange Rückmeldung vom Server
						receive = reveiceRueckmeld(account, down, auth, einsatz);
						// Only an answer whose server status is OK is stored; a null result from a
						// failed download is skipped.
						if(receive != null && receive.getServerReturnValue().getStatus().equals(ServerStatus.OK)) {
							storeReveivedRueckmeld(provider, receive);
						}
					}
					break;
				default:
					/* Do nothing */
					break;
			}
		}
		// Removes all SEND rows, including any whose send was not confirmed by the server.
		removeAllRueckmeld(EinsatzRueckmeldStackModel.Type.SEND, provider, auth);
		return einsaetze;
	}

	/**
	 * Posts one stored feedback record to the feedback endpoint and returns true only when the
	 * server's status is OK.
	 */
	private boolean sendRueckmeld(Account account, HiOrgDownloader down, HiOrgAuthType auth, EinsatzRueckmeldStackModel send) throws CredentialErrorsException, ParseException {
		boolean result = false;
		String altUrl = down.getUrl();
		// Feedback goes to the write URL; the previous URL is put back near the end of the method.
		down.setUrl(mUserData.getUrlWrite());
		// Four is only the initial capacity: with both queries set there are five parameters (id,
		// realendzeit, helferbem, anz_behandlungen, anz_transporte), and the ArrayList grows.
		final int param_count = 4;
		List<KeyValuePair> params = new ArrayList<KeyValuePair>(param_count);
		params.add(new KeyValuePair("id", String.valueOf(send.getEinsatz_id())));
		if(send.isEndzeitAbfrage()) {
			params.add(new KeyValuePair("realendzeit", send.getRealEndzeitString()));
		}
		params.add(new KeyValuePair("helferbem", send.getHelferBem()));
		if(send.isDienststatAbfrage()) {
			params.add(new KeyValuePair("anz_behandlungen", String.valueOf(send.getAnzBehandlungen())));
			params.add(new KeyValuePair("anz_transporte", String.valueOf(send.getAnzTransporte())));
		}
		try {
			Log.i(LOG_TAG, "##### Sende Rückmeldung zum Einsatz mit id: " + send.getEinsatz_id() + " #####");
			for(KeyValuePair nvp : params) {
				Log.d(LOG_TAG, "PARAM: " + nvp.getName() + ": " + nvp.getValue());
			}
			String data = down.downloadConvertUrlValidateUser(account, auth, "/api/app/v1/veranstaltung_feedback.php", params, true);
			// The reply is parsed as a SEND record for the same event and user id, so its status
			// can be checked.
			EinsatzRueckmeldStackModel sendResult = HiOrgParser.parseEinsatzRueckmeldung(data, EinsatzRueckmeldStackModel.Type.SEND, send.getEinsatz_id(), auth.getUserId());
			EinsatzRueckmeldStackModel.ServerReturnValue retValue = sendResult.getServerReturnValue();
			result = retValue.getStatus().equals(ServerStatus.OK);
			if(!result) {
				// Fehler vom Server in Logcat schreiben
				Log.e(LOG_TAG, "##### Send Rückmeldung (" + send.getEinsatz_id() + ") ERROR: " + retValue.getFehler() + " #####");
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException", e);
		}
		down.setUrl(altUrl);
		return result;
	}

	/**
	 * Requests the server's feedback for one event with only its id as a parameter, using the
	 * downloader's current read URL, and returns null on IOException.
	 */
	private EinsatzRueckmeldStackModel reveiceRueckmeld(Account account, HiOrgDownloader down, HiOrgAuthType auth, EinsatzModel einsatz) throws CredentialErrorsException, ParseException {
		EinsatzRueckmeldStackModel receive = null;
		final int param_count = 4;
		List<KeyValuePair> params = new ArrayList<KeyValuePair>(param_count);
		params.add(new KeyValuePair("id", String.valueOf(einsatz.getOnlineId())));
		try {
			Log.i(LOG_TAG, "##### Empfange Rückmeldung zum Einsatz mit id: " + einsatz.getOnlineId() + " #####");
			String data = down.downloadConvertUrlValidateUser(account, auth, "/api/app/v1/veranstaltung_feedback.php", params, true);
			receive = HiOrgParser.parseEinsatzRueckmeldung(data, EinsatzRueckmeldStackModel.Type.RECEIVE, einsatz.getOnlineId(), auth.getUserId());
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException", e);
		}
		return receive;
	}

	private List<EinsatzRueckmeldStackModel> getAllRueckmeldSends(ContentProviderClient provider, HiOrgAuthType auth) {
		String selection = getRueckmeldSelection();
		// The argument order matches the two placeholders in getRueckmeldSelection: user id, then
		// type.
		String[] args = {auth.getUserId(), EinsatzRueckmeldStackModel.Type.SEND.toString()};
		return fetchRueckmeldFromDB(provider, selection, args);
	}

	/**
	 * Runs the query and builds one model per row; it returns an empty list when there are no rows
	 * or when a RemoteException occurs.
	 */
	private List<EinsatzRueckmeldStackModel> fetchRueckmeldFromDB(ContentProviderClient provider, String selection, String[] args) {
		Cursor c;
		Uri uri = EinsatzContentProvider.EinsatzRueckmeldStack.CONTENT_URI;
		final String[] projection = {"einsatz_id", "real_endzeit", "dienststat_behandlungen", "dienststat_transporte", "helferbem", "dienststat_abfrage", "endzeit_abfrage"};
		List<EinsatzRueckmeldStackModel> list = new LinkedList<EinsatzRueckmeldStackModel>();
		try {
			c = provider.query(uri, projection, selection, args, null);
			if(c == null) {
				// A null cursor causes an unchecked exception, which is not caught in this class.
				throw new IllegalStateException(LOG_TAG + " Unknown SQL Error!");
			}
			if(c.getCount() > 0) {
				c.moveToFirst();
				while(!c.isAfterLast()) {
					EinsatzRueckmeldStackModel send = new EinsatzRueckmeldStackModel();
					long id = c.getLong(c.getColumnIndex("einsatz_id"));
					int dienstBeh = c.getInt(c.getColumnIndex("dienststat_behandlungen"));
					int dienstTr = c.getInt(c.getColumnIndex("dienststat_transporte"));
					String realEnde = c.getString(c.getColumnIndex("real_endzeit"));
					String helferBem = c.getString(c.getColumnIndex("helferbem"));
					int dienstAbfrage = c.getInt(c.getColumnIndex("dienststat_abfrage"));
					int endzeitAbfrage = c.getInt(c.getColumnIndex("endzeit_abfrage"));
					send.setEinsatz_id(id);
					send.setAnzBehandlungen(dienstBeh);
					send.setAnzTransporte(dienstTr);
					send.setHelferBem(helferBem);
					// The stored flags are integers, and only the value 1 counts as true.
					send.setDienststatAbfrage(dienstAbfrage == 1);
					send.setEndzeitAbfrage(endzeitAbfrage == 1);
					// An end time that cannot be parsed is only logged, and the row is still added
					// with the other fields set.
					try {
						send.setRealEndzeit(realEnde);
					} catch (java.text.ParseException e) {
						Log.e(LOG_TAG, "java.text.ParseException", e);
					}
					list.add(send);
					c.moveToNext();
				}
			}
			c.close();
		} catch (RemoteException e) {
			Log.e(LOG_TAG, "RemoteException", e);
		}
		return list;
	}

	private EinsatzRueckmeldStackModel getRueckmeldSend(ContentProviderClient provider, HiOrgAuthType auth, EinsatzModel einsatz) {
		// The event id is appended into the SQL text, and the two placeholders are still bound
		// from args.
		String selection = getRueckmeldSelection() + " AND einsatz_id=" + einsatz.getOnlineId();
		String[] args = {auth.getUserId(), EinsatzRueckmeldStackModel.Type.SEND.toString()};
		List<EinsatzRueckmeldStackModel> list = fetchRueckmeldFromDB(provider, selection, args);

		// Only the first matching SEND row is used; null means nothing is stored for this event.
		return list.isEmpty()?null:list.get(0);
	}

	private void storeReveivedRueckmeld(ContentProviderClient provider, EinsatzRueckmeldStackModel receive) {
		Uri uri = EinsatzContentProvider.EinsatzRueckmeldStack.CONTENT_URI;

		try {
				Log.i(LOG_TAG, "##### Received Einsatz Rückmeldung will be saved. #####");
				Log.i(LOG_TAG, "Einsatzende: " + receive.isEndzeitAbfrage() + " / Hilfeleistung: " + receive.isDienststatAbfrage());
				// Inserts the RECEIVE record as one new row through the model's content values.
				provider.insert(uri, receive.toContentVal());
				Log.i(LOG_TAG, "##### Received Einsatz Rückmeldung (EinsatzID: " + receive.getEinsatz_id() + ") saved. #####");
		} catch (RemoteException e) {
			Log.e(LOG_TAG, "RemoteException", e);
		}
	}

	private void removeAllRueckmeld(EinsatzRueckmeldStackModel.Type type, ContentProviderClient provider, HiOrgAuthType auth) {
		Uri uri = EinsatzContentProvider.EinsatzRueckmeldStack.CONTENT_URI;

		// Lösche alle Rückmeldungen dieses Typs für den Benutzer
		String selection = getRueckmeldSelection();

		// Limits the delete to this user and the given type, so the other type's rows stay in
		// place.
		String[] args = {auth.getUserId(), type.toString()};
		try {
			provider.delete(uri, selection,	args);
		} catch (RemoteException e) {
			Log.e(LOG_TAG, "RemoteException", e);
		}
	}

	private String getRueckmeldSelection() {
		// Shared by every query and delete on the feedback stack table.
		return "ref_user_id=? AND type=?";
	}

	/**
	 * Replaces the user's events: it deletes all of them, then inserts each list entry. It returns
	 * false only when the delete fails.
	 */
	private boolean storeEinsatzList(ContentProviderClient provider, HiOrgAuthType auth, List<EinsatzModel> einsaetze) {
		final boolean success = true;
		Uri uri = EinsatzContentProvider.Einsatz.CONTENT_URI;
		// Lösche alle Einsätze
		try {
			provider.delete(uri, "ref_user_id=?", new String[]{auth.getUserId()});
		} catch (RemoteException e) {
			Log.e(LOG_TAG, "delete() RemoteException", e);
			return false;
		}

		// Einsatze neu importieren
		for (EinsatzModel einsatzModel : einsaetze) {
			Log.d(LOG_TAG, "Speichere einsatz: " + einsatzModel.getBezeichnung());
			try {
				provider.insert(uri, einsatzModel.toContentVal());
			} catch (RemoteException e) {
				Log.e(LOG_TAG, "RemoteException", e);
			}
		}

		return success;
	}
	
}
