/*
 * Shows a list of EinsatzModel entries, each wrapped in an EinsatzListItem, and can end the list
 * with a single row that offers to load further entries. addAll stores the search pattern, wraps
 * and appends the models, and then may append that trailing row. When it does, it sets
 * mLoadMoreItemAvailable, so getLoadMoreItemPosition reports the last index. getItemViewType
 * compares each position with that index, and getView uses the result to pick the layout and fill
 * it. The row text highlights the search pattern, the second text shows organizer, period and date
 * with green helper times, and a status icon is chosen from the entry's state; clear resets the
 * flag.
 */
package com.sellatix.mobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.adapters.EinsatzListItem.Type;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.types.StatusDienst;
import com.sellatix.mobile.einstellungen.UserPrefs;
import com.sellatix.mobile.tools.DataTools;

import java.util.List;

/**
 * Adapter, der Einsatzdaten enthält und anzeigt. Zusätzlich wird zum Nachladen von weiteren Einsätzen
 * ein {@link EinsatzListItem.Type#WEITERE_LADEN}-Item ganz am Ende der Liste hinzugefügt. Jedoch nur dann, wenn tatsächlich noch weitere Monate
 * zum Nachladen von Einsätzen bestehen.
 */
public class EinsatzListArrayAdapter extends ArrayAdapter<EinsatzListItem>  {

    private static final String LOG_TAG = EinsatzListArrayAdapter.class.getSimpleName();

    /** Speichert, ob die WEITERE_LADEN-ListItem tatsächlich der Liste hinzugefügt wurde. */
    private boolean mLoadMoreItemAvailable;
    /** Speichert, ob die WEITERE_LADEN-ListItem der Liste hinzugefügt werden darf. */
    private boolean mLoadMoreItemDisabled = false;

    /**
     * Fetched once in the constructor and reused for every row inflated in getView.
     */
    private LayoutInflater mInflater;
	/**
	 * Null until addAll runs; getSearchPattern turns null into an empty string before it is used
	 * for highlighting.
	 */
	private String mSearchPattern;

    /**
     * @param disableLoadMoreItem Legt fest, ob die WEITERE_LADEN Option dem Adapter nicht hinzugefügt wird.
     */
    public EinsatzListArrayAdapter(Context context, boolean disableLoadMoreItem) {
        // getView inflates its own layouts, so this resource id is only what the superclass is
        // given.
        super(context, R.layout.list_row);
        mLoadMoreItemDisabled = disableLoadMoreItem;

        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Konstruktor mit aktivierter WEITERE_LADEN Option.
     */
    public EinsatzListArrayAdapter(Context context) {
        this(context, false);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the position, not from the item's own type field. Without a
        // load-more row the position is -1, which no row matches, so every row is EINSATZ.
        return position == getLoadMoreItemPosition() ? Type.WEITERE_LADEN.getIntValue() : Type.EINSATZ.getIntValue();
    }

    @Override
    public int getViewTypeCount() {
        // Reporting two types gives the ListView separate recycling pools, so an EINSATZ row is
        // normally handed an EINSATZ convertView.
        return Type.getSize();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        EinsatzListItem item = getItem(position);
        // Converts the int from getItemViewType back into the enum; only 0 and 1 are accepted.
        Type type = Type.createFromInt(getItemViewType(position));

        //Da ich im Fall von einem Item unterschiedliche Typen habe, entferne ich falls notwendig den recycle view.
        if (type.equals(Type.WEITERE_LADEN))
            view = null;
        else
            view = convertView;


        EinsatzHolder holder = null;
        boolean createNewHolder = true;
        // A load-more view never gets a tag, so the instanceof test fails for it and a fresh row
        // is inflated instead of reusing a foreign layout.
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof EinsatzHolder) {
                holder = (EinsatzHolder) view.getTag();
                createNewHolder = false;
            }
        }
        if (createNewHolder) {
            holder = new EinsatzHolder();
            switch (type) {
                case EINSATZ:
                    view = mInflater.inflate(R.layout.list_row, parent, false);
                    holder = new EinsatzHolder();
                    holder.itemText = (TextView) view.findViewById(R.id.item_text);
                    holder.itemTextSmall = (TextView) view.findViewById(R.id.item_text_small);
                    holder.meldIcon = (ImageView) view.findViewById(R.id.item_list_image);
                    view.setTag(holder);
                    break;
                case WEITERE_LADEN:
                    // The load-more row is never recycled, so on each inflate the progress bar is
                    // hidden and the text shown.
                    view = mInflater.inflate(R.layout.list_row_load_more, parent, false);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
                    TextView loadMoreText = (TextView) view.findViewById(R.id.textLoadMore);
                    progressBar.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.VISIBLE);
                    break;
                default:
                    throw new IllegalStateException("EinsatzListItem.Type unknown: " + item.getType());
            }
        }
        //Nun fülle ich den View mit Inhalten
        switch (type) {
            case EINSATZ: {
                assert item != null;
                EinsatzModel einsatz = item.getEinsatz();
                // The title is wrapped by DataTools.highlightSearchPattern together with the
                // current search pattern, which is an empty string when none was set.
                holder.itemText.setText(DataTools.highlightSearchPattern(einsatz.getBezeichnung(), getSearchPattern(), getContext()));
                holder.itemTextSmall.setText(prepareSmallText(einsatz));
                boolean hasBackgroundColor = false;
                // Reset first because a recycled row may still carry the traffic-light color of an
                // earlier entry.
                holder.meldIcon.setBackgroundColor(Color.TRANSPARENT);
                // The background shows a color only if the fill state is valid and the user
                // setting is on: green when fully staffed, red otherwise.
                if (einsatz.isVollBesetztValid() && UserPrefs.get(getContext()).isAnzeigeDienstStatus()) {
                    holder.meldIcon.setBackgroundColor(getContext().getResources().getColor(
                            einsatz.isVollBesetzt() ? R.color.ampel_gruen : R.color.ampel_rot));
                    hasBackgroundColor = true;
                }

                //Bild festlegen
                HelferMeldIcon iconType = HelferMeldIcon.BLANK;
                // For an entry that has started, only the feedback status matters. Any value other
                // than NOT_GIVEN selects the stopwatch, and the helper status is ignored.
                if (einsatz.isEinsatzAngefangen()) {
                    if (!einsatz.getRueckmeldung().equals(StatusDienst.NOT_GIVEN))
                        iconType = HelferMeldIcon.STATISTIK_ANGEFORDERT;
                } else {
                    // A null helper status, or a value not listed below, leaves the icon at BLANK.
                    if (einsatz.getStatus_helfer() != null)
                        switch (einsatz.getStatus_helfer()) {
                            case FEST:
                                iconType = HelferMeldIcon.FEST;
                                break;
                            case MELD:
                                iconType = HelferMeldIcon.MELD;
                                break;
                            case ABGESAGT:
                                iconType = HelferMeldIcon.ABGESAGT;
                                break;
                            case RUECKMELD:
                                iconType = HelferMeldIcon.AUSSAGE_ANGEFORDERT;
                                break;
                        }
                }
                // Made visible again because the BLANK branch may have set a recycled row's icon
                // to INVISIBLE.
                holder.meldIcon.setVisibility(View.VISIBLE);
                switch (iconType) {
                    case FEST:
                        holder.meldIcon.setImageResource(R.drawable.ampel_gruen);
                        break;
                    case ABGESAGT:
                        holder.meldIcon.setImageResource(R.drawable.ampel_rot);
                        break;
                    case STATISTIK_ANGEFORDERT:
                        holder.meldIcon.setImageResource(R.drawable.stopwatch);
                        break;
                    case MELD:
                        holder.meldIcon.setImageResource(R.drawable.ampel_gelb);
                        break;
                    case AUSSAGE_ANGEFORDERT:
                        holder.meldIcon.setImageResource(R.drawable.fragezeichen);
                        break;
                    case BLANK:
                        // With no status icon, a released event shows the empty light only if a
                        // background color was drawn, so the colored square stays visible;
                        // otherwise the icon is hidden. An event that is not released shows the
                        // hidden-event circle.
                        if (item.getEinsatz().isVeranstaltungFreigegeben()) {
                            if (hasBackgroundColor)
                                holder.meldIcon.setImageResource(R.drawable.ampel_empty);
                            else holder.meldIcon.setVisibility(View.INVISIBLE);
                        } else
                            holder.meldIcon.setImageResource(R.drawable.veranstaltung_versteckt_kreis);
                        break;
                }
                break;
            }
            case WEITERE_LADEN:
                //Hier passiert weiter nichts. Das Layout wurde einfach im View oben aufgebaut
                break;
            default:
                throw new IllegalStateException("EinsatzListItem.Type unknown: " + item.getType());
        }
        return view;
    }

    /**
     * Builds the second line of text. Example: organizer "A" and period "B" give "A\n(B)\n<date>",
     * organizer "" and period "B" give "(B)\n<date>", and both empty give "<date>\n".
     */
    private Spannable prepareSmallText(EinsatzModel einsatz) {
        Spannable newline = new SpannableString("\n");
        Spannable veranst = new SpannableString(einsatz.getVeranstalter());
        if (!einsatz.getZeitraumBezeichnung().isEmpty()) {
            if (veranst.length() != 0)
                veranst = new SpannableString(TextUtils.concat(veranst, newline));
            Spannable zeitraumBez = new SpannableString("(" + einsatz.getZeitraumBezeichnung() + ")");
            veranst = new SpannableString(TextUtils.concat(veranst, zeitraumBez));
        }
        Spannable date = getEinsatzDateSpannable(einsatz);

        if (veranst.length() == 0)
            return new SpannableString((TextUtils.concat(date, newline)));

        return new SpannableString(TextUtils.concat(veranst, newline, date));
    }

    /**
     * With helper times, the text is the start date plus a space, followed by the restricted time
     * or times in green. Without them, it is the compact form of the event date.
     */
    private Spannable getEinsatzDateSpannable(EinsatzModel einsatz) {
        Spannable smallText;
        if (einsatz.isHelferZeitAvailable()) {
            Spannable trenn = new SpannableString("-");
            Spannable date = new SpannableString(einsatz.getDate().getStartDateString() + " ");
            // Both helper times set: the combined helper time string from
            // getHelferZeitString(true) is colored green as a whole.
            if (einsatz.getHelferStartDate() != null && einsatz.getHelferEndDate() != null) //beide Zeiten werden übergeben
                smallText = new SpannableString(TextUtils.concat(date, getAmpelGruenSpan(einsatz.getHelferZeitString(true))));
            else if (einsatz.getHelferStartDate() != null) {//nur StartZeit wird eingeschränkt
                // Only the start is restricted: green helper start, then "-" and the plain event
                // end time, or no dash at all when that end time is empty.
                Spannable start = getAmpelGruenSpan(einsatz.getHelferStartDateString());
                String endTimeString = einsatz.getDate().getEndTimeString();
                if (!endTimeString.isEmpty()) {
                    Spannable end = new SpannableString(endTimeString);
                    smallText = new SpannableString(TextUtils.concat(date, start, trenn, end));
                } else
                    smallText = new SpannableString(TextUtils.concat(date, start));
            } else {//nur EndZeit wird eingeschränkt
                // Reached whenever the helper start date is null: plain event start time, "-",
                // then the helper end time in green.
                Spannable start = new SpannableString(einsatz.getDate().getStartTimeString());
                Spannable end = getAmpelGruenSpan(einsatz.getHelferEndDateString());
                smallText = new SpannableString(TextUtils.concat(date, start, trenn, end));
            }
        } else
            smallText = new SpannableString(einsatz.getDate().toStringSmall());
        return smallText;
    }

    private Spannable getAmpelGruenSpan(String text) {
        Spannable result = new SpannableString(text);
        // The span covers the whole text. SPAN_EXCLUSIVE_EXCLUSIVE keeps text that is concatenated
        // at either edge uncolored.
        result.setSpan(new ForegroundColorSpan(
                        getContext().getResources().getColor(R.color.ampel_gruen)),
                0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }


    /**
     * The load-more row goes after all newly added entries and only if the list is not empty; it
     * is also not added when disabled in the constructor.
     */
    public void addAll(List<EinsatzModel> modelList, String searchPattern) {
		mSearchPattern = searchPattern;
		for (EinsatzModel einsatzModel : modelList) {
			add(new EinsatzListItem(einsatzModel));
		}
		if(getCount() > 0 && ! mLoadMoreItemDisabled ) addLoadMoreItem();
		notifyDataSetChanged();
	}

	public void insert(EinsatzModel object, int index) {
        // The index counts every row, including a load-more row if one is present.
        insert(new EinsatzListItem(object), index);

		notifyDataSetChanged();
	}
	public void remove(EinsatzModel object) {
        // Removes the first item whose EinsatzModel equals the given one, since
        // EinsatzListItem.equals compares the type and then the models with equals.
        remove(new EinsatzListItem(object));

		notifyDataSetChanged();
	}
	public int getPosition(EinsatzModel item) {
		// Returns -1 when no item wraps an equal model.
		return getPosition(new EinsatzListItem(item));
	}
	/**
	 * Liest die Position des Items, welches das Nachladen von Einsätzen ermöglicht, aus.
	 *
	 * @return Position des Objektes, welches das Nachladen von Einsätzen ermöglicht,
	 * -1 falls es nicht angezeigt wird.
     */
	public int getLoadMoreItemPosition() {
		// Assumes the load-more row is always the last item.
		return mLoadMoreItemAvailable? getCount() -1 : - 1;
	}
	@Override
	public void clear() {
		super.clear();
		// Without this reset, the last row of the next list would be treated as a load-more row.
		mLoadMoreItemAvailable = false;
	}
    /**
     * Intermediate choice of icon in getView, kept apart from the drawable that is finally set.
     */
    private enum HelferMeldIcon {BLANK, MELD, FEST, ABGESAGT, AUSSAGE_ANGEFORDERT, STATISTIK_ANGEFORDERT}

    /**
     * Fügt den {@link EinsatzListItem.Type#WEITERE_LADEN}-Eintrag nur hinzu, falls noch weitere
     * Monate zum laden vorhanden sind.
     */
    private void addLoadMoreItem() {
        int bisherGeladeneMonate = UserData.get(getContext()).getEinsatzMonateGeladen();
        int maxMonate = UserData.get(getContext()).getEinsatzMonateMax();
        // Added only while fewer months are loaded than the maximum and at most 2 are loaded.
        // Example: loaded 2, max 6 adds the row; loaded 3, max 6 does not.
        if(bisherGeladeneMonate < maxMonate && bisherGeladeneMonate <= 2) {
            add(new EinsatzListItem());
            mLoadMoreItemAvailable = true;
        }
    }

    public String getSearchPattern() {
		return mSearchPattern == null? "": mSearchPattern;
	}

    /**
     * Stored as the row's tag so that recycled rows skip the findViewById lookups.
     */
    static class EinsatzHolder {
        TextView itemText;
        TextView itemTextSmall;
        ImageView meldIcon;
    }
}
