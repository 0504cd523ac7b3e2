package com.sellatix.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.tools.DataTools;

import java.util.List;

/**
 * Adapter der Mitgliederliste: Name (mit hervorgehobenem Suchtext) und Qualifikation.
 */
public class ContactArrayAdapter extends ArrayAdapter<ContactModel> {

	private final LayoutInflater mInflater;
	private String mSearchPattern = "";

	public ContactArrayAdapter(Context context) {
		super(context, R.layout.list_row);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Fügt die Mitglieder hinzu und merkt sich den Suchtext zum Hervorheben.
	 */
	public void addAll(List<ContactModel> contacts, String searchPattern) {
		mSearchPattern = searchPattern == null ? "" : searchPattern;
		addAll(contacts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(R.layout.list_row, parent, false);
		ContactModel contact = getItem(position);
		((TextView) view.findViewById(R.id.item_text)).setText(
				DataTools.highlightSearchPattern(contact.getDisplayName(), mSearchPattern, getContext()));
		String quali = contact.getQuali1Lang();
		((TextView) view.findViewById(R.id.item_text_small)).setText(quali == null ? "" : quali);
		view.findViewById(R.id.item_list_image).setVisibility(View.GONE);
		return view;
	}
}
