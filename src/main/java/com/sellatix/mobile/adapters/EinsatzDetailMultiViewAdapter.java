package com.sellatix.mobile.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.sellatix.mobile.ui.detaillist.CustomViewListItem;
import com.sellatix.mobile.ui.detaillist.Divider;
import com.sellatix.mobile.ui.detaillist.EinsatzDetailListItem;
import com.sellatix.mobile.ui.detaillist.Info;
import com.sellatix.mobile.ui.detaillist.InfoSpinner;
import com.sellatix.mobile.ui.detaillist.LadeSpinnerEintrag;
import com.sellatix.mobile.ui.detaillist.OfflineMeldungEintrag;
import com.sellatix.mobile.ui.detaillist.SectionTitle;
import com.sellatix.mobile.ui.detaillist.Titel;

import java.util.List;

/**
 * Adapter for the detail list. Each entry type gets its own fixed view type number from 0 to 6.
 */
public class EinsatzDetailMultiViewAdapter extends MultiViewsArrayAdapter {

	private static final String LOG_TAG = EinsatzDetailMultiViewAdapter.class
			.getSimpleName();

	private View.OnClickListener mWiederholenOnClickListener;

	public EinsatzDetailMultiViewAdapter(Context context,
			View.OnClickListener wiederholenOnClickListener) {
		super(context);

		mWiederholenOnClickListener = wiederholenOnClickListener;
	}

	@Override
	public int getViewTypeCount() {
		// Android requires every view type set in add() to lie between 0 and getViewTypeCount() -
		// 1. A new type must therefore stay below COUNT.
		return EinsatzDetailListItem.COUNT;
	}

	/**
	 * Setzt je nach Art des Eintrags dessen View-Typ und fügt ihn hinzu.
	 * Unbekannte Einträge werden ignoriert.
	 */
	@Override
	public void add(CustomViewListItem object) {

		// The checks run in this order and the first matching type decides the view type.
		if (object instanceof Titel) {
			object.setItemViewType(1);
			super.add(object);
		}

		else if (object instanceof InfoSpinner) {
			object.setItemViewType(3);
			super.add(object);
		}

		else if (object instanceof SectionTitle) {
			object.setItemViewType(4);
			super.add(object);
		}

		else if (object instanceof Info) {
			object.setItemViewType(2);
			super.add(object);
		}

		else if (object instanceof Divider) {
			object.setItemViewType(0);
			super.add(object);
		}

		else if (object instanceof LadeSpinnerEintrag) {
			object.setItemViewType(5);
			super.add(object);
		}

		else if (object instanceof OfflineMeldungEintrag) {
			object.setItemViewType(6);
			super.add(object);
		}

	}

	@Override
	public void addAll(List<CustomViewListItem> items) {
		// Each item goes through add(), so view types are set and unknown types are skipped.
		for (CustomViewListItem item : items) {
			add(item);
		}
	}

	/**
	 * Wenn show = true ist, wird die Offline-Meldung hinzugefügt. Wenn
	 * show = false ist, wird die Offline-Meldung aus der Liste entfernt.
	 * 
	 * Versucht den Listeneintrag zu finden, der mit diesem Tag versehen ist, und entfernt ihn dann aus der Liste.
	 * 
	 * @param show
	 */
	public void showOfflineMsg(boolean show) {
		if (show) {
			// Every call with true adds another entry; there is no check for one that already
			// exists.
			add(new OfflineMeldungEintrag(mWiederholenOnClickListener));
		} else {
			try {
				// A missing entry shows up as IndexOutOfBoundsException and is only logged, not
				// rethrown.
				removeItemByTag(EinsatzDetailListItem.EinsatzDetailTag.OFFLINE_WIEDERHOLEN);
			} catch (IndexOutOfBoundsException e) {
				Log.e(LOG_TAG, "Offline-Msg-Eintrag wurde nicht gefunden.", e);
			}
		}
	}

	/**
	 * Wenn show = true ist, wird der Lade-Spinner-Eintrag hinzugefügt,
	 * ansonsten entfernt.
	 * 
	 * @param show
	 */
	public void showLadeSpinnerItem(boolean show) {
		if (show) {
			add(new LadeSpinnerEintrag());
			Log.d(LOG_TAG, "Lade-Spinner hinzugefügt");
		} else {
			try {
				removeItemByTag(EinsatzDetailListItem.EinsatzDetailTag.LADE_SPINNER);
			} catch (IndexOutOfBoundsException e) {
				Log.d(LOG_TAG, "LadeSpinner-Eintrag wurde nicht gefunden.");
			}
		}
	}

	/**
	 * Blendet den Text ein, der anzeigt, dass die Ladezeit sehr lang ist.
	 */
	public void showLongDurationText() {
		// setze den Items vom LadeSpinner auf showLongDurationText
		try {
			((LadeSpinnerEintrag) findItemByTag(EinsatzDetailListItem.EinsatzDetailTag.LADE_SPINNER))
					.setTextViewLongDurationVisible(true);

			// The flag only changes the item, so the list has to be told to redraw the row.
			notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {
			Log.e(LOG_TAG, "LadeSpinner-Eintrag wurde nicht gefunden.", e);
		}
	}

}
