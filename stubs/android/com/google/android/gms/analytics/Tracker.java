/* Stand-in for Google Analytics (not served by any registry here): keeps the hits it is sent. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final String trackingId;
    public final List<Map<String, String>> hits = new ArrayList<>();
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

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) hit.put("&cd", screenName);
        hits.add(hit);
    }
}
