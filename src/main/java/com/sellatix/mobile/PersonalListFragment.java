package com.sellatix.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sellatix.mobile.adapters.PersonalListArrayAdapter;
import com.sellatix.mobile.adapters.PersonalListItem;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.HelferMeldungRefModel;

/**
 * A list fragment representing the personal list of an Einsatz.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * and {@link OpenMitgliedActivityCallback} interfaces.
 */
public class PersonalListFragment extends ListFragment {
    
    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified when there
     * is no personal left to show.
     */
    public interface Callbacks {
        /**
         * Callback for closing the personalDetails.
         */
        public void finishPersonalAnzeige();
    }

	/**
	 * The fragment argument representing the Einsatz details that this
	 * fragment presents.
	 */
	public static final String ARG_ITEM = "ARG_ITEM";

	/**
	 * The Einsatz details this fragment is presenting.
	 */
	private EinsatzDetailModel mItem;

    /**
     * The fragment's current callback object, which is notified when the
     * personal list becomes empty.
     */
    private Callbacks mCallbacks = null;
    
    /**
     * The fragment's current callback object for opening the details of a
     * selected person.
     */
    private OpenMitgliedActivityCallback mMitgliedCallbacks = null;
    
    /**
     * Rebuilt from mItem by refreshPersonalList. It holds section titles as well as personal
     * entries.
     */
    private PersonalListArrayAdapter mAdapter;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PersonalListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without ARG_ITEM, mItem stays null until refreshPersonalList supplies one.
		if (getArguments().containsKey(ARG_ITEM)) {
			mItem = (EinsatzDetailModel) getArguments().getSerializable(ARG_ITEM);

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_personal, container,
				false);

		
		return rootView;
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new PersonalListArrayAdapter(getActivity());
        setListAdapter(mAdapter);
        refreshPersonalList(mItem);
        
        // Clicks on the adapter's own listener and on a whole row both open the same person.
        mAdapter.setPersonalOnClickListener(new PersonalListArrayAdapter.PersonalOnClickListener() {
            
            @Override
            public void onClick(View v, PersonalListItem item) {
                String user_id = item.getHelferMeldungRefModel().getUser_id();
                mMitgliedCallbacks.openMitgliedActivity(user_id);
            }
        });
        
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                PersonalListItem item = (PersonalListItem) parent.getAdapter().getItem(position);
                switch (item.getType()) {
                    case PERSONAL_ENTRY:
                        
                        // getChildAt takes an index among the visible rows. For example, position
                        // 12 with first visible position 10 is child 2.
                        View v = getListView().getChildAt(position - getListView().getFirstVisiblePosition());
                        
                        PersonalListArrayAdapter.PersonalViewHolder holder = 
                                (PersonalListArrayAdapter.PersonalViewHolder) v.getTag();

                        // expand an ellipsized sub text
                        Layout l = holder.mSubTextView.getLayout();
                        // getLayout is null before the text has been laid out. An ellipsis on the
                        // last line means the text was cut off, so the text is switched to
                        // multi-line.
                        if (l != null) {
                            int lines = l.getLineCount();
                            if (lines > 0) {
                                if (l.getEllipsisCount(lines-1) > 0) {
                                    holder.mSubTextView.setSingleLine(false);
                                }
                            }
                        }
                        
                        String user_id = 
                                item.getHelferMeldungRefModel().getUser_id();
                        mMitgliedCallbacks.openMitgliedActivity(user_id);
                        break;
                
                    // Section titles and any other item types ignore clicks.
                    default:
                        break;
                }
            }
        });
	    
	}
	
	public void refreshPersonalList(EinsatzDetailModel einsatzDetails) {
	    
	    final Context context = getActivity();
	    // Only refresh data if someone is attached
	    if (context != null && einsatzDetails != null) {
	        mItem = einsatzDetails;
	        
	        mAdapter.clear();
	        
	        if (mItem.isSollQualiListAvailable()) {
	            mAdapter.addSollQualiList(mItem.getSollQualiList());
	        }
	        if (mItem.isPersonalFestAvailable()) {
	            // Only the first fixed entry's posbox is checked, and it decides the layout of the
	            // whole fixed list.
	            boolean posbox = !((HelferMeldungRefModel) mItem.getFestList().get(0)).getPosbox().isEmpty();
	            // only add section-title if posbox not available
	            if (!posbox) {
	                mAdapter.addSectionTitle(getString(R.string.personal_fest_title));
	            }
	            mAdapter.addPersonalList(mItem.getFestList(), posbox);
	        }
	        if (mItem.isPersonalMeldAvailable()) {
	            mAdapter.addSectionTitle(getString(R.string.personal_meld_title));
	            mAdapter.addPersonalList(mItem.getMeldList());
	        }
	        if (mItem.isPersonalAbgesagtAvailable()) {
	            mAdapter.addSectionTitle(getString(R.string.personal_absagen_title));
	            mAdapter.addPersonalList(mItem.getAbgesagtList());
	        }
	        
	        // if the adapter is empty finish the personalDetails
	        if (mAdapter.isEmpty()) {
	            mCallbacks.finishPersonalAnzeige();
	        }
	        
	        // A single notification after all sections have been added.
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
        // Both casts follow the instanceof checks above, so neither can fail.
        mMitgliedCallbacks = (OpenMitgliedActivityCallback) activity;
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks to default
        mMitgliedCallbacks = null;
        
    }

}
