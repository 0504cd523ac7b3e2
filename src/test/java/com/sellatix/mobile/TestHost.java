package com.sellatix.mobile;

import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.LoginActivity;
import com.sellatix.mobile.syncprovider.GrundeinstellungenSyncService;

import com.sellatix.standin.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server for one test and points the app's connect address at it; runs the
 * main looper while the app works on its background threads.
 */
public class TestHost extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start();
        System.setProperty("sellatix.connect.url", server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Logs in with LoginActivity's demo button, as a user does. */
    public static Account loginAsDemo() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.button_demo).performClick();
        waitFor(activity::isFinishing);
        return HiOrgAccountManager.get(activity).getAccount();
    }

    /** Types the login data into LoginActivity and signs in, as a user does. */
    public static LoginActivity login(String user, String password, String orga) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.benutzername)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.account)).setText(orga);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    /**
     * The host's part of a sync, which Robolectric only records: hands the sync the app requested
     * last to the sync service's adapter and waits for its end.
     */
    public static SyncResult runRequestedSync(Account account) throws Exception {
        String authority = "com.sellatix.mobile.provider.maplists";
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        if (status == null || status.syncRequests == 0) throw new AssertionError("no sync requested");
        status.syncRequests = 0;
        return runSync(account, status.syncExtras);
    }

    /** Hands a sync to the sync service's adapter, as the host's sync manager does, and waits for its end. */
    public static SyncResult runSync(Account account, Bundle extras) throws Exception {
        String authority = "com.sellatix.mobile.provider.maplists";
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(GrundeinstellungenSyncService.class)
                .onBind(new Intent("android.content.SyncAdapter")));
        final SyncResult[] result = new SyncResult[1];
        // The sync manager calls as the system.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
            }
        }, authority, account, extras);
        ShadowBinder.reset();
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** The texts that a view group shows, as a user reads them. */
    public static String texts(ViewGroup group) {
        StringBuilder texts = new StringBuilder();
        collect(group, texts);
        return texts.toString();
    }

    /** The texts that a list shows, row by row, as a user reads them. */
    public static String texts(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts);
            texts.append('\n');
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Advances the main looper's clock too, so animations (the drawer) run to their end.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
