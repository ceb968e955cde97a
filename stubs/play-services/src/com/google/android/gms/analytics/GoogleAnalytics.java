// Stand-in for an outside library that no registry serves here (see README): not the real library.
package com.google.android.gms.analytics;

import android.content.Context;

/** Creates trackers; hits are written to the Android log under the tag "GoogleAnalytics". */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private int localDispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Seconds between dispatches of queued hits. */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }
}
