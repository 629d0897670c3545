/*
 * Runs under Robolectric with the device maker taken from a system property and a local server
 * started first. It builds the launcher activity, lets its main looper run, and prints the visible
 * texts. It then follows the intent the activity started, for at most three screens. The server is
 * stopped in a finally block even when a screen fails.
 */
package com.belledor.amdm.samsungnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belledor.common.android.server.MdmServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Opens the launcher activity that the manifest names, under Robolectric, on a device whose maker is
 * -Dmaker (samsung unless given), with the MDM server stand-in on loopback, follows the screens it
 * opens and writes what each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The maker comes from -Dmaker and defaults to "samsung".
        ShadowBuild.setManufacturer(System.getProperty("maker", "samsung"));
        // The port comes from -Dport; when it is not given, the constructor receives 0.
        MdmServerStandIn server = new MdmServerStandIn(Integer.getInteger("port", 0));
        try {
            System.out.println("Server stand-in: " + server.getBaseUrl());
            Context context = RuntimeEnvironment.getApplication();
            // The launch intent names the manifest's launcher activity; without one it is null and
            // the loop never runs.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The loop stops after three screens, or earlier when a screen starts nothing.
            for (int screen = 0; intent != null && screen < 3; screen++) {
                // setup takes the activity through create, start, resume and visible.
                Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
                // Running the looper for three seconds lets delayed posts run, such as a
                // two-second splash step.
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                System.out.println("== " + activity.getClass().getSimpleName());
                write(activity.getWindow().getDecorView());
                // Gives the next intent the activity started, or null, which ends the loop.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Loads the activity class named in the intent's component; a missing class stops the
            // run with IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with non-empty text are printed, each indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                write(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
