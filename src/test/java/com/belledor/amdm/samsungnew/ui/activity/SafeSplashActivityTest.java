/*
 * Checks the splash screen's manufacturer branch: after its delay the splash finishes and starts
 * the authentication options for the expected manufacturer string, or the warning screen for any
 * other, whose exit button finishes it.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.common.android.manager.PreferencesManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Issue 2: the launcher opens on a Samsung device and goes on; another maker gets the warning. */
@RunWith(RobolectricTestRunner.class)
public class SafeSplashActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        // A fresh PreferencesManager keeps stored state from an earlier test from steering the
        // splash elsewhere.
        TestApp.freshSingletons(PreferencesManager.class);
    }

    private Intent nextScreen(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        SafeSplashActivity splash = Robolectric.buildActivity(SafeSplashActivity.class).setup().get();
        // Advancing the paused clock by 3 seconds must pass the splash's delay, since the next
        // line requires it to have finished; a longer delay would fail this assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void samsungGoesOnToTheAuthenticationOptions() {
        Intent next = nextScreen("samsung");
        assertEquals(SafeAuthenticationOptionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void otherMakerGetsTheWarningWhoseExitCloses() {
        // Any manufacturer value other than the expected one takes the warning branch.
        Intent next = nextScreen("LGE");
        assertEquals(SafeWarningActivity.class.getName(), next.getComponent().getClassName());
        // The warning is built from the intent the splash produced, so any extras it carries reach
        // the warning screen.
        SafeWarningActivity warning = Robolectric.buildActivity(SafeWarningActivity.class, next).setup().get();
        warning.findViewById(R.id.but_exit).performClick();
        assertTrue(warning.isFinishing());
    }
}
