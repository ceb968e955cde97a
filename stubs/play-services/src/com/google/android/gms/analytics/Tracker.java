// Stand-in for an outside library that no registry serves here (see README): not the real library.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Sends hits of one tracking id: each hit is logged with the id and the screen name set. */
public class Tracker {
    private final String trackingId;
    private String screenName;
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(hit);
        sent.put("&tid", trackingId);
        if (screenName != null)
            sent.put("&cd", screenName);
        Log.i("GoogleAnalytics", sent.toString());
    }
}
