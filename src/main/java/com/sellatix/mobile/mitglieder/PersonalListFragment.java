package com.sellatix.mobile.mitglieder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellatix.mobile.R;
import com.sellatix.mobile.adapters.PersonalListArrayAdapter;
import com.sellatix.mobile.adapters.PersonalListItem;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.HelferMeldungRefModel;

/**
 * A list fragment showing the Personal of an Einsatz.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface
 * and {@link OpenMitgliedActivityCallback}.
 */
public class PersonalListFragment extends ListFragment {
    private static final String LOG_TAG = PersonalListFragment.class
            .getSimpleName();
    public static final String ARG_ITEM = "ARG_ITEM";
	private EinsatzDetailModel mItem;
	private PersonalListArrayAdapter mAdapter;
	private Callbacks mCallbacks = null;
	private OpenMitgliedActivityCallback mMitgliedCallbacks = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PersonalListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An arguments bundle is required here; without ARG_ITEM, mItem stays null.
        if (getArguments().containsKey(ARG_ITEM)) {
        	mItem = (EinsatzDetailModel) getArguments().getSerializable(ARG_ITEM);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal, container, false);

        return rootView;
    }
    
    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	// The adapter must exist before refreshPersonalList, which clears and refills it.
    	mAdapter = new PersonalListArrayAdapter(getActivity());
    	setListAdapter(mAdapter);
    	refreshPersonalList(mItem);
    	
    	// Row clicks open the clicked helper's member view through the host activity.
    	mAdapter.setPersonalOnClickListener(new PersonalListArrayAdapter.PersonalOnClickListener() {
			@Override
			public void onClick(View v, PersonalListItem item) {
				String user_id = item.getHelferMeldungRefModel().getUser_id();
				// Open Mitglied via Callback to Parent
				mMitgliedCallbacks.openMitgliedActivity(user_id);
			}
    	});
    }
    
    /**
     * Rebuilds all sections in fixed order: Anforderungsprofil, Personal fest, Meldungen, Absagen,
     * implizite Absagen. Does nothing, and keeps the old item, when not attached.
     */
    public void refreshPersonalList( EinsatzDetailModel einsatzDetails ) {
    	Context context = getActivity();
    	if( context != null )
    	{
	    	mItem = einsatzDetails;
	    	mAdapter.clear();
	    	
	        // Anforderungsprofil
	    	if( mItem.isAnforderungsprofilAvailable() ) {
	    		mAdapter.addAnforderungsprofile(mItem.getAnforderungsprofile());
	    	}
	
	        // Personal fest
	        if( mItem.isPersonalFestAvailable() )
	        {
	        	// Check if one of the posboxes is filled (If so, they are textfilled)
	        	boolean posbox = false;
	        	for( HelferMeldungRefModel model : mItem.getFestList() ){
	        		if( !model.getPosbox().isEmpty() )
	        		{
	        			posbox = true;
	        			break;
	        		}
	        	}
	        	// Section title only if no posbox is filled
	        	if( !posbox )
	        	{
		        	mAdapter.addSectionTitle( getString(R.string.personal_fest_title) );
	        	}
	        			
	        	mAdapter.addPersonalList(mItem.getFestList(), posbox);
	        }
	        // Personal Meldung
	        if( mItem.isPersonalMeldAvailable() )
	        {
	        	mAdapter.addSectionTitle(getString(R.string.personal_meld_title));
	        	mAdapter.addPersonalList(mItem.getMeldList());
	        }
	        // Personal Abgesagt
	        if( mItem.isPersonalAbgesagtAvailable() ) {
	        	mAdapter.addSectionTitle(getString(R.string.personal_absagen_title));
	        	mAdapter.addPersonalList(mItem.getAbgesagtList());
	        }
	        // Personal Abgesagt Impliziit
	        if( mItem.isPersonalAbgesagtImplizitAvailable() ) {
	        	mAdapter.addSectionTitle(getString(R.string.personal_absagen_implizit_title));
	        	mAdapter.addPersonalList(mItem.getAbgesagtImplizitList());
	        }
	        
	        // Adapter notify and Detailanzeige beenden, wenn Liste leer
	        if(  mAdapter.isEmpty() ) {
	        	mCallbacks.finishPersonalAnzeige();
	        }
	        
        	mAdapter.notifyDataSetChanged();
    	}
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof OpenMitgliedActivityCallback)) {
			throw new IllegalStateException(
					"Activity must implement OpenMitgliedActivityCallback.");
		}
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		// Both casts are safe because the instanceof checks above passed.
		mMitgliedCallbacks = (OpenMitgliedActivityCallback) activity;
		mCallbacks = (Callbacks) activity;
	}
    
    @Override
	public void onDetach() {
		super.onDetach();
		// Release the Mitglied callback
		mMitgliedCallbacks = null;
	}
    
    /**
     * A callback interface that all activities containing this fragment must
     * implement. It is notified when there is no Personal to show.
     */
    public interface Callbacks {
    	/**
    	 * Called when an Einsatz has no Personal entries to show.
    	 */
    	public void finishPersonalAnzeige();
    }
    
}
