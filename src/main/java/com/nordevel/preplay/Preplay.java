package com.nordevel.preplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nordevel.preplay.activity.PreplayActivity;
import com.nordevel.preplay.tool.NordevelAnalysis;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The entry point of library.
 * This is a static class to show advertisement.
 *
 */

public class Preplay {

    private static final String tag = "Preplay";

    /**
     * Minimum gap, in seconds, between two ads shown through showAd.
     */
    private static final int adCoolDownSecond = 120;

    private static int[] currentList;

    private static Date lastTime;

    /**
     * Set by showAd and showPreplay and used by startPreplayActivity, so it must be an Activity.
     */
    private static Context context;

    public static String developerKey;
    // A setting: starts and tests point it at the stand-in server.
    public static String adHost = "https://www.adservice.example";

    public static int commercialNumber = 0;

    /**
     * It's necessary to call this API to get correct advertisement.
     * @param context
     * @param key
     */
    public static void init(Context context, String key) {
        // Must run before showAd: the key is sent with the request and passed to the activity, and
        // it stays null otherwise.
        developerKey = key;
        NordevelAnalysis.save(context);
    }

    /**
     * The entry point to start advertisement.
     * All detail is processed by this library in the callback function.
     * @param context
     */
    public static void showAd(Context context) {
        Preplay.context = context;
        AQuery aq = new AQuery(context);
        String url = adHost
                + "/service/recommend/ads/" + "?package_name="
                + context.getPackageName() + "&developer_key=" + developerKey;
        // The response arrives asynchronously. A null response or a parse error is caught and only
        // logged.
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    int code = json.getInt("status");
                    if (code == 0) {
                        // Only the first result entry is used.
                        int currentId = json.getJSONArray("result")
                                .getJSONObject(0).getInt("current_app_id");
                        // Stored before the cool-down check, so it also applies to a later
                        // showPreplay even when this ad is skipped.
                        commercialNumber = json.getJSONArray("result")
                                .getJSONObject(0).getInt("cmno");
                        if (isAdAvailable()) {
                            startPreplayActivity(currentId);
                        }
                    } else {
                        String errorMsg = json.getString("error_msg");
                        Log.d(tag + ".showAd()", "(" + code + ")" + errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * To prevent opening ads frequently,
     * there will be a cool down between two ads.
     *
     * @return isAvailable
     */
    private static boolean isAdAvailable() {
        boolean isAvailable = true;
        GregorianCalendar calendar = new GregorianCalendar();
        // The first check always passes and starts the cool-down clock.
        if (lastTime == null)
            lastTime = calendar.getTime();
        else {
            Date currentTime = calendar.getTime();
            long secDiff = TimeUnit.MILLISECONDS.toSeconds(currentTime.getTime() - lastTime.getTime());
            Log.d("isAdAvailable", secDiff + " seconds");
            // The clock restarts only when an ad passes, so a skipped request does not extend the
            // wait. Requests at 0 s and 121 s pass; one at 100 s does not.
            if (secDiff > adCoolDownSecond)
                lastTime = currentTime;
            else
                isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Open a preplay activity directly.
     *
     * @param context
     * @param currentId
     */
    public static void showPreplay(Context context, int currentId) {
        Preplay.context = context;
        startPreplayActivity(currentId);
    }

    private static void startPreplayActivity(int currentId) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, PreplayActivity.class);
        intent.putExtra("currentId", currentId);
        intent.putExtra("developerKey", developerKey);
        // A nonzero commercial number marks the launch as an ad.
        if (commercialNumber != 0) intent.putExtra("isAd", true);
        activity.startActivity(intent);
    }

    private static int getCurrentId() {
        int rand = new Random().nextInt(currentList.length);
        int currentId = currentList[rand];
        return currentId;
    }

}
