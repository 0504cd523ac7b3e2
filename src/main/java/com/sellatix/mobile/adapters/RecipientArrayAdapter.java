/*
 * Feeds recipients to a multiple-choice list in which position 0 always holds the "filtered" title
 * row. The constructor and clear both re-add that title, so it survives every reset.
 * addAllRecipients appends one element row per recipient, and addTitleOther appends a second title
 * and records its index. getView inflates a layout per row type, and for elements the layout also
 * depends on whether the recipient's VersandTyp is JA.
 */
package com.sellatix.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.RecipientModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipientArrayAdapter extends ArrayAdapter<RecipientListItem>
{
    /**
     * -1 until addTitleOther runs.
     */
    private int mPositionTitleOther = -1;

    public RecipientArrayAdapter(Context context)
    {
        super(context, android.R.layout.simple_list_item_multiple_choice);

        add(new RecipientListItem(getContext().getString(R.string.recipients_title_passend_filter)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View currentView = null;
        // convertView is not reused; every call inflates a new view.
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RecipientListItem item = getItem(position);

        switch (item.getType()) {
            case TITLE_FILTERED:
            case TITLE_PREV_SELECTED:
                currentView = mInflater.inflate(R.layout.list_item_headline_blue_multiple_choice, parent, false);
                TextView textViewTitle = (TextView) currentView;
                textViewTitle.setText(item.toString());
                break;
            case ELEMENT:
                // Recipients with VersandTyp JA get a checkable large row. All others get a
                // two-line grey row with no check mark, whose second line is the VersandTyp text
                // for the recipient's message type.
                boolean itemContainsNotifications = item.getRecipient().getVersandTyp().equals(RecipientModel.VersandTyp.JA);
                int resId = itemContainsNotifications
                        ? R.layout.list_item_multiple_choice_large
                        : android.R.layout.simple_list_item_2;

                currentView = mInflater.inflate(resId, parent, false);
                if (itemContainsNotifications) {
                    ((CheckedTextView) currentView).setText(item.toString());
                } else {
                    TextView text1 = (TextView) currentView.findViewById(android.R.id.text1);
                    TextView text2 = (TextView) currentView.findViewById(android.R.id.text2);
                    text1.setText(item.toString());
                    text2.setText(item.getRecipient().getVersandTyp().toString(item.getRecipient().getMessageType()));

                    text1.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
                    text2.setTextColor(getContext().getResources().getColor(R.color.bg_gray));
                }
                break;
            default:
                throw new IllegalStateException("RecipientListItem.Type unknown: " + item.getType());
        }

        return currentView;
    }

    @Override
    public void clear()
    {
        // After the base class empties the list, the filtered title is put back so that
        // getPositionTitleFiltered stays correct.
        super.clear();

        add(new RecipientListItem(getContext().getString(R.string.recipients_title_passend_filter)));
    }

    public void addAllRecipients(Collection<? extends RecipientModel> list)
    {
        List<RecipientListItem> items = new ArrayList<>();
        for (RecipientModel item : list) {
            items.add(new RecipientListItem(item));
        }
        super.addAll(items);
    }

    public int getPosition(RecipientModel model)
    {
        // Looks up a new wrapper, never a stored instance, so the result depends on how
        // RecipientListItem defines equality.
        return super.getPosition(new RecipientListItem(model));
    }

    public void addTitleOther()
    {
        add(new RecipientListItem("Bereits gewählte Empfänger"));
        // Index of the row just appended: after the title and three recipients getCount is 5, so
        // the value is 4.
        mPositionTitleOther = getCount() - 1;
    }

    public int getPositionTitleFiltered()
    {
        // Constant because the constructor and clear always place the filtered title first.
        return 0;
    }

    public int getPositionTitleOther()
    {
        return mPositionTitleOther;
    }
}
