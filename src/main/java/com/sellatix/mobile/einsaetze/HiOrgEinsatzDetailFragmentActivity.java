/*
 * Base activity for Einsatz detail screens. It passes times from the time picker to the currently
 * registered Meldung dialog and forwards committed Meldungen to the subclass's detail fragment. A
 * result of RESULT_SAVED_FORCE_SYNC under RUECKMELD_REQUEST_CODE starts a full manual sync for the
 * account from HiOrgAccountManager. Subclasses supply the detail fragment and the views for staff
 * and further shifts.
 */
package com.sellatix.mobile.einsaetze;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.syncprovider.GrundeinstellungenSyncAdapter;
import com.sellatix.mobile.syncprovider.SyncHelper;

public abstract class HiOrgEinsatzDetailFragmentActivity extends FragmentActivity implements MeldungTimePickerFragment.MeldungTimePickerDailogCallback, MeldungDialogCallback
{
  /**
   * Subclasses must start the feedback activity with this code for its sync result to be handled
   * here.
   */
  protected static final int RUECKMELD_REQUEST_CODE = 9;
  /**
   * Contains a reference to the currently displayed meldDialog, needed to
   * transfer the selected time to it.
   */
  private DialogFragment mMeldDialog;

  @Override
  public void onTimeSet(int type, int hourOfDay, int minute)
  {
    // Without a registered dialog, the picked time is dropped.
    if (mMeldDialog != null)
    {
      ((MeldungDialogFragment) mMeldDialog)
          .setTime(type, hourOfDay, minute);
    }
  }

  public DialogFragment getMeldDialog()
  {
    return mMeldDialog;
  }

  public void setMeldDialog(DialogFragment mMeldDialog)
  {
    this.mMeldDialog = mMeldDialog;
  }
  
  protected void requestFullDataSync()
  {
    // Requests every sync category at once.
    requestDataSync(GrundeinstellungenSyncAdapter.SyncAnforderung.ALL);
  }
  
  protected void requestDataSync(final GrundeinstellungenSyncAdapter.SyncAnforderung syncAnforderung)
  {
    final HiOrgAccountManager accMan = HiOrgAccountManager.get(this);
    // The manual sync is tied to the account that the account manager currently holds.
    final Account account = accMan.getAccount();
    SyncHelper.requestManualSync(syncAnforderung, account, this);
  }
  
  /**
   * Passes the Einsatzmeldung on to the detail fragment, if it is an
   * EinsatzDetailFragment.
   * @param bundle the data of the Meldung
   */
  @Override
  public void commitMeldung(final Bundle bundle)
  {
    Fragment frag = getDetailFragment();
    if (frag instanceof EinsatzDetailFragment)
    {
      EinsatzDetailFragment einsatzFrag = (EinsatzDetailFragment) frag;
      einsatzFrag.commitMeldung(bundle);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
    // Only RESULT_SAVED_FORCE_SYNC, set by EinsatzRueckmeldActivity.requestSync, triggers a sync.
    // Other results from this request are ignored.
    case RUECKMELD_REQUEST_CODE:
      switch (resultCode)
      {
      case EinsatzFeedbackFragment.RESULT_SAVED_FORCE_SYNC:
        requestFullDataSync();
        break;
      }
      break;
    default:
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * commitMeldung forwards only when this returns an EinsatzDetailFragment; anything else,
   * including null, is ignored.
   */
  protected abstract Fragment getDetailFragment();
  public abstract void showPersonal(EinsatzDetailModel einsatzDetail);
  public abstract void showWeitereSchichten(long start, long end, String schnittstelle);
}
