package com.sellatix.mobile.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.detailui.DetailItem;

import java.util.Collection;

/**
 * Spezieller Adapter, der bis zum Hinzufügen von EinsatzDetails einen zusätzliches Lade-Item haben kann, welches einen
 * ProgressBar hat.
 * 
 * Nach dem Ausführen der Methode clear() muss das Lade-Item entweder wieder angezeigt werden mittels addSpinnerItem(); oder
 * eine Fehlermeldung mittels showTextViewLongDuration(); hinzugefügt werden.
 * 
 * @deprecated We are only using the EinsatzDetailMultiViewAdapter
 * 
 */
@Deprecated
public class EinsatzDetailAdapter extends ArrayAdapter<DetailItem> {

	private static final String LOG_TAG = EinsatzDetailAdapter.class.getSimpleName();

	private View mPersonalItemView;

	private int mPersonalItemPosition;
	private int mSpinnerItemPosition;

	private boolean mShowTextViewLongDurationNextGetView;
	private View mViewLongDuration;
	private boolean mEinsatzDetailsAdded;
	private boolean mPersonalListViewRefreshingState;

	/**
	 * Erzeugt einen neuen EinsatzDetailAdapter
	 * 
	 * @param context
	 */
	public EinsatzDetailAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);

		mEinsatzDetailsAdded = false;
		mPersonalListViewRefreshingState = false;

		// -1 means no position is recorded; clear() resets both fields to it.
		mPersonalItemPosition = -1;
		mSpinnerItemPosition = -1;

		mShowTextViewLongDurationNextGetView = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailItem listItem = getItem(position);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new view is inflated on every call and convertView is ignored, so mPersonalItemView
		// always refers to the most recently inflated personal row.
		View view = inflater.inflate(listItem.getRessourceId(), parent, false);
		listItem.generateHolder(view);

		if (listItem.hasHolder()) {
			view.setTag(listItem.getHolder());
		}

		// -1 means no special handling and 0 marks the personal button. Any other value throws
		// IllegalArgumentException.
		switch (listItem.getSpecialBehaviour()) {
		// BEGIN Special Treat Code
		case -1:
			break;

		case 0:
			// Personen-Button hat eine gesonderte Behandlung, weil er beim
			// Laden-Vorgang besonders animiert wird
			mPersonalItemView = view;
			mPersonalItemPosition = position;
			// Reapplies the stored refreshing state to the freshly inflated view.
			setPersonalItemRefreshing(mPersonalListViewRefreshingState);
			break;

		// END Special Treat Code
		default:
			throw new IllegalArgumentException(
					"Unknwon special behaviour number: "
							+ listItem.getSpecialBehaviour());
		}

		// Only the spinner row holds the long-duration text. A deferred show is applied here once
		// and then cleared.
		if (listItem.getRessourceId() == R.layout.list_row_einsatz_detail_spinner) {
			mViewLongDuration = view.findViewById(R.id.textViewLongDuration);
			if (mShowTextViewLongDurationNextGetView) {
				showTextViewLongDuration();

				// Entferne vorgemerktes Anzeigen
				mShowTextViewLongDurationNextGetView = false;
			}
		}

		return view;
	}

	/**
	 * Setzt den Status, ob der Personen-Button für den Ladevorgang beschäftigt
	 * ist.
	 * 
	 * @param refreshing
	 *            boolean
	 */
	public void setPersonalItemRefreshing(boolean refreshing) {
		mPersonalListViewRefreshingState = refreshing;

		// Without a personal view, only the state is stored; getView applies it later.
		if (mPersonalItemView != null) {

			TextView tvTopText = (TextView) mPersonalItemView
					.findViewById(R.id.text_view);

			// Blendet verschiedene Elemente dieses ListViewItems speziell
			// ein oder aus
			tvTopText.setCompoundDrawablesWithIntrinsicBounds(
					0, 
					0,
					refreshing ? 0 : R.drawable.ic_action_group_light, 
					0);

			View progressView = mPersonalItemView.findViewById(R.id.progressBar1);
			progressView.setVisibility(refreshing ? View.VISIBLE : View.GONE);

			// After clear() the position is -1 and the item's clickable flag is left unchanged.
			if (mPersonalItemPosition != -1) {
				// Setze Clickable. Wenn es zur Zeit beschäftigt ist,
				// darf das ListItem nicht klickbar sein.
				DetailItem listItem = getItem(mPersonalItemPosition);
				listItem.setClickable(!refreshing);
			}
		}
	}
	
	/**
	 * Fügt die mitgegebenen EinsatzDetails hinzu und vermerkt sich, dass nun
	 * die Einsatzdetails da sind und er den "Lade..."-ListItem nicht mehr
	 * anzeigen braucht.
	 * 
	 * @param einsatzDetails
	 *            Liste der hinzuzufügenden Einsatzdetails
	 */
	public void addEinsatzDetails(Collection<? extends DetailItem> einsatzDetails) {
		// Vermerke, dass EinsatzDetails hinzugefügt wurden
		mEinsatzDetailsAdded = true;
		addAll(einsatzDetails);
	}

	/**
	 * Fügt dem EinsatzDetailAdapter ein "Lade..."-ListItem hinzu. Dafür muss registriert sein, dass
	 * noch keine EinsatzDetails eingefügt wurden!
	 * 
	 * Die Position dieses ListItems wird vermerkt (mSpinnerItemPosition).
	 */
	public void addSpinnerItem() {
		// Ignored once details have been added. The position is the last index: with 3 items after
		// add, it is 2.
		if (!mEinsatzDetailsAdded) {
				// Erzeuge ein ListItem, welches den Ladevorgang repräsen-
				// tiert
				DetailItem spinnerDetailItem = new DetailItem(
						R.layout.list_row_einsatz_detail_spinner, "", false) {
					@Override
					public void generateHolder(View view) {
					};
				};

				// Füge dieses DetailItem hinzu
				add(spinnerDetailItem);

				// Merke dieses DetailItem als den hinzugefügten Spinner
				mSpinnerItemPosition = getCount() - 1;
		}
	}

	/**
	 * Entfernt das "Lade"-ListItem von den einzufügenden EinsatzDetails.
	 * Dieses wird nur entfernt, wenn es auch hinzugefügt wurde.
	 */
	public void removeSpinnerItem() {
		// Removes the item found at the index recorded in addSpinnerItem.
		if (mSpinnerItemPosition != -1) {
			
			DetailItem spinnerDetailItem = getItem(mSpinnerItemPosition);
			
			remove(spinnerDetailItem);
			mSpinnerItemPosition = -1;
			
		}
	}

	/**
	 * Blendet die Text-View für die Anzeige ein, dass ein Ladevorgang
	 * außergewöhnlich lange dauert.
	 * 
	 * Ist die Text-View noch nicht vorhanden oder wurden bereits EinsatzDetails
	 * hinzugefügt, wird das Einblenden für den nächsten Aufruf von getView()
	 * vorgemerkt.
	 */
	public void showTextViewLongDuration() {
		Log.d(LOG_TAG, "showTextViewLongDuration called");
		
		// Also defers when details are already present, not only when the text view is missing.
		if (mViewLongDuration != null && !mEinsatzDetailsAdded) {
			mViewLongDuration.setVisibility(View.VISIBLE);
		} else {
			mShowTextViewLongDurationNextGetView = true;
		}

	}

	@Override
	public void clear() {
		
		// mPersonalItemView and the refreshing state keep their values.
		// mEinsatzDetailsAdded is reset, so addSpinnerItem works again after clear().
		mEinsatzDetailsAdded = false;
		mShowTextViewLongDurationNextGetView = false;
		
		mPersonalItemPosition = -1;
		
		mSpinnerItemPosition = -1;

		super.clear();
	}

	@Override
	public boolean isEnabled(int position) {
		// A disabled row follows the item's clickable flag, so the personal row cannot be selected
		// while it is refreshing.
		DetailItem listItem = getItem(position);
		return listItem.isClickable();
	}

}
