// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.remotecontrol.RemoteInjection: the device
// takes each key and pointer event injected through it and keeps it, in order, in the lists below.
package com.samsung.android.knox.remotecontrol;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteInjection {

    public final List<KeyEvent> keyEvents = new CopyOnWriteArrayList<KeyEvent>();
    public final List<MotionEvent> pointerEvents = new CopyOnWriteArrayList<MotionEvent>();

    /**
     * Events are only recorded here and never reach the screen, unlike Knox.
     */
    public boolean injectKeyEvent(KeyEvent event, boolean sync) {
        keyEvents.add(event);
        return true;
    }

    public boolean injectPointerEvent(MotionEvent event, boolean sync) {
        pointerEvents.add(event);
        return true;
    }
}
