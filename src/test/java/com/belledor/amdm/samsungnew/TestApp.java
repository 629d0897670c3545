/*
 * Shared setup for the Robolectric tests. freshSingletons nulls static reference fields so that
 * singletons are rebuilt for the current test's application. server and enrolledWithServer start
 * an MdmServerStandIn and write its base URL, and optionally the enrolled flag, into
 * PreferencesManager. activeAdmin registers the device admin receiver with the shadow
 * DevicePolicyManager. The Jobs shadow records every enqueued work item's intent in a static
 * queue, which tests clear in setUp and later drain by hand into a job's work handler.
 */
package com.belledor.amdm.samsungnew;

import android.app.admin.DevicePolicyManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.server.MdmServerStandIn;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import static org.robolectric.Shadows.shadowOf;

/** Setup shared by the tests: fresh singletons, the server stand-in, an enrolled app, queued job work. */
public final class TestApp {

    private TestApp() {
    }

    /** Robolectric's JobScheduler drops enqueued work items; this one keeps them (@Config(shadows = TestApp.Jobs.class)). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so it outlives each shadow instance and is shared by every test in the run; a
         * test that does not clear it drains items left over from an earlier test.
         */
        public static final Queue<Intent> work = new ConcurrentLinkedQueue<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // Recorded before delegating, so Robolectric still schedules the job and getPendingJob
            // keeps reporting it.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }

        /** Hands the queued work items to the handler until none is left. */
        public static void drain(Consumer<Intent> handler) {
            Intent next;
            // Polling until empty means that work the handler itself enqueues runs in the same
            // drain instead of waiting for the next call.
            while ((next = work.poll()) != null) {
                handler.accept(next);
            }
        }
    }

    /** The singletons keep the application of the test that made them; this empties their static fields. */
    public static void freshSingletons(Class<?>... types) {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static, non-final reference fields are cleared: primitives cannot take
                // null, final statics are not written here, and String fields are skipped so
                // constant-like names keep their values.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    try {
                        // The receiver is null because the fields are static; code that reads such
                        // a field lazily afterwards finds it empty and builds again for the
                        // current application.
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        // Wrapped as unchecked so callers need no throws clause.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** Starts the MDM server stand-in on loopback and points the app's server URL at it. */
    public static MdmServerStandIn server(Context context) throws IOException {
        MdmServerStandIn server = new MdmServerStandIn(0);
        // The URL is written before returning, so any command processing started afterwards talks
        // to this server.
        PreferencesManager.getInstance(context).setUrlServer(server.getBaseUrl());
        return server;
    }

    /** As server(), with the app enrolled on it. */
    public static MdmServerStandIn enrolledWithServer(Context context) throws IOException {
        MdmServerStandIn server = server(context);
        PreferencesManager.getInstance(context).setStatusEnrolled(true);
        return server;
    }

    /** Makes the app's device admin receiver an active administrator and returns its component. */
    public static ComponentName activeAdmin(Context context) {
        ComponentName admin = new ComponentName(context, SafeDeviceAdminReceiver.class);
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        return admin;
    }
}
