/*
 * Hosts the details of one Einsatz on a phone. onCreate adds an EinsatzDetailFragment, fed the
 * "item" extra, to the container once under TAG_DETAIL, and every later step finds it again by
 * that tag through getDetailFragment. showPersonal hides it behind a staff list kept on the back
 * stack, and the back-stack listener tells the detail fragment when that list is gone. The
 * feedback screen runs as its own activity started for a result, and onActivityResult clears the
 * fragment's flag for it again.
 */
package com.sellatix.mobile.einsaetze;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.sellatix.mobile.R;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.LoginActivity;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.mitglieder.MitgliedDetailFragment;
import com.sellatix.mobile.mitglieder.PersonalListFragment;
import com.sellatix.mobile.server.UserAppfeedback;

/**
 * Phone host of the Einsatz details (extra "item"). Answers its caller with result 5 and the
 * changed item, or 6 when the Einsatz no longer exists.
 */
public class EinsatzDetailActivity extends HiOrgEinsatzDetailFragmentActivity implements
        EinsatzDetailFragment.Callbacks, PersonalListFragment.Callbacks
{
  /**
   * Tags under which the two fragments sit in R.id.einsatz_detail_container, so that the code can
   * look them up after a re-creation.
   */
  private static final String TAG_DETAIL = "TAG_DETAIL";
  private static final String TAG_PERSONAL = "TAG_PERSONAL";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_einsatz_detail);
    ActionBar actionBar = getActionBar();
    if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    // Only on first creation: after a re-creation the FragmentManager restores the fragment under
    // TAG_DETAIL, and adding it again would put a second one into the container.
    if (savedInstanceState == null)
    {
      Bundle arguments = new Bundle();
      arguments.putSerializable(EinsatzDetailFragment.ARG_ITEM, getIntent().getSerializableExtra("item"));
      arguments.putBoolean(EinsatzDetailFragment.ARG_CREATE_NEW_LOADER, true);
      EinsatzDetailFragment fragment = new EinsatzDetailFragment();
      fragment.setArguments(arguments);
      getSupportFragmentManager().beginTransaction()
          .add(R.id.einsatz_detail_container, fragment, TAG_DETAIL).commit();
    }
    // Leaving the staff list by "back" shows the details again.
    getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged()
      {
        // showPersonal is the only method here that adds to the back stack, so a count of 0 means
        // the staff list has just been popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
          ((EinsatzDetailFragment) getDetailFragment()).onPersonallistShowing(false);
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.einsatz_rueckmeld, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    // Up only finishes, so the caller receives whatever result updateChangedEinsatz or
    // einsatzKilled set before.
    case android.R.id.home:
      finish();
      return true;
    case R.id.menuProblem:
      // The simple class name is passed on to the problem screen so that it knows where it was
      // opened from.
      UserAppfeedback.startProblemMeldenActivity(this, EinsatzDetailActivity.class.getSimpleName());
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // RUECKMELD_REQUEST_CODE is the same code that showRueckmeldFragment uses to start the
    // feedback activity, so only that answer resets the flag.
    if (requestCode == RUECKMELD_REQUEST_CODE)
    {
      ((EinsatzDetailFragment) getDetailFragment()).onRueckmeldungShowing(false);
      // Nothing is left to show for this Einsatz.
      if (resultCode == EinsatzFeedbackFragment.RESULT_CLOSE_DETAILS) finish();
    }
  }

  @Override
  protected Fragment getDetailFragment()
  {
    // findFragmentByTag returns null while no fragment with this tag has been added, and the casts
    // at the call sites rely on the tag holding an EinsatzDetailFragment.
    return getSupportFragmentManager().findFragmentByTag(TAG_DETAIL);
  }

  @Override
  public void showPersonal(EinsatzDetailModel einsatzDetail)
  {
    Bundle arguments = new Bundle();
    arguments.putSerializable(PersonalListFragment.ARG_ITEM, einsatzDetail);
    PersonalListFragment fragment = new PersonalListFragment();
    fragment.setArguments(arguments);
    // hide rather than replace keeps the detail fragment and its state alive, and the back-stack
    // entry lets "back" undo both the hide and the add in one step.
    getSupportFragmentManager().beginTransaction().hide(getDetailFragment())
        .add(R.id.einsatz_detail_container, fragment, TAG_PERSONAL).addToBackStack(null).commit();
    ((EinsatzDetailFragment) getDetailFragment()).onPersonallistShowing(true);
  }

  /**
   * Called with the Veranstaltung's online id, the local id of the shown Schicht and the title.
   */
  @Override
  public void showWeitereSchichten(long veranstaltungOnlineId, long localIdSchicht, String title)
  {
    Intent intent = new Intent(this, WeitereSchichtenActivity.class);
    intent.putExtra(WeitereSchichtenActivity.EXTRA_VERANSTALTUNG_ONLINE_ID, veranstaltungOnlineId);
    intent.putExtra(WeitereSchichtenActivity.EXTRA_LOCAL_ID_ACTIVATED_SCHICHT, localIdSchicht);
    intent.putExtra(WeitereSchichtenActivity.EXTRA_TITLE, title);
    startActivity(intent);
  }

  @Override
  public void finishPersonalAnzeige()
  {
    // Popping the staff list's entry brings the count back to 0, so the listener in onCreate also
    // marks the list as no longer showing.
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void openMitgliedActivity(String user_id)
  {
    Bundle arguments = new Bundle();
    arguments.putString(MitgliedDetailFragment.ARG_ITEM_USER_ID, user_id);
    MitgliedDetailFragment fragment = new MitgliedDetailFragment();
    fragment.setArguments(arguments);
    // Shown as a dialog over the current content, without a back-stack entry of its own.
    fragment.show(getSupportFragmentManager(), "mitgliedDetail");
  }

  @Override
  public void updatePersonalList(EinsatzDetailModel itemDetails)
  {
    // When the staff list is not added, findFragmentByTag gives null, instanceof fails, and the
    // call does nothing.
    Fragment personal = getSupportFragmentManager().findFragmentByTag(TAG_PERSONAL);
    if (personal instanceof PersonalListFragment) ((PersonalListFragment) personal).refreshPersonalList(itemDetails);
  }

  @Override
  public void showProgressInActionBar(boolean show)
  {
    setProgressBarIndeterminateVisibility(show);
  }

  @Override
  public void einsatzKilled()
  {
    // Sets code 6 before finishing so that the caller knows this Einsatz is gone and does not
    // expect an item.
    setResult(6);
    finish();
  }

  @Override
  public void onCredentailError()
  {
    // Reads user name and organisation from the current account so that LoginActivity opens
    // prefilled for the same account.
    HiOrgAuthType authdata = new HiOrgAuthType(HiOrgAccountManager.get(this).getAccount(), this);
    Intent intent = new Intent(this, LoginActivity.class);
    intent.putExtra(LoginActivity.EXTRA_UNAME, authdata.getUname().getUser());
    intent.putExtra(LoginActivity.EXTRA_ACCOUNT, authdata.getOrga());
    startActivity(intent);
  }

  @Override
  public void updateChangedEinsatz(EinsatzModel item)
  {
    Intent data = new Intent();
    data.putExtra("item", item);
    // Sets the result without finishing, and each call replaces the previous one, so the caller
    // gets the last changed item once the activity ends.
    setResult(5, data);
  }

  @Override
  public boolean isTabletMode()
  {
    // This host always reports phone mode, since details and lists share a single container here.
    return false;
  }

  @Override
  public void showRueckmeldFragment(EinsatzModel einsatzModel)
  {
    Intent intent = new Intent(this, EinsatzRueckmeldActivity.class);
    intent.putExtra("ARG_ITEM", einsatzModel);
    // The flag is set to true right after the start, and onActivityResult sets it back to false
    // when the feedback activity returns.
    startActivityForResult(intent, RUECKMELD_REQUEST_CODE);
    ((EinsatzDetailFragment) getDetailFragment()).onRueckmeldungShowing(true);
  }
}
