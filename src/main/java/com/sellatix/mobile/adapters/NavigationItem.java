/*
 * Models one row of a navigation list (an account, an add-account entry, a tab, an empty spacer or
 * a finish entry), labelled by either a literal string or a string resource id. The layout id to
 * inflate is kept in ressourceId: checked() switches it between the plain and the selected row
 * layout, and the tab constructor clears it to 0. Once a caller has inflated a view,
 * generateHolder writes the label into that view's RadioButton or TextView and caches the holder,
 * which hasHolder then reports.
 */
package com.sellatix.mobile.adapters;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellatix.mobile.R;

public class NavigationItem {

    /**
     * generateHolder builds a holder for ACCOUNT, ADD_ACCOUNT, TAB and FINISH rows; EMPTY_ROW rows
     * never get one.
     */
    public enum Type {
        ACCOUNT,
        ADD_ACCOUNT,
        TAB,
        EMPTY_ROW,
        FINISH
    }

    /**
     * Default layout id for every constructor except the tab one; checked(false) restores it.
     */
    public static final int RESSOURCE_ID = R.layout.nav_bar_konto_row;
    public static final int RESSOURCE_ID_CHECKED = R.layout.nav_bar_konto_row_selected;
	/**
	 * Common supertype so the single holder field can hold either the RadioButton-based or the
	 * TextView-based holder.
	 */
	static abstract class NavHolder {
	}
    static class NavTextHolder extends NavHolder {
        TextView textView;
    }
    static class NavAccountHolder extends NavHolder {
        RadioButton radioButton;
    }

	/**
	 * Literal label; when it is null, generateHolder uses mTextRessourceId instead.
	 */
	private final String text;
    private final int mTextRessourceId;
	private int ressourceId = RESSOURCE_ID;
	private final Type type;
    private NavHolder holder;
    /**
     * Set only by the tab constructor; every other constructor stores -1.
     */
    private final int fragmentPosition;

    /**
     * Spacer row with no label of either kind, so toString returns null.
     */
    public NavigationItem() {
        this.mTextRessourceId = 0;
        this.text = null;
        this.fragmentPosition = -1;
        this.type = Type.EMPTY_ROW;
    }
	public NavigationItem(int textRessourceId, Type type) {
        this.mTextRessourceId = textRessourceId;
		this.text = null;
        this.fragmentPosition = -1;
		this.type = type;
	}
	public NavigationItem(String text) {
		this.text = text;
        this.fragmentPosition = -1;
        type = Type.ACCOUNT;
        mTextRessourceId = 0;
    }
    /**
     * Tab rows get layout id 0 here, unlike the other constructors.
     */
    public NavigationItem(String text, int fragmentPosition) {
        ressourceId = 0;
        this.text = text;
        this.fragmentPosition = fragmentPosition;
        type = Type.TAB;
        mTextRessourceId = 0;
    }
    public NavigationItem(String text, Type type) {
        this.mTextRessourceId = 0;
        this.text = text;
        this.fragmentPosition = -1;
        this.type = type;
    }

	public Type getType() {
		return type;
	}
	public int getRessourceId() {
		return ressourceId;
	}
	public void setRessourceId(int ressourceId) {
		this.ressourceId = ressourceId;		
	}
	public NavHolder getHolder() {
		return holder;
	}
	public void setHolder(NavHolder holder) {
		this.holder = holder;		
	}
	public String getText() {
		return text;
	}
    public int getTextRessourceId() {
        return mTextRessourceId;
    }
    public int getFragmentPosition() {
        return fragmentPosition;
    }
	/**
	 * Only the stored layout id changes; a view that is already inflated is not touched.
	 */
	public void checked(boolean checked) {
		if (checked) {
			setRessourceId(RESSOURCE_ID_CHECKED);
		} else {
			setRessourceId(RESSOURCE_ID);
		}
	}
	public void generateHolder(View inflatedView) {
		switch (type) {
			case ACCOUNT:
                // An ACCOUNT item whose layout id is 0 gets no holder, so hasHolder stays false
                // for it.
                if (ressourceId == 0) break;
				NavAccountHolder account_holder = new NavAccountHolder();
				account_holder.radioButton = (RadioButton) inflatedView.findViewById(R.id.radioButton);
                // A non-null literal text takes precedence over the resource id.
                if (getText() == null) {
                    account_holder.radioButton.setText(getTextRessourceId());
                } else {
                    account_holder.radioButton.setText(getText());
                }
				setHolder(account_holder);
				break;
			// FINISH falls through to TAB: both bind their label into the platform text1 TextView.
			case FINISH:
			case TAB:
                NavTextHolder tab_holder = new NavTextHolder();
                tab_holder.textView = (TextView) inflatedView.findViewById(android.R.id.text1);
                if (getText() == null) {
                    tab_holder.textView.setText(getTextRessourceId());
                } else {
                    tab_holder.textView.setText(getText());
                }
                setHolder(tab_holder);
                break;
			case ADD_ACCOUNT:
                NavTextHolder text_holder = new NavTextHolder();
                text_holder.textView = (TextView) inflatedView.findViewById(android.R.id.text1);
                if (getText() == null) {
                    text_holder.textView.setText(getTextRessourceId());
                } else {
                    text_holder.textView.setText(getText());
                }
                // On top of the label, an add-account row gets the content_new_small icon on its
                // left, 5 px between icon and text, and 10 px of left padding.
                text_holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.content_new_small, 0, 0, 0);
                text_holder.textView.setCompoundDrawablePadding(5);
                text_holder.textView.setPadding(10, 0, 0, 0);

				setHolder(text_holder);
				break;
			default:
				break;		
		}
	}
	public boolean hasHolder() {
		return (getHolder() != null)? true : false;
	}
	
	/**
	 * Returns null for items that were built from a resource id or with the empty constructor.
	 */
	@Override
	public String toString() {
		return getText();
	}
}
