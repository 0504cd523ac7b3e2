package com.sellatix.mobile.data;

import android.content.Context;

import com.sellatix.mobile.auth.UserData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Soll-Qualifikationen of an Einsatz plus the total number of requested helpers.
 */
public class EinsatzSollQualiRefListModel implements Serializable {
	private static final long serialVersionUID = -2717999843128987947L;
	private List<EinsatzSollQuliRefModel> sollQualiList = new ArrayList<EinsatzSollQuliRefModel>();
	private int anzAngefordert=0;
	private int anzMitQuali=0;
	
	public EinsatzSollQualiRefListModel(List<EinsatzSollQuliRefModel> sollQualiList, int anzAngefordert) {
		setSollQualiList(sollQualiList);
		this.anzAngefordert = anzAngefordert;
	}
	
	/**
	 * Gibt die Liste der Soll-Qualifikationen zurück
	 * @return
	 */
	public List<EinsatzSollQuliRefModel> getList() {
		// Never null for callers. The stored list itself is returned, not a copy.
		if(sollQualiList == null)
			return new ArrayList<EinsatzSollQuliRefModel>();
		
		return sollQualiList;
	}
	
	/**
	 * Adds to anzMitQuali instead of resetting it, so it must run only once, from the constructor.
	 */
	private void setSollQualiList(List<EinsatzSollQuliRefModel> list) {
		if(list == null)
			list = new ArrayList<EinsatzSollQuliRefModel>();
		
		sollQualiList = list;
		
		for (EinsatzSollQuliRefModel sollquali : list)
			anzMitQuali += sollquali.getAnz();
	}

	public int getAnzAngefordert() {
		return anzAngefordert;
	}

	public int getAnzMitQuali() {
		return anzMitQuali;
	}
	
	/**
	 * Ist die Liste sollQualiList leer UND gibt es keine weiteren Helfer? 
	 * @return
	 */
	public boolean isEmpty() {
		boolean listEmpty = true;
		if(sollQualiList != null)
			listEmpty = sollQualiList.isEmpty();
		
		return listEmpty && getAnzWeitere() == 0;
	}
	
	/**
	 * Weitere Helfer (ohne Quali) bei diesem Einsatz (nicht zugeordnet)
	 */
	public int getAnzWeitere() {
		// Clamped at zero. With 8 requested and 3 with quali this gives 5; with 5 requested and 7
		// it gives 0.
		int weitere = anzAngefordert - anzMitQuali;
		
		if (weitere < 0) 
			weitere = 0;
		
		return weitere;
	}
	
	/**
	 * Gibt die (dynamische, konfigurierte) Bezeichnung für Sanitäter für den aktuellen User zurück
	 * @param context
	 * @return
	 */
	public String getBezSanis(Context context){
		UserData uData = UserData.get(context);
		return uData.getBezeichnungSanis();
	}
}
