/*
 * Shows the settings screen. An EinstellungenFragment fills the window content, and the action bar
 * offers Up and names the current account in its subtitle.
 */
package com.sellatix.mobile.einstellungen;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.sellatix.mobile.auth.HiOrgAccountManager;

public class EinstellungenActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The subtitle shows which account these settings apply to. It is set only when an
            // action bar exists.
            final Account acc = HiOrgAccountManager.get(this).getAccount();
            actionBar.setSubtitle("für " + acc.name);
        }

        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        EinstellungenFragment fragment = new EinstellungenFragment();
        // replace is used rather than add, so after recreation the restored fragment is swapped
        // for a new one instead of a second one being stacked on top.
        ft.replace(android.R.id.content, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up just finishes this activity.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
