package com.belledor.common.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belledor.amdm.android.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Issue 25: the shared alarm, confirmation and list screens. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmRecreatedByRotationStillClosesOnExit() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(11000, 0));
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(app, AlarmActivity.class).putExtra("Content", "Ring")).setup();
        controller.recreate();
        AlarmActivity alarm = controller.get();
        alarm.findViewById(R.id.button_exit).performClick();
        for (int i = 0; i < 50 && !alarm.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void uninstallQuestionDismissedWithBackReturnsCancel() {
        DialogCancelActivity dialog = Robolectric.buildActivity(DialogCancelActivity.class,
                new Intent(app, DialogCancelActivity.class).putExtra("title", "Uninstall")).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(dialog).getResultCode());
    }

    @Test
    public void logListOpensEmptyWithoutALogFile() {
        GeneralListActivity list = Robolectric.buildActivity(GeneralListActivity.class, new Intent(app, GeneralListActivity.class)
                .putExtra(GeneralListActivity.EXTRA_TAG, app.getString(R.string.lab_log_info))).setup().get();
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_general)).getAdapter().getCount());
    }
}
