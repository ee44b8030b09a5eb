/* Stand-in for Google Analytics (not served by any registry here): an analytics service, so a plain stand-in that takes the hits and sends them nowhere. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
