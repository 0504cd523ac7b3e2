/*
 * Hosts a RecipientFilterFragment that edits a RecipientFilter passed in the launching intent, and
 * reports the edited filter back to the caller as the activity result. onCreate hands the intent's
 * filter to the fragment and keeps a clone to fall back to when the user cancels; the clone
 * survives recreation through the saved instance state. There are three exits: the custom action
 * bar button returns the edited filter, and the cancel menu item returns the saved clone. Back
 * either asks through a dialog when the filter changed or finishes directly. The fragment sets the
 * result through returnFilter and then calls finish on this activity.
 */
package com.sellatix.mobile.nachrichten;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.server.UserAppfeedback;
import com.sellatix.mobile.views.ColoredDialogBuilder;

public class RecipientFilterActivity extends FragmentActivity implements RecipientFilterFragment.Callbacks {
    private static final String LOG_TAG = RecipientFilterActivity.class.getName();

    /**
     * Result code set when back is pressed on an unchanged filter that is still flagged as
     * default, in place of RESULT_OK with a filter extra.
     */
    public static final int FINISH_EMPF_ACTIVITY = -13;

    private static final String STATE_PREVIOUS_FILTER = "STATE_PREVIOUS_FILTER";
    /**
     * Copy of the filter as it arrived, taken before the fragment can modify the passed object;
     * onBackPressed compares against it, and it becomes the result on cancel or when changes are
     * discarded.
     */
    private RecipientFilter mPreviousFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipient);

        // View für die Actionbar initialisieren
        LayoutInflater inflater = (LayoutInflater) getActionBarThemedContextCompat().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the action bar attaches it through setCustomView
        // below.
        View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done, null);
        ((TextView)customActionBarView.findViewById(R.id.actionbar_done_text_view))
                .setText("Filter setzen");
        customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment may not be in the container yet, in which case a tap does
                        // nothing.
                        RecipientFilterFragment filterFrag = getFilterFragment();
                        if (filterFrag != null) {
                            filterFrag.finishAndReturnFilter();
                        }
                    }
                });

        ActionBar actionBar = getActionBar();
        // The mask names home, custom and title, but only custom is set, so the home icon and
        // title are hidden and the done button fills the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            // neue instanz (nicht evtl. screen roatation)

            // fragment erzeugen
            Bundle arguments = new Bundle();
            RecipientFilter filter = (RecipientFilter) getIntent().getSerializableExtra(
                    RecipientFilterFragment.ARG_FILTER);
            // The intent must carry a filter here; without the extra, filter is null and this call
            // throws.
            mPreviousFilter = filter.clone();
            arguments.putSerializable(RecipientFilterFragment.ARG_FILTER, filter);

            RecipientFilterFragment fragment =
                    new RecipientFilterFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.recipient_container, fragment).commit();
        } else {
            // activity wurde bereits erstellt, aber evtl. drehung stattgefunden
            // oder Speicherbedarf führte dazug dass die Activity gekilled wurde
            if (savedInstanceState.containsKey(STATE_PREVIOUS_FILTER)) {
                // Restores the snapshot so that cancel and back still compare against the filter
                // from the first start, not the one edited before recreation.
                mPreviousFilter = (RecipientFilter) savedInstanceState.getSerializable(
                        STATE_PREVIOUS_FILTER);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(STATE_PREVIOUS_FILTER, mPreviousFilter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recipient_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;
        switch (item.getItemId()) {
            // Cancel hands the snapshot back as the result, undoing the edits made on this screen.
            case R.id.cancel:
                RecipientFilterFragment filterFrag = getFilterFragment();
                if (filterFrag != null) {
                    filterFrag.finishAndReturnFilter(mPreviousFilter);
                }

                break;
            case R.id.menuProblem:
                UserAppfeedback.startProblemMeldenActivity(this, LOG_TAG);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void onBackPressed() {
        final RecipientFilterFragment frag = getFilterFragment();
        if (frag != null) {
            RecipientFilter currentFilter = frag.getFilter();
            // Relies on RecipientFilter.equals to compare the edited filter with the snapshot.
            if (!currentFilter.equals(mPreviousFilter)) {
                Log.d(LOG_TAG, "#### SOMETHING CHANGED ! ####");

                // Derzeit ausgewählte Gruppen stimmen nicht mit vorher ausgewählten Werten überein
                // user nach bestätigung fragen, Änderungen landen ansonsten im nirvana
                ColoredDialogBuilder builder = new ColoredDialogBuilder(this);
                builder.setMessage(getString(R.string.save_changes));
                builder.setPositiveButton(R.string.dialog_btn_positive_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        frag.finishAndReturnFilter();
                    }
                });

                // Negative only dismisses the dialog; the activity stays open with the edits
                // intact.
                builder.setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nicht schließen und nichts machen, zurück driften
                    }
                });

                builder.setNeutralButton(R.string.dialog_btn_negative_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // schließt alle Fragmente.
                        frag.finishAndReturnFilter(mPreviousFilter);
                    }
                });

                builder.create().show();
                // Skips super so the activity stays open until the user picks a dialog button.
                return;
            } else if(currentFilter.isDefaultFilter()){
                setResult(FINISH_EMPF_ACTIVITY);
                finish();
            }
        }
        super.onBackPressed();
    }

    /**
     * Ermittelt das Fragment, das zum auslesen seiner Daten benötigt wird (RecipientFilter).
     *
     * @return {@link RecipientFilterFragment} wenn dieses vorhanden ist, ergo nicht 'null'.
     */
    private RecipientFilterFragment getFilterFragment() {
        // Returns null when the container is empty or holds another fragment type.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.recipient_container);
        if (frag instanceof RecipientFilterFragment) {
            frag = (RecipientFilterFragment) frag;
        } else {
            frag = null;
        }
        return (RecipientFilterFragment) frag;
    }

    /**
     * Ermittelt das ThemedContext (abgleitet von Context) für Android API 14 und höher.
     * Unterhalb von API 14 ist getThemedContext() bei Actionbar nicht verfügbar.
     */
    @TargetApi(14)
    private Context getActionBarThemedContextCompat() {
        // Below API 14 the activity itself supplies the inflater, so the custom view uses the
        // activity theme instead of the action bar's.
        if (Build.VERSION.SDK_INT >= 14) {
            return getActionBar().getThemedContext();
        } else {
            return this;
        }
    }

    @Override
    public void returnFilter(RecipientFilter filter) {
        // Only sets the result; the fragment finishes the activity afterwards through
        // Callbacks.finish, which Activity.finish satisfies.
        Intent data = new Intent();
        data.putExtra(RecipientFilterFragment.ARG_FILTER, filter);
        setResult(Activity.RESULT_OK, data);
    }
}
