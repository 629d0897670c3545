// Stand-in for Fabric (io.fabric.sdk.android.Fabric, not served by any registry): starting kits is a no-op.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
