package com.sellatix.mobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellatix.mobile.R;

import java.util.List;

/**
 * Adapter für die Listen-Navigation der ActionBar, der den gewählten Eintrag in der Akzentfarbe
 * zeigt.
 */
public class ActionBarColoredArrayAdapter<T> extends ArrayAdapter<T> {

	private final int mTextViewResourceId;

	public ActionBarColoredArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
		mTextViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView text = (TextView) view.findViewById(mTextViewResourceId);
		if (text != null) text.setTextColor(getContext().getResources().getColor(R.color.emphasis));
		return view;
	}
}
