/*
 * Checks that MainActivity, started with no account, at once opens LoginActivity with back
 * blocked.
 */
package com.sellatix.mobile;

import android.content.Intent;

import com.sellatix.mobile.auth.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWithoutAccountLeadsToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The extra defaults to false here, so this passes only when MainActivity sets
        // EXTRA_BLOCK_BACK to true.
        assertTrue(next.getBooleanExtra(LoginActivity.EXTRA_BLOCK_BACK, false));
    }
}
