// Stand-in for an outside library that no registry serves here (see README): not the real library.
package io.fabric.sdk.android;

import android.content.Context;

/** Starts the kits it is given. */
public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits)
            kit.onStart();
        return new Fabric();
    }
}
