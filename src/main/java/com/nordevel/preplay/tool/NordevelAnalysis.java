package com.nordevel.preplay.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the library's usage record for the host app: how many times it was used, and when first
 * and last.
 */
public class NordevelAnalysis {
    public static final String PREFERENCES = "NordevelAnalysis";

    public static void save(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit()
                .putInt("use_count", preferences.getInt("use_count", 0) + 1)
                .putLong("last_time", now);
        if (!preferences.contains("first_time")) editor.putLong("first_time", now);
        editor.apply();
    }
}
