/*
 * Every call builds a URL with url(), then gives request() a Parser that converts the reply and
 * calls the listener from inside parse. A listener runs only if each key it needs is present,
 * because a missing key throws JSONException first. Favorites and login also write shared static
 * fields: myAppDetails, which setMyApps saves to preferences as well, and xplayUserId. There is no
 * failure callback, so a caller that waits on a listener gets nothing when a call fails.
 */
package com.nordevel.fiihome.Tools;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.DataStructure.Category;
import com.nordevel.fiihome.DataStructure.MainColumn;
import com.nordevel.fiihome.DataStructure.UserInfo;
import com.nordevel.fiihome.SharedPreference.MyAppsSharedPref;
import com.nordevel.preplay.NordevelMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import trikita.log.Log;

/**
 * The home app's client of its service. Each call is an AQuery request; its answer is parsed by
 * the DataStructure classes, kept where the app reads it, and handed to the listener on the UI
 * thread. A call that gets no answer logs it and does not call the listener.
 */
public class API {
    private static final String TAG = "API";
    /** The home service; a setting that starts and tests point at the stand-in. */
    public static String HOST = "https://www.apphub.example";

    /** The signed-in user's id on the service, shared with the games app. */
    public static int xplayUserId;
    /** The launcher grid: the user's apps, with the built-in store and settings tiles. */
    public static AppDetail[] myAppDetails = new AppDetail[0];
    /**
     * Null until getLoginToken gets a reply.
     */
    public static String loginToken;

    /**
     * Each listener's onSuccess is called from within a parser, on the UI thread.
     */
    public interface AppDetailListener {
        void onSuccess(AppDetail[] details);
    }

    public interface BannerListener {
        void onSuccess(AppDetail[] bannerAppDetails, AppDetail[] appDetails);
    }

    public interface CallbackListener {
        void onSuccess();
    }

    public interface CategoryAppsListener {
        void onSuccess(AppDetail[] weekly, AppDetail[] daily, AppDetail[] top);
    }

    public interface MainColumnListener {
        void onSuccess(MainColumn[] columns);
    }

    private interface Parser {
        void parse(JSONObject json) throws JSONException;
    }

    /**
     * Same pairing as the store client's helper, under /service/home/: url("category",
     * "category_id", 5) gives HOST/service/home/category?category_id=5.
     */
    private static String url(String path, Object... query) {
        StringBuilder url = new StringBuilder(HOST).append("/service/home/").append(path);
        for (int i = 0; i + 1 < query.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(query[i]).append('=');
            try {
                url.append(URLEncoder.encode(String.valueOf(query[i + 1]), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                url.append(query[i + 1]);
            }
        }
        return url.toString();
    }

    private static int userId() {
        // 0 when UserInfo.me is null.
        return UserInfo.me != null ? UserInfo.me.userId : 0;
    }

    /** GET when params is null, else POST. */
    private static void request(Context context, String url, Map<String, Object> params, final Parser parser) {
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Only a null JSON counts as failure; no status field is checked, so any JSON
                // reply goes to the parser.
                if (json == null) {
                    Log.e(TAG, url + " failed: " + status.getCode() + " " + status.getMessage());
                    return;
                }
                try {
                    parser.parse(json);
                } catch (JSONException e) {
                    Log.e(TAG, url, e);
                }
            }
        };
        AQuery aq = new AQuery(context);
        if (params == null) aq.ajax(url, JSONObject.class, callback);
        else aq.ajax(url, params, JSONObject.class, callback);
    }

    /**
     * The key is required; a missing key throws and the whole call is dropped.
     */
    private static AppDetail[] apps(JSONObject json, String name) throws JSONException {
        JSONArray array = json.getJSONArray(name);
        AppDetail[] apps = new AppDetail[array.length()];
        for (int i = 0; i < apps.length; i++) apps[i] = new AppDetail(array.getJSONObject(i));
        return apps;
    }

    private static MainColumn[] columns(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("columns");
        MainColumn[] columns = new MainColumn[array.length()];
        for (int i = 0; i < columns.length; i++) columns[i] = new MainColumn(array.getJSONObject(i));
        return columns;
    }

    /** The language that names are shown in, from the device's locale. */
    public static NordevelMessage.Language getLanguage() {
        try {
            // Locale.toString values such as "en_US" are matched to enum names; one with no match,
            // such as "fr_FR", falls back to en_US.
            return NordevelMessage.Language.valueOf(Locale.getDefault().toString());
        } catch (IllegalArgumentException e) {
            return NordevelMessage.Language.en_US;
        }
    }

    public static void getCategoryList(Context context) {
        request(context, url("categories"), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                Category.initCategoryTable(json.getJSONArray("categories"));
            }
        });
    }

    public static void getLoginToken(Context context) {
        request(context, url("token", "user_id", userId()), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                // getString throws if "token" is missing, leaving the old token.
                loginToken = json.getString("token");
            }
        });
    }

    /** The user's apps, with the built-in tiles; kept for the grid and saved for the next start. */
    public static void getFavorite(final Context context, final AppDetailListener listener) {
        request(context, url("favorite", "user_id", userId()), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                // Saved before the listener runs, so the listener reads the new myAppDetails.
                setMyApps(context, apps(json, "apps"));
                listener.onSuccess(myAppDetails);
            }
        });
    }

    /**
     * Keeps the list in memory for the grid and in MyAppsSharedPref for the next start.
     */
    private static void setMyApps(Context context, AppDetail[] apps) {
        myAppDetails = apps;
        MyAppsSharedPref.getInstance(context).setMyApps(apps);
    }

    public static void getAppDetails(Context context, AppDetail appDetail, final AppDetailListener listener) {
        request(context, url("detail", "current_app_id", appDetail.currentID), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                listener.onSuccess(apps(json, "apps"));
            }
        });
    }

    /** The app with its live counts (plays, downloads, adds, playing now). */
    public static void getLiveAppDetail(Context context, AppDetail appDetail, final AppDetailListener listener) {
        request(context, url("live", "current_app_id", appDetail.currentID), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                listener.onSuccess(apps(json, "apps"));
            }
        });
    }

    public static void getRelatedAppDetails(Context context, AppDetail appDetail, final MainColumnListener listener) {
        request(context, url("related", "current_app_id", appDetail.currentID), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                listener.onSuccess(columns(json));
            }
        });
    }

    public static void getStoreTopData(Context context, final MainColumnListener listener) {
        request(context, url("top"), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                listener.onSuccess(columns(json));
            }
        });
    }

    public static void getStoreNewData(Context context, BannerListener listener) {
        bannerData(context, "new", listener);
    }

    public static void getDemoAppsData(Context context, BannerListener listener) {
        bannerData(context, "demo", listener);
    }

    private static void bannerData(Context context, String path, final BannerListener listener) {
        request(context, url(path), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                // The "new" and "demo" replies share one shape, and both arrays are required.
                listener.onSuccess(apps(json, "banners"), apps(json, "apps"));
            }
        });
    }

    public static void getStoreCategoryData(Context context, int categoryId, final CategoryAppsListener listener) {
        request(context, url("category", "category_id", categoryId), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                // All three lists must be present or no listener call is made.
                listener.onSuccess(apps(json, "weekly"), apps(json, "daily"), apps(json, "top"));
            }
        });
    }

    public static void searchAppDetails(Context context, String keyword, final AppDetailListener listener) {
        request(context, url("search", "keyword", keyword), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                listener.onSuccess(apps(json, "apps"));
            }
        });
    }

    public static boolean isMyApp(AppDetail appDetail) {
        // A linear scan by currentID over the in-memory list only.
        for (AppDetail app : myAppDetails) {
            if (app.currentID == appDetail.currentID) return true;
        }
        return false;
    }

    /** Adds the app to, or removes it from, the user's apps; the grid's list is updated first. */
    public static void postFavorite(final Context context, AppDetail appDetail, boolean add,
                                    final CallbackListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId());
        params.put("current_app_id", appDetail.currentID);
        // The reply carries the whole updated list, which replaces the local one.
        request(context, url(add ? "favorite/add" : "favorite/remove"), params, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                setMyApps(context, apps(json, "apps"));
                listener.onSuccess();
            }
        });
    }

    /** Signs in with the account of that type; the service answers the user as UserInfo reads it. */
    public static void login(final Context context, String type, JSONObject account, final CallbackListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("login_type", type);
        // Every key of the account becomes a POST field; since these puts come after, a key named
        // "login_type" replaces the given type.
        for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, account.opt(key));
        }
        request(context, url("login"), params, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                UserInfo.login(context, json.getJSONObject("user"));
                // Copied from UserInfo.me after UserInfo.login runs, so other code can read the id
                // from this field.
                xplayUserId = UserInfo.me.userId;
                listener.onSuccess();
            }
        });
    }
}
