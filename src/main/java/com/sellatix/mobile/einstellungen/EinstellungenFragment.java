/*
 * Shows the settings screen, binds its preferences to the per-account file named by UserPrefs, and
 * adds behavior the XML alone does not give. onCreate sets the month slider's limit, mirrors the
 * error-report checkbox into the ACRA flag held by UserPrefs, disables the message-type choice
 * when Perms.hasPerms(RUNDMAIL, SMS) is false, and hooks four entries to methods that start
 * outside activities. The sync interval read in onCreate is compared again in onDestroy, so
 * periodic sync is rescheduled only after a change.
 */
package com.sellatix.mobile.einstellungen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.sellatix.mobile.R;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.server.Perms;
import com.sellatix.mobile.storage.SettingsDataSource;
import com.sellatix.mobile.syncprovider.SyncHelper;

public class EinstellungenFragment extends PreferenceFragment {
    /**
     * Sync interval as it stood when the screen opened; onDestroy compares the current value
     * against it.
     */
    private int mSyncInterval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UserPrefs userPrefs = UserPrefs.get(getActivity());
        PreferenceManager prefMan = getPreferenceManager();
        // Must run before addPreferencesFromResource, because the inflated preferences read and
        // persist through the manager's file name; this points them at the current account's file
        // instead of the default one.
        prefMan.setSharedPreferencesName(userPrefs.getSharedPreferencesName());
        addPreferencesFromResource(R.xml.einstellungen);

        // The slider's upper bound comes from UserData, so the allowed range of months can differ
        // per account.
        DiscreteSliderPreference preference = (DiscreteSliderPreference) findPreference(getString(R.string.pref_key_monate_laden));
        preference.setMaxValue(UserData.get(getActivity()).getEinsatzMonateMax());

        mSyncInterval = userPrefs.getSyncIntervall();

        // The checkbox's shown state is taken from the app-wide ACRA flag, not from its own key in
        // the account file.
        CheckBoxPreference fehlerSendenCheckbox = (CheckBoxPreference)findPreference(getString(R.string.pref_key_fehlersenden));
        fehlerSendenCheckbox.setChecked(userPrefs.isSendAcraReports());
        fehlerSendenCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Any value other than Boolean.TRUE counts as unchecked; returning true also lets
                // the checkbox store the value under its own key.
                userPrefs.setSendAcraReports(Boolean.TRUE.equals(newValue));

                return true;
            }
        });

        Perms myPerms = new Perms(UserData.get(getActivity()));
        // Without these permissions the message-type setting stays visible but cannot be changed,
        // and its summary says why.
        if (!myPerms.hasPerms(Perms.Perm.RUNDMAIL, Perms.Perm.SMS)) {
            Preference nachrichten = findPreference(getString(R.string.pref_key_nachrichtentyp));
            nachrichten.setSummary(getString(R.string.pref_nachrichtentyp_summary_disabled));
            nachrichten.setEnabled(false);
        }

        Preference cal = findPreference(getString(R.string.pref_key_cal));
        cal.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference clickedPreference) {
                ical();
                return true;
            }
        });

        Preference share = findPreference(getString(R.string.pref_key_share));
        share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference clickedPreference) {
                share();
                return true;
            }
        });

        Preference bewertung = findPreference(getString(R.string.pref_key_bewertung));
        bewertung.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference clickedPreference) {
                showMarket();
                return true;
            }
        });

        Preference facebook = findPreference(getString(R.string.pref_key_facebook));
        facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference clickedPreference) {
                showFacebook();
                return true;
            }
        });

        // Version
        SettingsDataSource settingsDataSource = new SettingsDataSource(getActivity());
        Preference versionPreference = findPreference(getString(R.string.pref_key_version));
        versionPreference.setSummary(getString(R.string.pref_version_summary,
                settingsDataSource.getAppVersionName()));
    }

    @Override
    public void onDestroy() {
        // Sync-Automatik aktualisieren
        int syncIntervall = UserPrefs.get(getActivity()).getSyncIntervall();
        // Rescheduling happens only on a real change, e.g. opened with 60 and left with 60 does
        // nothing; it runs before super.onDestroy().
        if (syncIntervall != mSyncInterval) {
            SyncHelper.updatePeriodicSync(syncIntervall,
                    HiOrgAccountManager.get(getActivity()).getAccount(), getActivity());
        }

        super.onDestroy();
    }

    private void ical() {
        // Opens the calendar help URL from resources in whichever app handles ACTION_VIEW for it.
        final String url = getString(R.string.wiki_kalender_url);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void share() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.empfehlungstext));
        // The chooser lets the user pick the target app, with the app name as subject and the
        // recommendation text as body.
        startActivity(Intent.createChooser(i, getString(R.string.teilen_via)));
    }

    private void showMarket() {
        final String packageName = getActivity().getPackageName();

        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.playstorelink) + packageName)));
        }
    }

    private void showFacebook() {
        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.facebooklink))
        ));
    }
}
