/*
 * Holds the criteria for picking message recipients: a group bitmask with the matching selected
 * groups, optional qualification and district ranges, and several flags. The constructor takes the
 * bitmask from the user's groups; setAllGroups then marks every group whose bits all lie in the
 * mask. Adding or removing a group changes the set and the mask together. getParams turns the
 * criteria into request parameters for the server action getPotEmpf. clone builds a new filter
 * from the mask, the flags and the same group list, and derives the selection again; the
 * qualification and district ranges are not carried over.
 */
package com.sellatix.mobile.data;

import android.util.Log;

import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RecipientFilter implements Serializable
{
	private static final long serialVersionUID = -5546756505504586731L;

	private static final String LOG_TAG = RecipientFilter.class.getName();
	
	// Gruppen, welche empfangen werden sollen
	private int mGroupBitmask;
	// Gruppen, welche schon ausgewahelt wurden
	private Set<GroupMapModel> mSelectedGroups = new HashSet<GroupMapModel>();
	// Alle zur Selektion stehenden Gruppen
	private List<GroupMapModel> mAllGroups = new ArrayList<GroupMapModel>();
	// Welche Qualifikationen werden ausgewaehlt
	private QualMapModel mQualMin;
	private QualMapModel mQualMax;
	// In welchem Bereich wird der Empfaenger genommen
	private DistMapModel mDistMin;
	private DistMapModel mDistMax;
	// Sollen externe Empfaenger ausgewaehlt werden
	private boolean extern;
	// Sollen die Leitungskraefte auch empfangen
	private boolean leitung;
	// Soll bezueglich des Alters gewarnt werden
	private boolean warneAlter;
	// Wird hinter jeder Nummer der Name angezeigt
	private boolean names = true;
	private boolean defaultFilter = true;
	
	public RecipientFilter(UserData userData)
	{
		Log.d(LOG_TAG, "##### RecipientFilter constructor called #####");
		
		mGroupBitmask = userData.getMyGroups();
	}

	
	/**
	 * The mask and the group list must be set before generateInitialSelection, because the
	 * selection is derived from both. The group list is the same object as in the source filter,
	 * not a copy.
	 */
	private RecipientFilter(RecipientFilter recipientFilter) {
		this.setDefaultFilter(recipientFilter.isDefaultFilter());
		this.setGroupBitmask(recipientFilter.getGroupBitmask());
		this.mAllGroups = recipientFilter.getAllGroups();
		this.generateInitialSelection();
		this.extern = recipientFilter.isExtern();
		this.leitung = recipientFilter.isLeitung() ;
		this.warneAlter = recipientFilter.isWarneAlter();
		this.names = recipientFilter.isNames();
	}

	
	public boolean isNames()
	{
		return names;
	}
	
	public int getGroupBitmask() {
		return mGroupBitmask;
	}
	
	public void setGroupBitmask(int groupBitmask) {
		this.mGroupBitmask = groupBitmask;
	}
	
	public List<GroupMapModel> getSelectedGroups()
	{
		// Returns a new list, so changing it does not touch the filter. The order comes from the
		// HashSet and is not fixed.
		return new ArrayList<GroupMapModel>(mSelectedGroups);
	}
	
	/**
	 * The group's bits are added only if the group is not yet selected. For example, a mask of 5
	 * (binary 0101) with a group of bitmask 2 becomes 7 (0111).
	 */
	public void addToSelectedGroups(GroupMapModel selectedGroup) {
		if(!mSelectedGroups.contains(selectedGroup)) {
			mGroupBitmask += selectedGroup.getBitmask();
			mSelectedGroups.add(selectedGroup);
		}
	}
	
	/**
	 * Reverses addToSelectedGroups: the group's bits are subtracted only if it was selected, so 7
	 * minus 2 gives 5 again.
	 */
	public void removeFromSelectedGroups(GroupMapModel removeGroup) {
		if(mSelectedGroups.contains(removeGroup)) {
			mSelectedGroups.remove(removeGroup);
			mGroupBitmask -= removeGroup.getBitmask();
		}
	}

	public List<GroupMapModel> getAllGroups()
	{
		return mAllGroups;
	}

	public void setAllGroups(List<GroupMapModel> mAllGroups)
	{
		this.mAllGroups = mAllGroups;
		// Da sich die Gruppen gerade geaendert haben, wird hier erneut die initiale Auswahl der Gruppen getroffen.
		this.generateInitialSelection();
	}
	
	private void generateInitialSelection() {
		for(GroupMapModel group : getAllGroups())
		{
			// A group is selected only when all of its bits are set in the mask. With mask 0110, a
			// group of 0100 is selected, but a group of 0101 is not, because the AND gives 0100.
			// This method only adds groups and never clears ones already selected.
			if( (group.getBitmask() & mGroupBitmask) == group.getBitmask())
			{
				mSelectedGroups.add(group);
			}
		}
	}
	
	public QualMapModel getQualMin()
	{
		return mQualMin;
	}

	public void setQualMin(QualMapModel mQualMin)
	{
		this.mQualMin = mQualMin;
	}
	
	public QualMapModel getQualMax()
	{
		return mQualMax;
	}
	
	public void setQualMax(QualMapModel mQualMax)
	{
		this.mQualMax = mQualMax;
	}
	
	public DistMapModel getDistMin()
	{
		return mDistMin;
	}
	
	public void setDistMin(DistMapModel mDistMin)
	{
		this.mDistMin = mDistMin;
	}
	
	public DistMapModel getDistMax()
	{
		return mDistMax;
	}
	
	public void setDistMax(DistMapModel mDistMax)
	{
		this.mDistMax = mDistMax;
	}
	
	public boolean isExtern()
	{
		return extern;
	}
	
	public boolean isLeitung()
	{
		return leitung;
	}

	public boolean isWarneAlter()
	{
		return warneAlter;
	}

	
	/**
	 * gruppe, namen, action and status are always sent, with status fixed to 1. namen is 1 or 0
	 * depending on names. The qualification and district bounds are sent as their map ids, and
	 * only when they are set.
	 */
	public List<KeyValuePair> getParams()
	{
		// Werte, welche an den Server gehen
		List<KeyValuePair> params = new LinkedList<KeyValuePair>();
		
		// Konvertiere Bitmask-Gruppen in Parameter 
		params.add(new KeyValuePair("gruppe", String.valueOf(getGroupBitmask())));
		Log.d(LOG_TAG, "##### Parameter gruppe: "+String.valueOf(getGroupBitmask())+" #####");
		
		// Namen
		params.add(new KeyValuePair("namen", names ? "1" : "0"));
		
		// Lade Potentielle Empfaenger
		params.add(new KeyValuePair("action", "getPotEmpf"));
		
		// Statusfilter
		params.add(new KeyValuePair("status", "1"));
		
		// Konvertiere aktuelle Auswahl der Qualifikationen in Parameter
		if (mQualMax != null)
			params.add(new KeyValuePair("maxquali", String.valueOf(mQualMax.getMapId())));
		if (mQualMin != null)
			params.add(new KeyValuePair("minquali", String.valueOf(mQualMin.getMapId())));

		// Konvertiere aktuelle Auswahl der Distrikte in Parameter
		if (mDistMax != null)
			params.add(new KeyValuePair("maxdist", String.valueOf(mDistMax.getMapId())));		
		if (mDistMin != null)
			params.add(new KeyValuePair("mindist", String.valueOf(mDistMin.getMapId())));
		
		// DEBUG OUTPUT 	
		for (KeyValuePair pair : params)
		{
			Log.d(LOG_TAG, "PARAM: "+ pair.getName() +": "+ pair.getValue());
		}
		
		return params;
	}

	public boolean isDefaultFilter() {
		return defaultFilter;
	}

	public void setDefaultFilter(boolean defaultFilter) {
		this.defaultFilter = defaultFilter;
	}


	
	/**
	 * Compares only the mask and the flags. Two filters with the same mask but different
	 * qualification or district ranges count as equal.
	 */
	@Override
	public boolean equals(Object o) 
	{
		return (o instanceof RecipientFilter) && 
				this.getGroupBitmask() == ((RecipientFilter) o).getGroupBitmask() &&
				this.isDefaultFilter() == ((RecipientFilter) o).isDefaultFilter() &&
				this.isExtern() == ((RecipientFilter) o).isExtern() &&
				this.isLeitung() == ((RecipientFilter) o).isLeitung() &&
				this.isWarneAlter() == ((RecipientFilter) o).isWarneAlter() &&
				this.isNames() == ((RecipientFilter) o).isNames();
	}


	@Override
	public RecipientFilter clone()
	{
		return new RecipientFilter(this);
	}
}
