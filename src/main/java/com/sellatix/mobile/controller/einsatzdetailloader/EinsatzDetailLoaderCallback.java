package com.sellatix.mobile.controller.einsatzdetailloader;

import com.sellatix.mobile.data.EinsatzDetailModel;

public interface EinsatzDetailLoaderCallback {

	/**
	 * Error categories handed to onError together with the generated message, so a handler can
	 * react to the kind of failure without parsing the message text.
	 */
	enum ErrorType {
		API_STATUS_ERROR, NETWORK_ERROR, UNEXPECTED_LONG_DURATION, CREDENTAIL_ERROR, UNKNOWN_ERROR;
	}

	/**
	 * definiert die Methode, die aufgerufen werden soll, wenn ein Refresh gestartet wurde und Daten geladen werden.
	 */
	void onStartRefresh();

	/**
	 * definiert die Methode, die aufgerufen werden soll, wenn ein Refresh beendet wurde und die Daten zur Anzeige zur
	 * Verfügung stehen
	 * 
	 * @param einsatzDetails
	 *            die Einsatzdetails, also die aufbereiteten Daten
	 */
	void onFinishRefresh(EinsatzDetailModel einsatzDetails);

	void onDisplayData(EinsatzDetailModel einsatzDetails);

	/**
	 * definiert die Methode, die aufgerufen werden soll, wenn ein Fehler bei der Ermittlung der Daten aufgetreten ist.
	 * 
	 * @param errorType
	 *            Typ des Fehlers
	 * @param msg
	 *            generierte Fehlermeldung
	 */
	void onError(ErrorType errorType, String msg);
}
