/*
 * Hosts a WeitereSchichtenFragment that lists the shifts of one event, identified by the event's
 * online id passed as an intent extra. onCreate reads the required event id, an optional title and
 * an optional local id of the activated shift, and passes both ids on as fragment arguments. When
 * the user picks a row, the fragment calls onItemSelected here, which opens EinsatzDetailActivity
 * for that model. The options menu offers Up, which closes this screen, and a problem report.
 */
package com.sellatix.mobile.einsaetze;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.server.UserAppfeedback;

public class WeitereSchichtenActivity extends FragmentActivity implements
        WeitereSchichtenFragment.Callbacks {

    public final static String EXTRA_TITLE = "EXTRA_TITLE";
    public final static String EXTRA_VERANSTALTUNG_ONLINE_ID = "EXTRA_VERANSTALTUNG_ONLINE_ID";

    public final static String EXTRA_LOCAL_ID_ACTIVATED_SCHICHT = "EXTRA_LOCAL_ID_ACTIVATED_SCHICHT";

    private final static String LOG_TAG = WeitereSchichtenActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einsatz_detail);

        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        long veranstaltungsId = -1;
        final long activated_schicht_id; // Lokale ID der online aktiven Schicht
        String title = "Weitere Schichten";  // Standardtitel

        // The event id is required. Without extras, or without this key, the activity stops at
        // once with an IllegalStateException instead of showing an empty list.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(EXTRA_VERANSTALTUNG_ONLINE_ID)) {
            veranstaltungsId = getIntent().getExtras().getLong(EXTRA_VERANSTALTUNG_ONLINE_ID);
        } else {
            throw new IllegalStateException("Veranstaltungs-Id wurde nicht \u00fcbergeben");
        }

        // optionaler eigener Titel
        if (getIntent().getExtras().containsKey(EXTRA_TITLE)) {
            title = getIntent().getExtras().getString(EXTRA_TITLE);
        }
        if (getIntent().getExtras().containsKey(EXTRA_LOCAL_ID_ACTIVATED_SCHICHT)) {
            activated_schicht_id = getIntent().getExtras().getLong(EXTRA_LOCAL_ID_ACTIVATED_SCHICHT);
        } else {
            // -1 means no activated shift. It equals the fragment's INVALID_ID, so the check below
            // and the fragment agree on the sentinel.
            activated_schicht_id = -1;
        }

        this.setTitle(title);


        // The fragment is created only on a fresh start. After recreation the fragment manager
        // restores the existing fragment with its arguments, and adding another would put two
        // lists into the container.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();

            arguments.putLong(WeitereSchichtenFragment.ARG_FILTER_VERANSTALTUNG_ONLINE_ID, veranstaltungsId);
            // The key is left out entirely when no shift is active, so the fragment keeps its own
            // INVALID_ID default.
            if (activated_schicht_id != -1) {
                arguments.putLong(WeitereSchichtenFragment.ARG_LOCAL_ID_ACTIVATED_SHICHT,
                        activated_schicht_id);
            }

            WeitereSchichtenFragment fragment = new WeitereSchichtenFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.einsatz_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holding only menuProblem, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.einsatz_rueckmeld, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up simply finishes this activity and returns to whatever started it, rather than
                // to a fixed parent screen.
                finish();
                break;
            case R.id.menuProblem:
                // This activity and its LOG_TAG are handed to the problem-report screen.
                UserAppfeedback.startProblemMeldenActivity(this, LOG_TAG);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onItemSelected(EinsatzModel item, int position) {
        Intent detailIntent = new Intent(this, EinsatzDetailActivity.class);
        detailIntent.putExtra("item", item);

        // REORDER_TO_FRONT brings an already running EinsatzDetailActivity to the front instead of
        // creating a second one. OR-ing keeps any flags already set.
        detailIntent.setFlags(detailIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 3 identifies this launch in a result callback.
        this.startActivityForResult(detailIntent, 3);
    }
}
