package com.nordevel.fiihome.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/** A SharedPreferences file whose values are kept as text, objects as Gson JSON. */
public class BaseSharedPreference {
    private static final String PREFERENCES = "home";
    protected final Gson gson = new Gson();
    private final SharedPreferences preferences;

    public BaseSharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The stored text, or null. */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, Object value) {
        preferences.edit().putString(key, value instanceof String ? (String) value : gson.toJson(value)).apply();
    }
}
