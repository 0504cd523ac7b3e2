package com.sellatix.mobile.einstellungen;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellatix.mobile.R;

/**
 * Erzeugt ein Preferenz-Element, bei dem ein Benutzer aus einer Reihe
 * eindeutiger Werte (Ganzzahlen) wählen kann.
 * <p>
 *
 * Der Wert des Sliders wird als Zahl in der DialogTitle und auf der Summary
 * der Preferenz angezeigt.
 *
 * <h3>XML Attributes</h3> See {@link R.styleable#DiscreteSliderPreference
 * Attributes}
 */
public class DiscreteSliderPreference extends ColoredDialogPreference {

    /**
     * A max of -1 means "not set". onCreateDialogView refuses to open until setMaxValue has set a
     * real bound.
     */
    private final static int maxDefault = -1;
    private final static int minDefault = 0;

    /** Standardwert, wenn noch kein Wert gespeichert ist */
    private final static int DEFAULT_VALUE = 1;

    /**
     * bezeichnet einen ungültigen Wert.
     */
    private final static int INVALID_VALUE = -1;

    private int minValue = minDefault;
    private int maxValue = maxDefault;
    /**
     * Holds the value while no SeekBar exists, and is the confirmed value restored on cancel.
     */
    private int mLastSavedValue = DEFAULT_VALUE;

    /**
     * 0 means no plurals resource, and the text template in mSummary or mDialogTitle is formatted
     * instead.
     */
    private int mSummaryPlural = 0;
    private int mDialogTitlePlural = 0;

    private String mSummary;
    private String mDialogTitle;

    private Resources resources;

    private SeekBar mSeekBar;

    public DiscreteSliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        /*
         * Lesen und parst custom attributes aus res/values/attrs.xml
         */
        obtainStyledAttributes(context, attrs);

        /*
         * Lokale Ressourcen
         */
        obtainTextAttributes(context, attrs);

        // This goes to the ColoredDialogPreference override, which only records the inner layout
        // placed in the colored frame.
        setDialogLayoutResource(R.layout.dialog_slider);
    }

    /**
     *
     * Überprüft die mit <i>&lt;declare-styleable
     * name="DiscreteSliderPreference"&gt;</i> gekennzeichneten Attribute.
     *
     * @param context
     * @param attrs
     */
    protected void obtainStyledAttributes(Context context, AttributeSet attrs) {
        final TypedArray DiscreteSliderAttrs = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSliderPreference);

        final int N = DiscreteSliderAttrs.getIndexCount();
        for (int i = 0; i < N; ++i) {
            final int attr = DiscreteSliderAttrs.getIndex(i);
            switch (attr) {
                case 0: // minValue
                    setMinValue(DiscreteSliderAttrs.getInt(attr, minDefault));
                    break;

                case 1: // maxValue
                    setMaxValue(DiscreteSliderAttrs.getInt(attr, maxDefault));
                    break;
            }
        }
        DiscreteSliderAttrs.recycle();
    }

    /**
     * Verwaltung für Strings, die aus dem lokalen res-Ordner geladen werden.
     *
     * Hintergrund:
     *
     * Nutzung von String-IDs für Strings mit Platzhaltern <i>(%d)</i> werden in den XML-Preferenzen
     * nicht korrekt geparst (bzw. die Darstellung mit Platzhaltern ist nicht der erforderliche Weg).
     *
     * @param context
     * @param attrs
     */
    protected void obtainTextAttributes(Context context, AttributeSet attrs) {
        final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

        resources = context.getResources();

        /**
         * summary
         */
        mSummaryPlural = attrs.getAttributeResourceValue(ANDROID_NS, "summary", 0);
        // Only a plurals resource is kept as an id. For any other type, the already resolved
        // summary text is used as the format template.
        if (mSummaryPlural != 0) {
            if (!resources.getResourceTypeName(mSummaryPlural).equals("plurals")) {
                // e.g. normale String ID wurde als summary gesetzt
                // beeinflusst nicht die normale summary der superclass, über
                // getSummary() erreichbar
                mSummaryPlural = 0;
            }
        }

        // als String speichern, wenn es nicht als Plural gespeichert ist
        if (mSummaryPlural == 0) {
            // The template, for example "%d Tage", is kept separately because updateSummary later
            // overwrites the displayed summary with formatted text.
            mSummary = getSummary().toString();
        }

        /**
         * dialogTitle analog zu summary
         */
        mDialogTitlePlural = attrs.getAttributeResourceValue(ANDROID_NS, "dialogTitle", 0);
        if (mDialogTitlePlural != 0) {
            if (!resources.getResourceTypeName(mDialogTitlePlural).equals("plurals")) {
                mDialogTitlePlural = 0;
            }
        }

        if (mDialogTitlePlural == 0) {
            // Same for the title: setDialogTitle later replaces it with formatted text, so the
            // template is saved here first.
            mDialogTitle = getDialogTitle().toString();
        }

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The summary is reformatted with the current value every time the row view is built.
        updateSummary();
        return super.onCreateView(parent);
    }

    @Override
    protected View onCreateDialogView() {
        if (maxValue == maxDefault) {
            throw new IllegalStateException("setMaxValue muss vor Erzeugen des Dialogs aufgerufen werden!");
        }
        View view = super.onCreateDialogView();

        mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);

        final TextView myMinValue = (TextView) view.findViewById(R.id.minVal);
        myMinValue.setText(String.valueOf(minValue));

        final TextView myMaxValue = (TextView) view.findViewById(R.id.maxVal);
        myMaxValue.setText(String.valueOf(maxValue));
        // Progress starts at zero. With min 2 and max 10 the SeekBar runs 0..8, and the value is
        // progress + 2.
        mSeekBar.setMax(maxValue - minValue);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The title follows the slider while dragging. The summary only changes once the
                // value is confirmed.
                updateDialogTitle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Runs after setMax and after the listener is set, so the progress lands in range and the
        // title is updated with it.
        setSliderValue(mLastSavedValue);

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Only OK persists the value. Cancel puts the slider and title back to the last saved
        // value.
        if (positiveResult) {
            mLastSavedValue = getSliderValue();
            persistInt(mLastSavedValue);
            updateSummary();
        } else {
            setSliderValue(mLastSavedValue);
        }
    }

    /**
     * Wenn resId auf ein Plural verweist, wird am Platzhalter die Zahl übergeben.
     *
     * Plurals-Beispiel:
     *
     * <pre>
     *     <i>&lt;plurals name="zahlenSumme"</i>&gt;
     *         <i>&lt;item quantity="one">%d Objekt&lt;/item&gt;</i>"
     *         <i>&lt;item quantity="other">%d Objekte&lt;/item&gt;</i>"
     *     <i>&lt;/plurals&gt;</i>
     * </pre>
     *
     * String-Beispiel:
     * <pre>
     *     <i>&lt;string name="zahlenSumme"</i>&gt;%d Objekte&lt;/string&gt;</i>
     * </pre>
     *
     *
     * @param content  enthält den String, in dessen Platzhalter <i>%d</i> die Zahl geschrieben wird.
     *                    wird nur herangezogen, wenn plurals == 0 übergeben wird, nicht aber wenn
     *                    der String leer ist
     * @param pluralRes Ressourcenschlüssel zu plurals
     *
     * @return Lokalisierter String
     */
    private String formatText(String content, int pluralRes) {
        String text = null;

        int val = getSliderValue();

        if ( pluralRes != 0) {
            // getQuantityString chooses the plural form by val and also fills %d with it. For
            // example, 1 gives "1 Objekt" and 3 gives "3 Objekte".
            text = resources.getQuantityString(pluralRes, val, val);
        } else if (content != null) {
            // content is a format template, and the slider value fills its %d.
            text = String.format(content, val);
        }

        return text;
    }

    /**
     * Aktualisiert die Preference-Summary.
     *
     * @see #formatText(String, int)
     */
    private void updateSummary() {
        String summary = formatText(mSummary, mSummaryPlural);
        // null means there is neither a plural nor a template, so the existing summary stays.
        if (summary != null) {
            setSummary(summary);
        }
    }

    /**
     * Aktualisiert den DialogTitle.
     *
     * @see #formatText(String, int)
     */
    private void updateDialogTitle() {
        String dialogTitle = formatText(mDialogTitle, mDialogTitlePlural);
        if (dialogTitle != null) {
            setDialogTitle(dialogTitle);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, DEFAULT_VALUE);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        int sliderValue;

        if (restorePersistedValue) {
            // DEFAULT_VALUE, which is 1, is used when nothing has been persisted yet.
            sliderValue = getPersistedInt(DEFAULT_VALUE);
        } else {
            sliderValue = (Integer) defaultValue;
            // The default is persisted at once, so later restores read it back.
            persistInt(sliderValue);
        }

        mLastSavedValue = sliderValue;
        setSliderValue(sliderValue);
    }

    /**
     * Setzt den aktuellen Wert des Sliders; ohne Slider wird der Wert nur gemerkt.
     *
     * @param sliderValue neuer Wert
     */
    protected void setSliderValue(int sliderValue) {
        // Before the dialog exists there is no SeekBar. The value is only remembered, and
        // onCreateDialogView applies it.
        if (mSeekBar != null) {
            // Progress is offset by minValue. For example, value 5 with min 2 sets progress 3.
            mSeekBar.setProgress(sliderValue - minValue);
        } else {
            mLastSavedValue = sliderValue;
        }
        updateDialogTitle();
    }

    /**
     * Liefert den aktuellen Wert des DiscreteSlider
     *
     * @return den Wert; erhalten als Gesamtzahl aus aktuellem Progress + min-Wert
     */
    protected int getSliderValue() {
        return mSeekBar != null ? mSeekBar.getProgress() + minValue : mLastSavedValue;
    }

    /**
     * Setzt den <u>kleinsten</u> Wert des Sliders. Er wird <u>niemals</u> unterschritten
     *
     * @param minValue kleinster erreichbarer Wert
     */
    public void setMinValue(int minValue) {
        // The bounds are fixed once the SeekBar exists, because its max has already been computed
        // from them.
        if (mSeekBar != null) {
            throw new IllegalStateException("setMinValue kann nur vor Erzeugen des Dialogs aufgerufen werden!");
        }
        this.minValue = minValue;
    }

    /**
     * Setzt den <u>größten</u> Wert des Sliders.
     *
     * @param maxValue größter erreichbarder Wert
     */
    public void setMaxValue(int maxValue) {
        // Call this before the dialog is created and after setMinValue, because the check compares
        // against the current minimum.
        if (mSeekBar != null) {
            throw new IllegalStateException("setMaxValue muss vor Erzeugen des Dialogs aufgerufen werden!");
        }
        this.maxValue = maxValue;
        if (maxValue < minValue) {
            throw new IllegalStateException("maxValue muss größer minValue sein!");
        }
    }
}
