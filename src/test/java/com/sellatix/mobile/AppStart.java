package com.sellatix.mobile;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sellatix.mobile.auth.HiOrgAccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: with the stand-in server running, Robolectric, as the host, opens MainActivity as a
 * user does from the launcher and writes what it shows to target/screens/start.png (the login
 * screen). A user then taps the demo login; the host runs the sync the app asks for, and the
 * main screen is written to target/screens/main.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent loginIntent = Shadows.shadowOf(main.get()).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(Class.forName(loginIntent.getComponent().getClassName())
                .asSubclass(Activity.class), loginIntent).setup().get();
        screenshot(login, "start.png");

        login.findViewById(R.id.button_demo).performClick();
        TestHost.waitFor(login::isFinishing);
        Shadows.shadowOf(main.get()).receiveResult(loginIntent, Shadows.shadowOf(login).getResultCode(),
                Shadows.shadowOf(login).getResultIntent());
        Account account = HiOrgAccountManager.get(login).getAccount();
        TestHost.runRequestedSync(account);
        TestHost.waitFor(() -> true);
        screenshot(main.get(), "main.png");
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
