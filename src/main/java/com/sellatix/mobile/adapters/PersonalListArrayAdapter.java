/*
 * Feeds a ListView with PersonalListItem rows of six kinds: dividers, section titles, simple text,
 * EinsatzSollQuliRefModel entries, Anforderungsprofil entries and HelferMeldungRefModel entries.
 * Each add overload appends an item and records its Type in mPositionTypeMap under the new index.
 * getItemViewType, getView and isEnabled read the type back from that map. The bulk builders
 * insert section titles and dividers between the entries they add. For HelferMeldungRefModel rows,
 * getView checks whether either text line was ellipsized, then calls setItemViewCollapsable. That
 * either makes the text area tap-to-expand with a separately clickable icon, or sends clicks on
 * the whole row to the PersonalOnClickListener.
 */
package com.sellatix.mobile.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.adapters.PersonalListItem.Type;
import com.sellatix.mobile.data.Anforderungsprofil;
import com.sellatix.mobile.data.EinsatzSollQuliRefModel;
import com.sellatix.mobile.data.HelferMeldungRefModel;

import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class PersonalListArrayAdapter extends ArrayAdapter<PersonalListItem> {

	private static final String LOG_TAG = PersonalListArrayAdapter.class.getName();

	/** Map zur Bestimmung des Types einer ListView-Position */
	private TreeMap<Integer, PersonalListItem.Type> mPositionTypeMap = new TreeMap<>();
	private LayoutInflater mInflater;

	
	/**
	 * The base layout passed here is never used for rendering, because getView inflates its own
	 * layout for each type.
	 */
	public PersonalListArrayAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The position must have been registered by one of the add methods; with no map entry, type is
	 * null and getIntValue throws.
	 */
	@Override
	public int getItemViewType(int position) {
		PersonalListItem.Type type = mPositionTypeMap.get(position);
		return type.getIntValue();
	}
	
	@Override
	public int getViewTypeCount() {
		return Type.getCount();
	}
	
	/**
	 * Reuses the recycled view and its tagged holder where allowed, otherwise inflates the layout
	 * for the row's type, then binds the item's data into the holder.
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		ViewHolder holder = null;

		final PersonalListItem listItem = getItem(position);
		final Type type = PersonalListItem.Type.createFromInt(getItemViewType(position));
		
		// An item whose isCollapsed() is false always gets a freshly inflated view rather than the
		// recycled one.
		if (!listItem.isCollapsed()) {
			view = null;
		}

		if (view == null) {
			
			switch (type) {
				// Dividers need no holder, so a null tag is stored for them.
				case LIST_DIVIDER:
					view = mInflater.inflate(R.layout.list_divider_row, parent, false);
					break;
				case SECTION_TITLE:
					view = mInflater.inflate(R.layout.einsatz_termin_detail_section_title, parent, false);
					holder = new ViewHolder();
					holder.mTextView = (TextView) view.findViewById(R.id.text_view);
					break;
				case SIMPLE_TEXT:
				case SOLL_QUALI_ENTRY:
					view = mInflater.inflate(R.layout.detail_list_simple_item, parent, false);
					holder = new ViewHolder();
					holder.mTextView = (TextView) view.findViewById(R.id.text_view);
					break;
				case ANFORDERUNGSPROFIL:
					view = mInflater.inflate(R.layout.detail_list_anforderungsprofil_item, parent, false);
					holder = new AnforderungsprofilViewHolder();
					holder.mTextView = (TextView) view.findViewById(R.id.text_view_profil);
					((AnforderungsprofilViewHolder) holder).mAnzahlTextView = (TextView) view.findViewById(R.id.text_view_anzahl);
					break;
				case PERSONAL_ENTRY:
					view = mInflater.inflate(R.layout.list_item_personal, parent, false);
					holder = new PersonalViewHolder();
					holder.mTextView = (TextView) view.findViewById(R.id.textView1);
					((PersonalViewHolder) holder).mSubTextView= (TextView) view.findViewById(R.id.textView2);
					((PersonalViewHolder) holder).mIcon = (ImageView) view.findViewById(R.id.item_personal);
					break;
				default:
					throw new IllegalStateException("PersonalListItem.Type unknown: " + type);
			}			
			
			view.setTag(holder);
		} else {
			// The ListView only hands back a recycled view of the same view type, so the tag holds
			// the holder class created for that type.
			holder = (ViewHolder) view.getTag();
		}

		switch (type) {
			case LIST_DIVIDER:
				// View already created, nothing to do
				break;
			case SECTION_TITLE: {
				holder.mTextView.setText(listItem.getTitle());
			}
			case SIMPLE_TEXT: {
				holder.mTextView.setText(listItem.getTitle());
				// A value of 0 means the item has no left icon, and no drawable is applied.
				if (listItem.getmDrawableLeftResource() != 0)
					holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(listItem.getmDrawableLeftResource(), 0, 0, 0);
				break;
			}
			case SOLL_QUALI_ENTRY: {
				holder.mTextView.setText(listItem.getSollQualiRefModel().toString());
				break;
			}
			case ANFORDERUNGSPROFIL: {
				final String anzString = String.valueOf(listItem.getAnforderungsprofil().getAnzahl());
				((AnforderungsprofilViewHolder) holder).mAnzahlTextView.setText(anzString);
				holder.mTextView.setText(listItem.getAnforderungsprofil().toString());
				final Anforderungsprofil.Typ apType = listItem.getAnforderungsprofil().getType();
				// NORMAL and ZUSATZ profiles get the divider_gray background on content_wrapper;
				// other types keep the layout's background.
				if (apType.equals(Anforderungsprofil.Typ.NORMAL) || apType.equals(Anforderungsprofil.Typ.ZUSATZ)) {
					int color = getContext().getResources().getColor(R.color.divider_gray);
					view.findViewById(R.id.content_wrapper).setBackgroundColor(color);
				}
				break;
			}
			case PERSONAL_ENTRY: {
				final TextView mainTextView = holder.mTextView;
				final TextView subTextView = ((PersonalViewHolder) holder).mSubTextView;
				final ImageView iconView = ((PersonalViewHolder) holder).mIcon;
				mainTextView.setText(listItem.getHelferMeldungRefModel().toString());
				// Both branches change only STRIKE_THRU_TEXT_FLAG, leaving the other paint flags
				// as they are, so a recycled view loses a strike-through it no longer needs.
				if (listItem.getHelferMeldungRefModel().isGesperrt()) {
					mainTextView.setPaintFlags(mainTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					mainTextView.setPaintFlags(mainTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				}
				int iconRes;
				if (listItem.getHelferMeldungRefModel().isPraktikant())
					iconRes = R.drawable.praktikant_icon;
				else
					iconRes = R.drawable.ic_person;
				// Resulting icon: praktikant_icon if isPraktikant, otherwise nicht_qualifiziert if
				// isNichtQualifiziert, otherwise ic_person from the default above.
				if (listItem.getHelferMeldungRefModel().isPraktikant()) {
					iconRes = R.drawable.praktikant_icon;
				} else if (listItem.getHelferMeldungRefModel().isNichtQualifiziert()) {
					iconRes = R.drawable.nicht_qualifiziert;
				}
				iconView.setImageResource(iconRes);
				subTextView.setText(listItem.getHelferMeldungRefModel().getSubText());

				int rightDrawable = 0;
				// getLayout stays null until the TextView has gone through a layout pass, which is
				// usually the case for a freshly inflated row.
				Layout l = ((PersonalViewHolder) holder).mSubTextView.getLayout();
				if (l != null)
				{
					boolean ellispsied = isEllispsed(mainTextView.getLayout(), subTextView.getLayout());
					setItemViewCollapsable(ellispsied, mainTextView, subTextView, view, listItem);
				} else {
					// While the text is not yet measured, the row starts in the non-collapsable
					// state, because rightDrawable is 0.
					setItemViewCollapsable(rightDrawable != 0, holder.mTextView, ((PersonalViewHolder) holder).mSubTextView, view, listItem);
                    final View itemView = view;
					// Layout not yet available: decide after the first layout pass
					((PersonalViewHolder) holder).mSubTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            final PersonalListItem finalItem = listItem;
                            setItemViewCollapsable(isEllispsed(mainTextView.getLayout(), subTextView.getLayout()), mainTextView, subTextView, itemView, finalItem);
                            subTextView.removeOnLayoutChangeListener(this);
						}
					});
				}
				break;
			}
			default:
				throw new IllegalStateException("PersonalListItem.Type unknown: " + type);
		}
		return view;
	}

	/**
	 * True if either line is truncated; both layouts must already exist, or the method throws.
	 */
	private boolean isEllispsed(Layout txtLayout, Layout subTxtLayout) {
		if (txtLayout == null || subTxtLayout == null)
			throw new IllegalStateException("Parameter txtLayout/subTxtLayout must not be null");
		return (isEllispsed(txtLayout) || isEllispsed(subTxtLayout));
	}

	private boolean isEllispsed(Layout l) {
		// Only the last line is checked. Example: a one-line text with 12 characters elided gives
		// getEllipsisCount(0) = 12, so the result is true. A layout with 0 lines gives false.
		return (l.getLineCount() > 0 && l.getEllipsisCount(l.getLineCount() - 1) > 0);
	}

	/**
	 * Receives the clicked view together with the item behind that row.
	 */
	public interface PersonalOnClickListener {
		public void onClick(View v, PersonalListItem item);
	}

	/**
	 * Unfolds a collapsed row: both lines may wrap, the expand arrow is replaced by the status
	 * icon alone, the whole row becomes the click target, and the item is marked as not collapsed.
	 */
	private void setItemViewExpand(TextView mainTextView, TextView subTextView, View itemView, PersonalListItem item) {
		mainTextView.setSingleLine(false);
		subTextView.setSingleLine(false);
		mainTextView.setCompoundDrawablesWithIntrinsicBounds(getPersonalStatusDrawable(item.getHelferMeldungRefModel()), 0, 0, 0);
		setItemViewCollapsable(false, mainTextView, subTextView, itemView, item);
		item.setCollabsed(false);
	}

	/**
	 * If collapsable is true, the text area expands the row and the icon area fires the listener.
	 * If false, the row as a whole fires the listener and both sub-areas turn inert and
	 * transparent.
	 */
	private void setItemViewCollapsable(boolean collapsable, final TextView mainTextView, final TextView subTextView, final View itemView, final PersonalListItem item) {
		if (collapsable) {
			mainTextView.setCompoundDrawablesWithIntrinsicBounds(getPersonalStatusDrawable(item.getHelferMeldungRefModel()), 0, R.drawable.ic_action_expand, 0);

			// The attribute is requested twice so that the text area and the icon area each get a
			// Drawable read from their own index.
			final TypedArray ta = this.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground, android.R.attr.selectableItemBackground});
			Drawable textBackground = ta.getDrawable(0);
			Drawable iconBackground = ta.getDrawable(1);
			// A TypedArray must be recycled once its values have been read.
			ta.recycle();

			setBackgroundDrawable(itemView.findViewById(R.id.linLayoutText), textBackground);
			itemView.findViewById(R.id.linLayoutText).setClickable(true);
			itemView.findViewById(R.id.linLayoutText).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setItemViewExpand(mainTextView, subTextView, itemView, item);
				}
			});

			setBackgroundDrawable(itemView.findViewById(R.id.linLayoutPersonalIcon), iconBackground);
			itemView.findViewById(R.id.linLayoutPersonalIcon).setClickable(true);
			itemView.findViewById(R.id.linLayoutPersonalIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setPersonalOnClickListener must have been called before any click arrives;
					// with no listener set, this call throws.
					mPersonalClickListener.onClick(v, item);
				}
			});
			// The row itself is made non-clickable so touches reach the two sub-areas.
			itemView.setClickable(false);
		} else {
			mainTextView.setCompoundDrawablesWithIntrinsicBounds(getPersonalStatusDrawable(item.getHelferMeldungRefModel()), 0, 0, 0);

			itemView.setClickable(true);

			itemView.findViewById(R.id.linLayoutText).setClickable(false);
			int transparentColor = this.getContext().getResources().getColor(android.R.color.transparent);
			itemView.findViewById(R.id.linLayoutText).setBackgroundColor(transparentColor);

			itemView.findViewById(R.id.linLayoutPersonalIcon).setClickable(false);
			itemView.findViewById(R.id.linLayoutPersonalIcon).setBackgroundColor(transparentColor);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPersonalClickListener.onClick(v, item);
				}
			});
		}
	}

	/**
	 * View.setBackground exists from API 16 on; older platforms fall back to the deprecated
	 * setBackgroundDrawable.
	 */
	private void setBackgroundDrawable(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= 16) {
			setBackgroundDrawableNewApi(view, drawable);
		} else {
			setBackgroundDrawableOldApi(view, drawable);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackgroundDrawableNewApi(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	@SuppressWarnings("deprecation")
	private void setBackgroundDrawableOldApi(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * Only SOLL_QUALI_ENTRY, SIMPLE_TEXT and ANFORDERUNGSPROFIL rows can be selected as list
	 * items; HelferMeldungRefModel rows react only through the click listeners set in
	 * setItemViewCollapsable.
	 */
	@Override
	public boolean isEnabled(int position) {
		final Type type = PersonalListItem.Type.createFromInt(getItemViewType(position));
		boolean enabled = false;
		
		switch (type) {
			case LIST_DIVIDER:
			case SECTION_TITLE:
			case PERSONAL_ENTRY:
				enabled = false;
				break;
			case SOLL_QUALI_ENTRY:
			case SIMPLE_TEXT:
			case ANFORDERUNGSPROFIL:
				enabled = true;
				break;
			default:
				throw new IllegalStateException("PersonalListItem.Type unknown: " + type);
		}		
		
		return enabled;
	}


	/**
	 * Fuegt ein PersonalListItem hinzu und aktualisiert zusaetzlich die interne Map.
	 */
	@Override
	public void add(PersonalListItem object) {
		super.add(object);
		// After super.add the new item sits at getCount() - 1, so with three items already present
		// it is stored under 2. The map stays correct only while items are appended through these
		// add methods.
		mPositionTypeMap.put(getCount() - 1, object.getType());
	}
	
	/**
	 * Fuegt Text mit dem uebergebenen Type-Enum hinzu.
	 */
	public void add(String text, Type type) {
		add(new PersonalListItem(text, type));
	}
	
	/**
	 * Fuegt den uebergebenen Text als Section Title hinzu.
	 */
	public void addSectionTitle(String text) {
		add(text, Type.SECTION_TITLE);
	}	
	
	/**
	 * Fuegt Simple Text hinzu.
	 */
	public void addSimpleText(String text, int drawableLeftResource) {
		add(PersonalListItem.Factory.createSimpleTextItem(text, drawableLeftResource));
	}
	
	/**
	 * Fuegt einen Soll-Quali-Eintrag hinzu.
	 */
	public void add(EinsatzSollQuliRefModel sollQualiModel) {
		add(new PersonalListItem(sollQualiModel));
	}

	/**
	 * Fuegt einen Anforderungsprofil-Eintrag hinzu.
	 */
	public void add(Anforderungsprofil profil) {
		add(PersonalListItem.Factory.createAnforderungsprofilItem(profil));
	}

	/**
	 * Fuegt einen Helfermeldungseintrag hinzu.
	 */
	public void add(HelferMeldungRefModel helferMeldModel) {
		add(new PersonalListItem(helferMeldModel));
	}
	
	/**
	 * Fuegt einen Divider-Eintrag hinzu.
	 */
	public void addListDivider() {
		// Whatever type the empty item reports, its map entry is overwritten with LIST_DIVIDER
		// right after it is added.
		final Type type = Type.LIST_DIVIDER;
		add(new PersonalListItem());
		mPositionTypeMap.put(getCount() - 1, type);
	}
	
	/**
	 * Builds the Anforderung section. Example, assuming each profile isLessThan the next: NORMAL
	 * a, EXCLUSIV b, OPTIONAL c produce title, a, divider, b, divider, "Praktikanten:", divider,
	 * c.
	 */
	public void addAnforderungsprofile(List<Anforderungsprofil> profile) {
		Anforderungsprofil.sort(profile);
		boolean first = true;
		Anforderungsprofil lastOne = null;
		addSectionTitle("Anforderung");
		for (Anforderungsprofil profil : profile) {
			if (first) {
				first = false;
			} else {
				// Each EXCLUSIV profile after the first entry is preceded by a divider.
				if (profil.getType().equals(Anforderungsprofil.Typ.EXCLUSIV)) {
					addListDivider();
				}
			}
			// A ZUSATZ profile gets a "davon:" line when lastOne.isLessThan(profil) holds.
			if (profil.getType().equals(Anforderungsprofil.Typ.ZUSATZ) && lastOne != null && lastOne.isLessThan(profil)) {
				add(PersonalListItem.Factory.createSimpleTextItem("davon:", 0));
			}
			// Since && binds tighter than ||, this reads (lastOne != null &&
			// lastOne.isLessThan(profil)) || lastOne == null, so an OPTIONAL profile in first
			// place always gets the heading, without a leading divider.
			if (profil.getType().equals(Anforderungsprofil.Typ.OPTIONAL) &&
					(lastOne != null && lastOne.isLessThan(profil) || lastOne == null)) {
				if (lastOne != null) {
					addListDivider();
				}
				add(PersonalListItem.Factory.createSimpleTextItem("Praktikanten:", 0));
				addListDivider();
			}
			add(profil);
			lastOne = profil;
		}
	}

	/**
	 * Dividers go only between consecutive entries, so an empty collection adds nothing and one
	 * entry adds no divider.
	 */
	public void addPersonalList(Collection<? extends HelferMeldungRefModel> collection) {
		boolean first = true;
		for (HelferMeldungRefModel helferMeldModel : collection) {
			if (first) {
				first = false;
			} else {
				addListDivider();
			}
			add(helferMeldModel);
		}
	}

	/**
	 * Starts a section title whenever getPosbox changes, so entries sharing a posbox must be
	 * adjacent or their title repeats. Example: posboxes "", "", "A", "A" give the free-helper
	 * title, e1, divider, e2, title A, e3, divider, e4.
	 */
	public void addPersonalListPosbox(Collection<? extends HelferMeldungRefModel> collection) {
		String currentBox = "";
		boolean firstEmptyBox = true;
		for (HelferMeldungRefModel helferMeldModel : collection) {
			if (!currentBox.equals(helferMeldModel.getPosbox())) {
				currentBox = helferMeldModel.getPosbox();
				addSectionTitle(currentBox);
			} else {
				// Only the first run of leading empty-posbox entries gets the free-helper title;
				// later entries in that run get dividers.
				if (currentBox.isEmpty() && firstEmptyBox) {
					firstEmptyBox = false;
					String sectionTitle = getContext().getString(R.string.personal_freie_helfer_title);
					addSectionTitle(sectionTitle);
				} else {
					addListDivider();
				}
			}
			add(helferMeldModel);
		}
	}

	/**
	 * If posbox is true the list is grouped with posbox section titles; otherwise the entries are
	 * simply separated by dividers.
	 */
	public void addPersonalList(Collection<? extends HelferMeldungRefModel> collection, boolean posbox) {
		if (posbox) {
			addPersonalListPosbox(collection);
		} else {
			addPersonalList(collection);
		}
	}

	public void setPersonalOnClickListener(PersonalOnClickListener personalOnClickListener) {
		mPersonalClickListener = personalOnClickListener;
	}

	private PersonalOnClickListener mPersonalClickListener;

	/**
	 * Stored as the row view's tag so that a recycled view can be rebound without calling
	 * findViewById again.
	 */
	public static class ViewHolder {
		public TextView mTextView;		
	}
	
	public static class AnforderungsprofilViewHolder extends ViewHolder {
		public TextView mAnzahlTextView;		
	}
	
	public static class PersonalViewHolder extends ViewHolder {
		public TextView mSubTextView;
		public ImageView mIcon;
	}

	/**
	 * FEST maps to ampel_gruen, MELD to ampel_gelb, ABGESAGT and IMPLIZITE_ABSAGE to ampel_rot.
	 * Any other type yields 0, which setCompoundDrawablesWithIntrinsicBounds treats as no
	 * drawable.
	 */
	private int getPersonalStatusDrawable(HelferMeldungRefModel helferMeldungRefModel) {
		int resId = 0;
		switch (helferMeldungRefModel.getType()) {
			case FEST: {
				resId =  R.drawable.ampel_gruen;
				break;
			}
			case MELD: {
				resId =  R.drawable.ampel_gelb;
				break;
			}
			case ABGESAGT:
			case IMPLIZITE_ABSAGE: {
				resId = R.drawable.ampel_rot;
				break;
			}
			default:
				break;
		}
		return resId;
	}
}
