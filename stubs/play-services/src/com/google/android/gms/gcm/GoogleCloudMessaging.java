// Stand-in for an outside library that no registry serves here (see README): not the real library.
package com.google.android.gms.gcm;

import android.content.Context;

/** The app's GCM client; the app only keeps the instance. */
public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }
}
