/*
 * Screen that hosts RecipientListFragment for picking message recipients. On first start it copies
 * the selection, message type, recipient list and filter from the starting Intent into the
 * fragment's arguments, and keeps its own copy of the incoming selection, which the saved state
 * carries across recreation. The done button, the cancel item and the back key all lead to the
 * fragment reporting through returnSelected. Cancel and the "no" answer on back pass the kept
 * copy, so the caller gets its old selection back.
 */
package com.sellatix.mobile.nachrichten;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.data.RecipientListModel;
import com.sellatix.mobile.data.RecipientSelectedListModel;
import com.sellatix.mobile.server.UserAppfeedback;
import com.sellatix.mobile.views.ColoredDialogBuilder;

public class RecipientActivity extends FragmentActivity implements RecipientListFragment.Callbacks {

  private static final String STATE_PREVIOUS_SELECTION = "STATE_PREVIOUS_SELECTION";

  private static final String LOG_TAG = RecipientActivity.class.getName();
  /**
   * Selection the screen started with; cancel and discard hand it back unchanged, and
   * anySelectionChanged compares against it.
   */
  private RecipientSelectedListModel mPreviousSelectedList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recipient);

    // CUSTOM ACTIONBAR //
    Context context = getActionBarThemedContextCompat();
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done, null);
    customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            RecipientListFragment recipientFrag = getRecipientFragment();
            // Done returns the fragment's current selection and does nothing if the container
            // holds no RecipientListFragment.
            if (recipientFrag != null) {
              recipientFrag.returnSelected();
            }
          }
        });
    // Show the custom action bar view and hide the normal Home icon and title.
    final ActionBar actionBar = getActionBar();
    // Only the flags in the mask (second argument) change; those left out of the first argument
    // are cleared, which is how home and title end up off.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
        | ActionBar.DISPLAY_SHOW_HOME
        | ActionBar.DISPLAY_SHOW_TITLE);
    // Two paramters: (width, height)
    actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

    // On recreation the fragment manager restores the fragment with its arguments, so the fragment
    // is built only on first creation; otherwise only the kept selection is restored.
    if (savedInstanceState == null) {
      setPreviousSelectedList((RecipientSelectedListModel) getIntent().getSerializableExtra(
          "ARG_SELECTED_LIST"));

      // Create the detail fragment and add it to the activity
      // using a fragment transaction.
      Bundle arguments = new Bundle();
      // These are the same extra keys that returnSelected writes into the result Intent.
      arguments.putSerializable("ARG_MESSAGE_TYPE", getIntent()
          .getSerializableExtra("ARG_MESSAGE_TYPE"));
      arguments.putSerializable("ARG_SELECTED_LIST",
          (RecipientSelectedListModel) getIntent().getSerializableExtra(
              "ARG_SELECTED_LIST"));
      arguments.putSerializable("ARG_ALL_RECIPIENTS", getIntent()
          .getSerializableExtra("ARG_ALL_RECIPIENTS"));
      arguments.putSerializable("ARG_FILTER",
          getIntent().getSerializableExtra("ARG_FILTER"));

      RecipientListFragment fragment = new RecipientListFragment();
      fragment.setArguments(arguments);

      getSupportFragmentManager().beginTransaction().add(R.id.recipient_container, fragment)
          .commit();
    } else if (savedInstanceState.containsKey(STATE_PREVIOUS_SELECTION)) {
      setPreviousSelectedList((RecipientSelectedListModel) savedInstanceState
          .get(STATE_PREVIOUS_SELECTION));
    }
  }

  private void setPreviousSelectedList(RecipientSelectedListModel previousSelectedList) {
    // A null selection becomes an empty model; the elements are added to a new model instead of
    // keeping the object that was passed in.
    mPreviousSelectedList = new RecipientSelectedListModel();
    if (previousSelectedList != null)
      mPreviousSelectedList.addAll(previousSelectedList.getList());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.recipient, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menuProblem:
      UserAppfeedback.startProblemMeldenActivity(this, LOG_TAG);
      break;
    case R.id.cancel:
      RecipientListFragment frag = getRecipientFragment();
      if (frag != null) {
        frag.returnSelected(mPreviousSelectedList);
      }
      break;
    default:
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stored so that the comparison in onBackPressed still has the starting selection after the
    // activity is recreated.
    outState.putSerializable(STATE_PREVIOUS_SELECTION, mPreviousSelectedList);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onBackPressed() {
    final RecipientListFragment frag = getRecipientFragment();
    if (frag != null) {
      // When the selection changed, a dialog opens and the method returns early, so
      // super.onBackPressed does not close the activity here.
      if (anySelectionChanged(frag)) {
        ColoredDialogBuilder builder = new ColoredDialogBuilder(this);
        builder.setMessage(getString(R.string.save_changes));
        builder.setPositiveButton(R.string.dialog_btn_positive_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            frag.returnSelected();
          }
        });
        // Closes the dialog and leaves the screen open for further editing.
        builder.setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // do nothing
          }
        });
        // "No" discards the edits by returning the starting selection.
        builder.setNeutralButton(R.string.dialog_btn_negative_no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            frag.returnSelected(mPreviousSelectedList);
          }
        });
        builder.create().show();
        return;
      } else {
        // When the selection is unchanged, only the filter is reported before the activity closes.
        frag.returnOnlyFilter();
      }
    }
    super.onBackPressed();
  }

  /**
   * A change means a different count or, at equal count, a new selection that lacks an element of
   * the previous one. Example: previous {A, B}, new {A, C}; both have size 2, containsAll fails on
   * B, so the result is true. A null fragment or a null selection counts as unchanged.
   */
  private boolean anySelectionChanged(RecipientListFragment frag) {
    boolean anyChanged = false;
    if (frag != null) {
      RecipientSelectedListModel newSelection = frag.getSelectedList();
      if (newSelection != null) {
        // Calling getPreviousSelectedList here makes the field non-null before the else branch
        // reads it directly.
        if (newSelection.size() != getPreviousSelectedList().size()) {
          anyChanged = true;
        } else {
          if (newSelection.getList().containsAll(mPreviousSelectedList.getList()))
            anyChanged = false;
          else
            anyChanged = true;
        }
      }
    }
    return anyChanged;
  }

  private RecipientSelectedListModel getPreviousSelectedList() {
    if (mPreviousSelectedList == null) {
      mPreviousSelectedList = new RecipientSelectedListModel();
    }
    return mPreviousSelectedList;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sellatix.mobile.nachrichten.RecipientListFragment.Callbacks#returnSelected
   * (com.sellatix.mobile.data.RecipientSelectedListModel,
   * com.sellatix.mobile.data.RecipientListModel,
   * com.sellatix.mobile.data.RecipientFilter)
   */
  @Override
  public void returnSelected(RecipientSelectedListModel selectedRecipients,
      RecipientListModel allRecipients, RecipientFilter filter) {

    // Only sets the result Intent and does not finish the activity. A null selection is left out
    // of the extras, while recipients and filter are put in even when null.
    Intent data = new Intent();
    if (selectedRecipients != null) {
      data.putExtra("ARG_SELECTED_LIST", selectedRecipients);
    }
    data.putExtra("ARG_ALL_RECIPIENTS", allRecipients);
    data.putExtra("ARG_FILTER", filter);
    setResult(RESULT_OK, data);
  }

  /**
   * Returns the fragment in the container only if it is a RecipientListFragment, otherwise null,
   * so callers check for null.
   */
  private RecipientListFragment getRecipientFragment() {
    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.recipient_container);
    if (frag instanceof RecipientListFragment) {
      frag = (RecipientListFragment) frag;
    } else {
      frag = null;
    }

    return (RecipientListFragment) frag;
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private Context getActionBarThemedContextCompat() {
    // From API 14 on, the action bar's themed context inflates the custom view; older versions
    // fall back to the activity itself.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? getActionBar().getThemedContext() : this;
  }
}
