/*
 * Fills the navigation list in a fixed order: one row per account, an add-account row, section
 * titles from a string array, an empty row and a finish row. mAccountNum counts the rows placed
 * before the titles, so it is the offset of the first title. checkPerms uses that offset to remove
 * or reinsert the messages title, depending on a permission. getView picks a layout per item type
 * and marks the account at selectedIndex as checked.
 */
package com.sellatix.mobile.adapters;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellatix.mobile.R;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.data.BenennungMitarbeiter;
import com.sellatix.mobile.exceptions.NoSuchAccountException;
import com.sellatix.mobile.server.Perms;

public class NavigationArrayAdapter extends ArrayAdapter<NavigationItem> {

    /**
     * Index within the titles array; the list position is mAccountNum plus this value.
     */
    private static final int INDEX_NACHRICHTEN_TITLE = 2;
    private NavigationItem mNachrichtenTitle;
    /**
     * Counts the account rows plus the add-account row; clear resets it to 0.
     */
    private int mAccountNum = 0;
	/**
	 * List position of the highlighted account; -1 means none.
	 */
	private int selectedIndex = -1;
	private Activity activity;

	public NavigationArrayAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_activated_1);
		// The context must be an Activity, or this cast throws.
		activity = (Activity) context;
		reloadList();
	}

	public void reloadList() {
		// The overridden clear also resets mAccountNum, so counting starts again at 0.
		clear();
		try {
            Account currentAccount = HiOrgAccountManager.get(activity).getAccount();
            Log.d("NavigationArrayAdapter", "ReloadList liefert: " + currentAccount);
			for(Account acc : HiOrgAccountManager.getAccountsOrdered(activity)) {
				// Example: accounts X and Y with Y current give selectedIndex 1, the add-account
				// row at 2, mAccountNum 3 and the messages title at 5. If no account matches, the
				// old value stays.
				if(acc.equals(currentAccount)) selectedIndex = mAccountNum;
				add(new NavigationItem(acc.name));
				mAccountNum++;
			}
            addNewAccountItem();
            String[] planetTitles = activity.getResources().getStringArray(R.array.planets_array);
            UserData userData = UserData.get(getContext());
            BenennungMitarbeiter benennungMitarbeiter = userData.getBenennungMitarbeiter();
            int index = 0;
            for (String title : planetTitles) {
                // Exact string match; this title is replaced by the plural term configured for
                // staff.
                if(title.equals("Mitglieder"))
                    title = benennungMitarbeiter.getPlural();
                NavigationItem titleItem = new NavigationItem(title, index);
                if(index == INDEX_NACHRICHTEN_TITLE)
                    mNachrichtenTitle = titleItem;
                add(titleItem);
                index++;
            }
			add(new NavigationItem());
            add(new NavigationItem(activity.getString(R.string.title_section_finish), NavigationItem.Type.FINISH));
            checkPerms();
		} catch (NoSuchAccountException e) {
			// On NoSuchAccountException an add-account row is appended and no titles are added.
			addNewAccountItem();
		}
	}

	private void addNewAccountItem() {
		add(new NavigationItem(R.string.main_menu_add_user, NavigationItem.Type.ADD_ACCOUNT));
		mAccountNum++;
	}

    /**
     * Überprüft ob der Nutzer berechtigt ist Nachrichten zu empfangen. Wenn ja werden diese im
     * NavigationFragment angezeigt. Wenn nicht werden sie entfernt.
     *
     * @return true, falls die Berechtigung fuer Nachrichten besteht, sonst false
     */
    public boolean checkPerms() {
        Perms perms = new Perms(UserData.get(activity));
        // Absolute position where the messages title belongs, based on the current account count.
        int posNachrichtenTitle = mAccountNum + INDEX_NACHRICHTEN_TITLE;
        if (!perms.hasNachrichtenFeature()) {
            // Compared through NavigationItem.equals with the stored title item.
            if (getItem(posNachrichtenTitle).equals(mNachrichtenTitle)) {
                remove(mNachrichtenTitle);
            }
        } else if (!getItem(posNachrichtenTitle).equals(mNachrichtenTitle)) {
            if (mNachrichtenTitle != null) {
                insert(mNachrichtenTitle, posNachrichtenTitle);
            } else {
                mNachrichtenTitle = new NavigationItem(activity.getResources().getStringArray(R.array.planets_array)[INDEX_NACHRICHTEN_TITLE], posNachrichtenTitle);
            }
        }
        // The return value reflects the permission, not whether the list changed.
        return perms.hasNachrichtenFeature();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationItem item = getItem(position);
        switch (item.getType()) {
            case ACCOUNT:
                // Account rows only update their checked state; every other type gets its layout
                // resource here.
                item.checked(position == selectedIndex);
                break;
            case ADD_ACCOUNT:
                item.setRessourceId(R.layout.nav_bar_add_konto_row);
                break;
            case EMPTY_ROW:
                item.setRessourceId(R.layout.navigation_drawer_empty_row);
                break;
            case FINISH:
            case TAB:
                item.setRessourceId(android.R.layout.simple_list_item_activated_1);
                break;
        }

        // A new view is inflated on every call, and convertView is not used.
        View view = activity.getLayoutInflater().inflate(item.getRessourceId(), parent, false);
        item.generateHolder(view);
        if(item.hasHolder())
            view.setTag(item.getHolder());
        return view;
    }

    /**
     * mAccountNum muss immer zurückgesetzt werden, wenn die ListItems gelöscht werden
     */
	@Override
	public void clear() {
		super.clear();
		mAccountNum = 0;
	}

	@Override
	public boolean isEnabled(int position) {
		NavigationItem item = getItem(position);
		// Only EMPTY_ROW is disabled; every other type can be clicked.
		switch(item.getType()) {
			case EMPTY_ROW:
				return false;
		}
		return true;
	}
	public int getAccountNum() {
		return mAccountNum;
	}

	public void setSelected(int index) {
		selectedIndex = index;
	}
	public boolean setSelected(Account account) {
		// Looks up the account by its name through a new item; a miss returns false and leaves
		// selectedIndex as it was.
		int position = getPosition(new NavigationItem(account.name));
		if(position == -1) {
			return false;
		} else {
			setSelected(position);
			return true;
		}
	}
	
}
