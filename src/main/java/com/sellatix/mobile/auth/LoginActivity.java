/*
 * Login screen that collects a user name, an organisation account and a password, checks them, and
 * builds a HiOrgAuthType from them. It then runs UserLoginTask, whose background step calls
 * NewUser.blockingDoLogin. The result bundle comes back to finishLogin on the UI thread. On
 * success, finishLogin hands the account bundle to the AccountManager response and to the activity
 * result, and the activity finishes. mAuthTask blocks overlapping attempts. mAuthType carries the
 * credentials from the UI thread to the worker. The options menu offers a lost-password page and a
 * problem report.
 */
package com.sellatix.mobile.auth;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatix.mobile.AlertDialogHyperlink;
import com.sellatix.mobile.R;
import com.sellatix.mobile.server.UserAppfeedback;
import com.sellatix.mobile.views.ColoredDialogBuilder;

/**
 * Activity which displays a login screen to the user, offering registration as
 * well.
 */
public class LoginActivity extends AccountAuthenticatorActivity {

    /**
     * Also passed as the source tag when opening the problem report.
     */
    private static final String LOG_TAG = LoginActivity.class.getSimpleName();

    /**
     * Optional intent extras that setupLoginForm uses to prefill the user name and organisation
     * fields.
     */
    public static final String EXTRA_UNAME = "EXTRA_UNAME";
    public static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

    /**
     * When true, onBackPressed ignores the back key, so the screen cannot be left that way without
     * logging in.
     */
    public static final String EXTRA_BLOCK_BACK = "EXTRA_BLOCK_BACK";

    public static final String EXTRA_UPDATE_CREDETIALS = "EXTRA_UPDATE_CREDETIALS";

    private EditText mUnameView;
    private EditText mPasswordView;
    private EditText mAccountView;
    /**
     * Keep track of the login task to ensure we can cancel it if requested.
     */
    private UserLoginTask mAuthTask = null;

    /**
     * Form and progress views that showProgress swaps between while a login runs.
     */
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;

    /**
     * Field values captured at the moment of an attempt and used to build mAuthType.
     */
    private String mUname;
    private String mAccount;
    private String mPassword;

    /**
     * Written on the UI thread just before the task starts, then read in doInBackground; if it is
     * null there, the task throws IllegalStateException.
     */
    private HiOrgAuthType mAuthType;

    private boolean mBlockBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Read once at creation; later intents do not change it.
        mBlockBack = getIntent().getBooleanExtra(EXTRA_BLOCK_BACK, false);

        // Set up the login form.
        setupLoginForm();

    }


    protected void setupLoginForm() {

        mUname = getIntent().getStringExtra(EXTRA_UNAME);
        mAccount = getIntent().getStringExtra(EXTRA_ACCOUNT);

        mUnameView = (EditText) findViewById(R.id.benutzername);
        mPasswordView = (EditText) findViewById(R.id.password);
        mAccountView = (EditText) findViewById(R.id.account);

        // Focus starts on the user name field. It moves to the password only when a user name was
        // prefilled from the intent.
        mUnameView.requestFocus();

        if(mUname != null && !mUname.isEmpty()) {
            mUnameView.setText(mUname);
            mPasswordView.requestFocus();
        }

        if(mAccount != null && !mAccount.isEmpty()) {
            mAccountView.setText(mAccount);
        }

        // The keyboard action on the organisation field submits the form. id matches either the
        // custom login action or IME_NULL, which is sent for a plain enter key.
        mAccountView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLogin();
                    }
                });

        findViewById(R.id.button_link_reg).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the registration page in an external browser.
                        Uri uriUrl = Uri.parse("http://www.login-portal.example/");
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(launchBrowser);
                    }
                }
        );

        findViewById(R.id.button_demo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The demo button skips every form check and feeds fixed demo credentials
                        // straight into mAuthType. The form fields themselves are left untouched.
                        LoginActivity.this.mUname = "admin";
                        LoginActivity.this.mPassword = "admin";
                        LoginActivity.this.mAccount = "xxx";

                        mAuthType = new HiOrgAuthType(LoginActivity.this.mUname, LoginActivity.this.mAccount, LoginActivity.this.mPassword);
                        kickOffLoginTask();
                    }
                }
        );
    }


    @Override
    public void onBackPressed() {
        // Back is only forwarded to the default handling when blocking was not requested.
        if(!mBlockBack) super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.action_forgot_password:

                // The lost-password page needs the organisation code. If the field is empty, a
                // dialog asks for it first.
                String account = mAccountView.getText().toString();
                if (account.isEmpty()) {
                    final EditText input = new EditText(this);
                    new ColoredDialogBuilder(this)
                            .setTitle(getString(R.string.org_kuerzel))
                            .setMessage(getString(R.string.org_kuerzel_hint))
                            .setView(input)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    openPWLostInBrowser(input.getText().toString());
                                }
                            }
                        ).show();

                } else {

                    // The field text is passed untrimmed, so surrounding spaces make the check in
                    // openPWLostInBrowser fail.
                    openPWLostInBrowser(account);
                }
                break;



            case R.id.menuProblem:
                UserAppfeedback.startProblemMeldenActivity(this, LOG_TAG);
                break;

            // Items this switch does not handle go to the default handling. Handled items fall
            // through to return true.
            default: return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void openPWLostInBrowser(String account) {

        // Only non-empty strings of lowercase ASCII letters open the page. "abc" opens it; "ABC",
        // "ab1" or "" do nothing and give no message.
        if (account.matches("[a-z]+")) {

            Uri uriUrl = Uri.parse("https://www.login-portal.example/pwlost.php?ov=" + account);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        }
    }

    private void hideKeyboard() {

        InputMethodManager ims = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no focused view there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (getCurrentFocus() != null) {
            ims.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, too short account, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {

        // A login is already running. mAuthTask goes back to null only in onPostExecute or
        // onCancelled.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mUnameView.setError(null);
        mPasswordView.setError(null);
        mAccountView.setError(null);

        // Store values at the time of the login attempt.
        mUname = mUnameView.getText().toString().trim();
        // User name and organisation are trimmed, but the password is taken verbatim, so leading
        // or trailing spaces stay part of it.
        mPassword = mPasswordView.getText().toString();
        mAccount = mAccountView.getText().toString().trim();

        // Checks run password, then user name, then organisation, and each failure overwrites
        // focusView. Focus therefore lands on the organisation field if it failed, else the user
        // name, else the password.
        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that a user name was entered.
        if (TextUtils.isEmpty(mUname)) {
            mUnameView.setError(getString(R.string.error_field_required));
            focusView = mUnameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(mAccount)) {
            mAccountView.setError(getString(R.string.error_field_required));
            focusView = mAccountView;
            cancel = true;
        } else if (mAccount.length() < 3) {
            mAccountView.setError(getString(R.string.error_account_short));
            focusView = mAccountView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {

            mAuthType = new HiOrgAuthType(mUname, mAccount, mPassword);
            kickOffLoginTask();
        }
    }


    /**
     * Shared by attemptLogin and the demo button; both must set mAuthType before calling this.
     */
    private void kickOffLoginTask() {
         // Show a progress spinner, and kick off a background task to
        // perform the user login attempt.

        hideKeyboard();

        // From Honeycomb on, plain execute runs tasks one after another on a single serial
        // executor. The thread pool lets the login run without waiting behind other AsyncTasks.
        mAuthTask = new UserLoginTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            mAuthTask.execute(new Void[0]);
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are made visible and faded in opposite directions. Each listener applies
            // the final visibility only after its fade ends, so the hidden view ends up GONE
            // rather than just transparent.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Turns the result code in the bundle into UI feedback. It returns true only for
     * RESULT_LOGIN_OK; every error branch leaves the form open.
     */
    private boolean finishLogin(Bundle bundle) {

        boolean result = false;

        // A bundle without KEY_RESULT yields 0. That matches none of the codes (1, -1 to -5, -10),
        // so it reaches the default branch and is only logged.
        int resultCode = bundle.getInt(NewUser.KEY_RESULT);

        switch(resultCode) {

            case NewUser.RESULT_LOGIN_OK:

                String accName = bundle.getString(NewUser.KEY_ACC_NAME);
                String sessionId  = bundle.getString(NewUser.KEY_SESSION);

                // The account name and session id from the login become the result bundle for the
                // AccountManager and for the caller.
                Bundle resultBundle = HiOrgAccountManager.getAccountResultBundle(accName, sessionId);

                Bundle extras = getIntent().getExtras();

                if (extras != null) {
                    // The response is present only when the AccountManager started this activity.
                    // It receives the bundle right away.
                    AccountAuthenticatorResponse response = extras.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
                    if (response != null) {
                        response.onResult(resultBundle);
                    }
                }

                // setAccountAuthenticatorResult hands the bundle to the base class for its finish
                // handling. setResult serves callers that used startActivityForResult.
                setAccountAuthenticatorResult(resultBundle);
                Intent intent = new Intent();
                intent.putExtras(resultBundle);
                setResult(Activity.RESULT_OK, intent);

                result = true;
                break;

            case NewUser.RESULT_CREDENTIAL_ERROR:

                // Wrong credentials keep the user on the form, with the error shown on the
                // password field.
                mPasswordView.setError(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
                break;

            case NewUser.RESULT_NETWORK_ERROR:

                Toast.makeText(LoginActivity.this, R.string.no_network_connection, Toast.LENGTH_SHORT).show();

                break;

            case NewUser.RESULT_CONTENT_ERROR:

                Toast.makeText(LoginActivity.this, R.string.content_error, Toast.LENGTH_SHORT).show();
                break;

            case NewUser.RESULT_LOGIN_NOT_ALLOWED_ERROR:

                // Shows the server's explanation, which blockingDoLogin stored under
                // KEY_LOGIN_NOT_ALLOWED_MSG, in a dialog that only offers dismissal.
                new AlertDialogHyperlink(LoginActivity.this, getString(R.string.login_not_allowed),
                        bundle.getString(NewUser.KEY_LOGIN_NOT_ALLOWED_MSG),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();
                break;

            case NewUser.RESULT_ACCOUNT_ERROR:

                Toast.makeText(LoginActivity.this, R.string.account_add_error, Toast.LENGTH_SHORT).show();
                break;

            case NewUser.RESULT_ERROR:
                Toast.makeText(LoginActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
                break;

            default:
                Log.e(LOG_TAG, "finishLogin(): resultCode nicht definiert: " + resultCode);
                break;
        }

        return result;
    }

    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, HiOrgAuthType, Bundle> {

        /**
         * Shadows the outer LOG_TAG and uses the full class name. The success message below names
         * the outer tag explicitly.
         */
        private final String LOG_TAG = UserLoginTask.class.getName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the spinner is up before the
            // network call starts.
            LoginActivity.this.showProgress(true);
        }

        @Override
        protected Bundle doInBackground(Void... params) {

            Log.d(LOG_TAG, "doInBackground");

            NewUser newUser;

            if (mAuthType != null) {
                // Sends the credentials to onProgressUpdate, which puts the user name into the
                // status message on the UI thread.
                publishProgress(mAuthType);

                newUser = new NewUser(LoginActivity.this);

                // A blocking server call on the worker thread. The returned bundle always carries
                // KEY_RESULT, which finishLogin reads.
                return newUser.blockingDoLogin(mAuthType);
            } else {
                throw new IllegalStateException("mAuthType nicht gesetzt!");
            }
        }


        @Override
        protected void onProgressUpdate(HiOrgAuthType... nextUser) {
            // Only one item is ever published, so index 0 is the current user.
            LoginActivity.this.mLoginStatusMessageView.setText(getString(R.string.login_progress_user, nextUser[0].getUname().toString()));
        }

        @Override
        protected void onPostExecute(final Bundle result) {

            // Cleared before finishLogin runs, so that after a failed login the user can start
            // another attempt.
            mAuthTask = null;
            showProgress(false);

            // The activity finishes only on success. On failure it stays open with the error
            // feedback visible.
            if(LoginActivity.this.finishLogin(result)) {
                Log.d(LoginActivity.LOG_TAG, "LoginActivity finish!");
                LoginActivity.this.finish();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation does the same cleanup as completion but handles no result.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
