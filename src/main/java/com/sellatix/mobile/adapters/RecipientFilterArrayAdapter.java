/*
 * Builds a recipient filter list. Optional qualification and "Dienststellung" range sections sit
 * at the head, each a title row followed by a RANGE row with min and max spinners. After them come
 * a select-all "Gruppen" title and one checkable row per group. Section indices are tracked in
 * posQualItem, posDistItem and mGroupTitlePosition, and each add or remove shifts them by two.
 * These fields therefore stay accurate only when sections change through these methods.
 * Qualification always occupies indices 0 and 1, and the Dienststellung section starts at 2 when
 * qualification is present, otherwise at 0.
 */
package com.sellatix.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.DistMapModel;
import com.sellatix.mobile.data.GroupMapModel;
import com.sellatix.mobile.data.QualMapModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipientFilterArrayAdapter extends ArrayAdapter<RecipientFilterListItem>
{

    /**
     * -1 until addGroupList runs, and shifted by two whenever a range section is inserted or
     * removed.
     */
    private int mGroupTitlePosition = -1;
    /**
     * Never reassigned, so the qualification section always starts at index 0.
     */
    private int posQualItem = 0;
    /**
     * Becomes 2 when qualification is added and 0 when it is removed, so it follows the
     * Dienststellung section.
     */
    private int posDistItem = 0;
    private boolean mQualItemAvailable = false;
    private boolean mDistItemAvailable = false;

    public RecipientFilterArrayAdapter(Context context)
    {
        super(context, android.R.layout.simple_list_item_multiple_choice);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View currentView = null;
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RecipientFilterListItem item = getItem(position);

        switch (item.getType()) {
            case TITLE_SELECT_ALL:
                currentView = mInflater.inflate(R.layout.list_item_headline_blue_multiple_choice, parent, false);
                TextView headerText = (TextView) currentView;
                headerText.setText(item.toString());
                break;
            case TITLE:
                currentView = mInflater.inflate(R.layout.list_item_headline_blue, parent, false);
                TextView header = (TextView) currentView;
                header.setText(item.toString());
                break;
            case RANGE:
                currentView = mInflater.inflate(R.layout.list_item_range, parent, false);

                // The spinners take their adapters and listeners from the row's controller and are
                // then handed back to it. Because a new view is inflated on every call, the
                // controller always holds the most recently bound spinners.
                Spinner spinnerMin = (Spinner) currentView.findViewById(R.id.spinnerMin);
                Spinner spinnerMax = (Spinner) currentView.findViewById(R.id.spinnerMax);
                spinnerMin.setAdapter(item.getMinMaxUIController().getAdapterMin());
                spinnerMax.setAdapter(item.getMinMaxUIController().getAdapterMax());
                spinnerMin.setOnItemSelectedListener(item.getMinMaxUIController().getOnItemSelectedListernerMin());
                spinnerMax.setOnItemSelectedListener(item.getMinMaxUIController().getOnItemSelectedListernerMax());

                item.getMinMaxUIController().setSpinnerMin(spinnerMin);
                item.getMinMaxUIController().setSpinnerMax(spinnerMax);
                break;
            case GROUP_ITEM:
                currentView = mInflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
                ((CheckedTextView) currentView).setText(item.toString());
                break;
            default:
                throw new IllegalStateException("RecipientFilterListItem.Type unknown: " + item.getType());
        }

        return currentView;
    }

    public void addQualiItem(RecipientFilterMinMaxUIController<QualMapModel> qualMinMaxUIController)
    {
        // Inserting at 0 and 1 pushes every later row down by two: a group title at 2 moves to 4,
        // and an existing Dienststellung section at 0 moves to 2, which posDistItem then records.
        insert(new RecipientFilterListItem("Qualifikation", RecipientFilterListItem.Type.TITLE), posQualItem);
        insert(new RecipientFilterListItem("Qualifikation", qualMinMaxUIController), posQualItem+1);
        mQualItemAvailable = true;
        posDistItem = 2;
        if (mGroupTitlePosition != -1) {
            mGroupTitlePosition+=2;
        }
    }

    public void addDistItem(RecipientFilterMinMaxUIController<DistMapModel> distMinMaxUIController)
    {
        // Inserts after the qualification section if one was added first, otherwise at the head.
        insert(new RecipientFilterListItem("Dienststellung", RecipientFilterListItem.Type.TITLE), posDistItem);
        insert(new RecipientFilterListItem("Dienststellung", distMinMaxUIController), posDistItem+1);
        mDistItemAvailable = true;
        if (mGroupTitlePosition != -1) {
            mGroupTitlePosition += 2;
        }
    }

    public void removeQualiItem()
    {
        if (mQualItemAvailable) {
            // Both rows are fetched before either is removed, because the first removal would
            // shift the second one's index. Removal goes by equals, and the two rows differ in
            // type even though their text is the same.
            RecipientFilterListItem listItem1 = getItem(posQualItem);
            RecipientFilterListItem listItem2 = getItem(posQualItem + 1);

            remove(listItem1);
            remove(listItem2);
            mQualItemAvailable = false;
            if (mGroupTitlePosition != -1) {
                mGroupTitlePosition -= 2;
            }
            // An existing Dienststellung section moves up into indices 0 and 1.
            posDistItem = 0;
        }
    }

    public void removeDistItem()
    {
        if (mDistItemAvailable) {
            RecipientFilterListItem listItem1 = getItem(posDistItem);
            RecipientFilterListItem listItem2 = getItem(posDistItem + 1);

            remove(listItem1);
            remove(listItem2);
            mDistItemAvailable = false;
            if (mGroupTitlePosition != -1) {
                mGroupTitlePosition -= 2;
            }
        }
    }

    public void addGroupList(Collection<? extends GroupMapModel> list)
    {
        // The title goes at the current end: with both range sections present the count is 4, so
        // it lands at 4. Calling again appends another title and overwrites this value.
        mGroupTitlePosition = getCount();
        add(new RecipientFilterListItem("Gruppen", RecipientFilterListItem.Type.TITLE_SELECT_ALL));

        List<RecipientFilterListItem> items = new ArrayList<>();
        for (GroupMapModel item : list) {
            items.add(new RecipientFilterListItem(item));
        }
        addAll(items);
    }

    public int getGroupTitlePosition()
    {
        return mGroupTitlePosition;
    }
}
