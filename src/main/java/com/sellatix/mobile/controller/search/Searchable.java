package com.sellatix.mobile.controller.search;

/**
 * Stellt eine Methode bereit, um dem Kontoller, der für die Filterung zuständig ist, über ein neue Suchanfrage zu
 * informieren.
 * 
 */
public interface Searchable {

	/**
	 * wird aufgerufen, wenn eine neue Suchanfrage erzeugt wurde.
	 * 
	 * @param query
	 *            die Suchfrage, für die Filterung.
	 */
	void onSearchRequest(String query);

}
