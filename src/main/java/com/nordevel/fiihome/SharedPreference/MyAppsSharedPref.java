/*
 * Keeps the user's list of app details in memory and mirrors it as JSON in shared preferences
 * under one key. The single instance is made on the first getInstance call, and that call loads
 * the stored list. Every change method updates the in-memory list and then writes the whole list
 * back.
 */
package com.nordevel.fiihome.SharedPreference;

import android.content.Context;

import com.nordevel.fiihome.DataStructure.AppDetail;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import trikita.log.Log;

public class MyAppsSharedPref extends BaseSharedPreference {

    private static final String TAG = "MyAppsSharedPreferences";
    private static final String KEY_MY_APPS = "my_apps";
    private static MyAppsSharedPref INSTANCE;
    private List<AppDetail> myApps;

    /**
     * Only the context of the first call is used; contexts passed to later calls are ignored.
     */
    public static MyAppsSharedPref getInstance(Context context) {
        if (null == INSTANCE) {
            INSTANCE = new MyAppsSharedPref(context);
        }
        return INSTANCE;
    }

    private MyAppsSharedPref(Context context) {
        this(context, null);
    }

    private MyAppsSharedPref(Context context, List<AppDetail> myApps) {
        super(context);
        if (null != myApps) {
            this.myApps = myApps;
        } else {
            fetchMyAppsFromSharedPref();
        }
    }

    /**
     * 从本地读取myApps
     */
    private void fetchMyAppsFromSharedPref() {
        String myAppsStr = super.get(KEY_MY_APPS);
        try {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList
            // of AppDetail rather than untyped maps.
            Type myAppsType = new TypeToken<ArrayList<AppDetail>>() {
            }.getType();
            myApps = gson.fromJson(myAppsStr, myAppsType);
            // A null parse result is turned into an exception so it takes the same fallback as
            // unparseable text, which leaves an empty list instead of null.
            if (null == myApps) {
                throw new NullPointerException("empty my-apps in shared-preferences");
            }
        } catch (Exception e) {
            Log.e(TAG, "error when parse my-apps from shared-preferences", e);
            myApps = new ArrayList<>();
        }
    }

    public void setMyApps(AppDetail[] apps) {
        myApps.clear();
        myApps.addAll(Arrays.asList(apps));
        super.put(KEY_MY_APPS, myApps);
    }

    public void add(AppDetail app) {
        myApps.add(app);
        super.put(KEY_MY_APPS, myApps);
    }

    public void remove(AppDetail app) {
        // Matches with AppDetail's equals. Only the first matching entry is removed, and nothing
        // is written back when there is no match.
        if (myApps.contains(app)) {
            myApps.remove(app);
            super.put(KEY_MY_APPS, myApps);
        }
    }

    public List<AppDetail> getMyApps() {
        // Returns the stored list itself. Changes made through it are not saved until the next
        // setMyApps, add or remove.
        return myApps;
    }
}
