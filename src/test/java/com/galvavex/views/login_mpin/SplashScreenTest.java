/*
 * Checks where the splash screen sends a user: to sign-in when nothing is stored, and home once
 * the User preferences hold a TenantNo.
 */
package com.galvavex.views.login_mpin;

import android.content.Context;
import android.content.Intent;

import com.galvavex.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Shows the splash, advances the main looper 3 seconds so its delayed work runs, checks that
     * it finished itself, and returns the intent it started, or null.
     */
    private Intent launch() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void freshInstallShowsSignIn() {
        assertEquals(LaunchTabView.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void storedTenantGoesHome() {
        // Storing a TenantNo before launch is enough to skip sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("TenantNo", "1").commit();
        assertEquals(BaseActivity.class.getName(), launch().getComponent().getClassName());
    }
}
