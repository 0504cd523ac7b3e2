/*
 * Groups QualifikationenModel entries into one list per listenPosition. createListsFromSimpleList
 * sorts the given list in place by position, then walks it and opens a new QualifikationListe
 * whenever the position changes. Each finished list is sorted by zahl. New lists start with a null
 * Bezeichnung, so setBezeichnungForAllLists must run afterwards to name them from UserData. For
 * example, entries at positions 2, 1, 2 become two lists: one for position 1 with one entry and
 * one for position 2 with both of its entries ordered by zahl.
 */
package com.sellatix.mobile.data;

import com.sellatix.mobile.auth.UserData;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class QualifikationListe
{

	private String bezeichnung;
	private int listenPosition;
	private List<QualifikationenModel> eintraege = new LinkedList<QualifikationenModel>();
	
	public QualifikationListe(String bezeichnung, int listenPosition)
	{
		this.bezeichnung = bezeichnung;
		this.listenPosition = listenPosition;
	}
	
	public void addEintrag(QualifikationenModel eintrag)
	{
		// eintraege can be null after setEintraege(null), so the list is rebuilt here before
		// adding. toString handles the same null case.
		if(eintraege == null)
			eintraege = new LinkedList<QualifikationenModel>();
		
		eintraege.add(eintrag);
	}
	
	public void sort()
	{
		Collections.sort(eintraege, new Comparator<QualifikationenModel>() {

			@Override
			public int compare(QualifikationenModel q1,
					QualifikationenModel q2)
			{
				// Compares by sign instead of casting the difference to int. A difference of
				// 4294967296, for example, would cast to 0 and wrongly treat the two entries as
				// equal.
				long diff = q1.getZahl() - q2.getZahl();
				return (diff > 0) ? 1 : ((diff < 0) ? -1 : 0); // long-Differenz nicht direkt nach int casten
			}
			
		});
	}
	
	public String getBezeichnung()
	{
		return bezeichnung;
	}
	
	public void setBezeichnung(String bezeichnung)
	{
		this.bezeichnung = bezeichnung;
	}
	
	public List<QualifikationenModel> getEintraege()
	{
		return eintraege;
	}
	
	public void setEintraege(List<QualifikationenModel> eintraege)
	{
		this.eintraege = eintraege;
	}
	
	@Override
	public String toString()
	{
		return (eintraege == null) ? bezeichnung+": []" : bezeichnung+": "+eintraege.toString();
	}
	
	public int getListenPosition()
	{
		return listenPosition;
	}
	
	
	/**
	 * Sortiert eine Liste von QualifikationModelEintraegen in QualifikationListen
	 */
	public static List<QualifikationListe> createListsFromSimpleList(
			List<QualifikationenModel> qualiModels)
	{
		// This sorts the caller's list itself, so the caller sees its order changed after the
		// call.
		Collections.sort(qualiModels,
				new Comparator<QualifikationenModel>() {

					@Override
					public int compare(QualifikationenModel l,
							QualifikationenModel r)
					{
						return l.getListenPosition() - r.getListenPosition();
					}
				});
		List<QualifikationListe> result = new LinkedList<QualifikationListe>();
		QualifikationListe currentQualList = null;
		for(QualifikationenModel qualiModel : qualiModels)
		{
			int pos = qualiModel.getListenPosition();
			// The input is sorted by position, so all entries of one position arrive in a row, and
			// a change of position always closes the current list. A position therefore never gets
			// two separate lists.
			if (currentQualList == null || currentQualList.getListenPosition() != pos)
			{
				// neue Qualifikationsliste, da " != pos"
				if(currentQualList != null)
					currentQualList.sort();
				currentQualList = new QualifikationListe(null, pos);
				result.add(currentQualList);
			}
			// qualiModel zur aktuellen Liste hinzufuegen
			currentQualList.addEintrag(qualiModel);
		}
		// Letzte Liste noch sortieren
		if(currentQualList != null)
			currentQualList.sort();
		
		return result;
	}

	public static void setBezeichnungForAllLists(
			List<QualifikationListe> qualisListe, UserData userData)
	{
		for (QualifikationListe liste : qualisListe)
			liste.setBezeichnung(userData.getQualiListBezeichnung(liste.getListenPosition()));
	}
	
	/**
	 * Matches on getMapId, which for QualifikationenModel is zahl. It returns the first match, or
	 * null if no entry has that map id.
	 */
	public QualifikationenModel getEintragByMapId(long mapId)
	{
		for(QualifikationenModel model : eintraege)
			if(model.getMapId() == mapId)
				return model;
		return null;
	}
}
