package com.belledor.common.android.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.telecom.TelecomManager;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.common.android.manager.PreferencesManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** Issue 10: the outgoing-call provider ends calls to numbers of the black list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewOutgoingCallProviderTest.CountingTelecomManager.class)
public class NewOutgoingCallProviderTest {

    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    @Test
    public void endsACallToABlackListedNumberOnly() throws Exception {
        Field instance = PreferencesManager.class.getDeclaredField("preferencesManager");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setDeviceOwner(new ComponentName(app, SafeDeviceAdminReceiver.class));
        app.getSharedPreferences("ARANDA_MDM", Context.MODE_PRIVATE).edit()
                .putString("callsBlackList", "3001234567, 3009999999").commit();
        CountingTelecomManager.ended = 0;

        Uri uri = Uri.parse("content://com.belledor.amdm.samsungnew.NewOutgoingCallProvider");
        app.getContentResolver().query(uri, null, null, new String[]{"300 123 4567"}, null);
        assertEquals(1, CountingTelecomManager.ended);
        app.getContentResolver().query(uri, null, null, new String[]{"3005550000"}, null);
        assertEquals(1, CountingTelecomManager.ended);
    }
}
