/* Stand-in for Google Analytics (not served by any registry here): an analytics service, so a plain stand-in that takes the hits and sends them nowhere. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void enableExceptionReporting(boolean enable) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
