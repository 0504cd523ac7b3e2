package com.sellatix.mobile.detailui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.einsaetze.HiOrgEinsatzDetailFragmentActivity;
import com.sellatix.mobile.einsaetze.MeldungCancelDialogFragment;
import com.sellatix.mobile.einsaetze.MeldungDialogCallback;
import com.sellatix.mobile.einsaetze.MeldungDialogFragment;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Öffnet für die Meldezeile den Dialog der Aktion, die der Helferstatus erlaubt: Melden,
 * Absagen mit Grund, oder zieht eine Absage direkt zurück (Storno).
 */
public class MeldungOnClickHandler implements OnClickHandler {

    private final Date mStart;
    private final Date mEnd;
    private final boolean mZeitraeumeGleichBehandeln;
    private final String mZeitraumTypPlural;
    private final MeldungDialogCallback.Action mAction;

    public MeldungOnClickHandler(Date start, Date end, boolean zeitraeumeGleichBehandeln, String zeitraumTypPlural,
                                 MeldungDialogCallback.Action action) {
        mStart = start;
        mEnd = end;
        mZeitraeumeGleichBehandeln = zeitraeumeGleichBehandeln;
        mZeitraumTypPlural = zeitraumTypPlural;
        mAction = action;
    }

    @Override
    public void onClick(Activity activity, AdapterView parent, View view, int position, long id, EinsatzDetailModel einsatzDetailModel) {
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        switch (mAction) {
            case MELDEN: {
                // The dialog casts its times to Timestamp.
                Bundle args = new Bundle();
                args.putSerializable(MeldungDialogFragment.KEY_START_TIME, new Timestamp(mStart.getTime()));
                if (mEnd != null) args.putSerializable(MeldungDialogFragment.KEY_END_TIME, new Timestamp(mEnd.getTime()));
                args.putBoolean(MeldungDialogFragment.KEY_ZEITRAEUME_GLEICH_BEHANDELN, mZeitraeumeGleichBehandeln);
                args.putString(MeldungDialogFragment.KEY_ZEITRAUM_TYP_STR, mZeitraumTypPlural);
                MeldungDialogFragment dialog = new MeldungDialogFragment();
                dialog.setArguments(args);
                // Registered so the host hands the picked times on to this dialog.
                if (activity instanceof HiOrgEinsatzDetailFragmentActivity) {
                    ((HiOrgEinsatzDetailFragmentActivity) activity).setMeldDialog(dialog);
                }
                dialog.show(fragmentActivity.getSupportFragmentManager(), "meldungDialog");
                break;
            }
            case CANCEL_MELDUNG:
                new MeldungCancelDialogFragment().show(fragmentActivity.getSupportFragmentManager(), "meldungCancelDialog");
                break;
            case STORNO: {
                Bundle actionBundle = new Bundle();
                actionBundle.putSerializable(MeldungDialogCallback.KEY_MELDUNG_ACTION, MeldungDialogCallback.Action.STORNO);
                ((MeldungDialogCallback) activity).commitMeldung(actionBundle);
                break;
            }
            default:
                break;
        }
    }
}
