/*
 * Each public fetch builds a URL with url(), then gives request() a Parser and a handler. On a
 * good reply the parser writes into the static fields, and screens read those fields once
 * callback() runs. The fields are static and shared by every screen, so each reply of a kind
 * replaces the previous one. Most parsers build a whole array or map in a local and assign it at
 * the end, so a JSONException partway through leaves the old value in place. Calls that need the
 * user send userId(), which is 0 when no one is signed in.
 */
package com.nordevel.android.fiigame.v2.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.DataStructure.MainColumn;
import com.nordevel.android.fiigame.v2.DataStructure.Market;
import com.nordevel.android.fiigame.v2.DataStructure.ProblemCategory;
import com.nordevel.android.fiigame.v2.DataStructure.ProblemMessage;
import com.nordevel.android.fiigame.v2.DataStructure.ProblemRecord;
import com.nordevel.android.fiigame.v2.DataStructure.UserInfo;
import com.nordevel.preplay.Preplay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import trikita.log.Log;

/**
 * The games app's client of its store service. Each call is an AQuery request; the answer is
 * parsed by the DataStructure classes into the static fields below, then the handler (which may
 * be null) is called on the UI thread: callback() on success, onFailed() when no answer came.
 */
public class API {
    private static final String TAG = "API";
    /** The store service; a setting that starts and tests point at the stand-in. */
    public static String HOST = "https://www.appstore.example";

    /**
     * Sign-in state read by userId(); it is set up elsewhere and passed to xplayLogin's parser.
     */
    public static UserInfo userInfo;
    public static int appCountPerRow = 3;
    public static int appCountPerColumn = 3;
    /**
     * From the home reply; 0 when the reply has no "latest_version".
     */
    public static int latestVersion;
    public static List<MainColumn> homepageAppColumns;
    /**
     * Keeps banners in reply order, keyed by appID; a repeated appID keeps its first position but
     * takes the last app.
     */
    public static Map<String, AppDetail> bannerApps = new LinkedHashMap<>();
    public static AppDetail appDetail;
    /**
     * Empty arrays rather than null, so screens can read them before any reply.
     */
    public static AppDetail[] appDetails = new AppDetail[0];
    public static AppDetail[] inappDetails = new AppDetail[0];
    public static AppDetail[] installedAppDetails = new AppDetail[0];
    public static AppDetail[] updatedAppDetails = new AppDetail[0];
    /**
     * Package name to versionCode; updateLocalApps replaces it whole.
     */
    public static Map<String, Integer> localAppMap = new HashMap<>();
    /**
     * Replaced together with myAppCurrentIDs by readFavorites; the ID set gives quick membership
     * checks.
     */
    public static List<AppDetail> myAppDetails = new ArrayList<>();
    public static Set<Integer> myAppCurrentIDs = new HashSet<>();
    public static ProblemCategory[] problemCategories = new ProblemCategory[0];
    public static ProblemRecord problemRecord;
    public static ProblemRecord[] problemRecords = new ProblemRecord[0];
    public static ProblemMessage[] problemMessages = new ProblemMessage[0];

    /**
     * Reads a good reply into fields; a JSONException it throws is routed to onFailed.
     */
    private interface Parser {
        void parse(JSONObject json) throws JSONException;
    }

    /**
     * Query items come in name/value pairs, with only the values encoded: url("app/search",
     * "keyword", "a b", "app_type", "game") gives
     * HOST/service/app/search?keyword=a+b&app_type=game. A trailing unpaired item is dropped by
     * the loop bound.
     */
    private static String url(String path, Object... query) {
        StringBuilder url = new StringBuilder(HOST).append("/service/").append(path);
        for (int i = 0; i + 1 < query.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(query[i]).append('=').append(encode(String.valueOf(query[i + 1])));
        }
        return url.toString();
    }

    /**
     * Java guarantees UTF-8 support, so the catch that returns the raw value is not expected to
     * run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 0 stands for no user, whether userInfo is null or signed out.
     */
    private static int userId() {
        return userInfo != null && userInfo.isLogin ? userInfo.userId : 0;
    }

    /** GET when params is null, else POST (multipart when a param is a File). */
    private static void request(Context context, String url, Map<String, Object> params, final Parser parser,
                                final APIHandler handler) {
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A null JSON (network or parse failure) or a nonzero "status" counts as failure;
                // a reply with no "status" reads as 0 and counts as success.
                if (json == null || json.optInt("status", 0) != 0) {
                    Log.d(TAG, url + " failed: " + status.getCode());
                    if (handler != null) handler.onFailed();
                    return;
                }
                try {
                    // The fields are written before callback(), so the handler sees the new
                    // values.
                    parser.parse(json);
                } catch (JSONException e) {
                    Log.e(TAG, url, e);
                    if (handler != null) handler.onFailed();
                    return;
                }
                // A null handler still lets the reply update the fields, without any notice.
                if (handler != null) handler.callback();
            }
        };
        // A new AQuery for each call, bound to the caller's context.
        AQuery aq = new AQuery(context);
        if (params == null) aq.ajax(url, JSONObject.class, callback);
        else aq.ajax(url, params, JSONObject.class, callback);
    }

    /**
     * Goes through Utility.parseApps without filtering, unlike the search results.
     */
    private static AppDetail[] apps(JSONArray array) {
        return Utility.parseApps(array).toArray(new AppDetail[0]);
    }

    /** Gives the preferences that other parts read their defaults. */
    public static void CheckSharedPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes the default only when the key is absent, so an existing value is kept.
        if (!preferences.contains("network_alert")) preferences.edit().putBoolean("network_alert", true).apply();
    }

    /** Package name → version code of every app installed on the device. */
    public static void updateLocalApps(Context context) {
        Map<String, Integer> map = new HashMap<>();
        // Flag 0 asks only for the basic package info; the map is built fresh, so uninstalled apps
        // drop out.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            map.put(info.packageName, info.versionCode);
        }
        localAppMap = map;
    }

    public static void updateInstalledApp(Context context) {
        // Null handler: it refreshes installedAppDetails and updatedAppDetails without a callback.
        getUpdatedApps(context, null);
    }

    public static void getMarketList(Context context, APIHandler handler) {
        request(context, url("market/list"), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                // The market list is kept by Market, not in a field here.
                Market.initMarketTable(json.getJSONArray("markets"));
            }
        }, handler);
    }

    public static void getProblemCategories(Context context, APIHandler handler) {
        request(context, url("problem/categories"), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                JSONArray array = json.getJSONArray("categories");
                ProblemCategory[] categories = new ProblemCategory[array.length()];
                // Each category is built from its JSON object; a missing "categories" key fails
                // the whole call.
                for (int i = 0; i < categories.length; i++) categories[i] = new ProblemCategory(array.getJSONObject(i));
                problemCategories = categories;
            }
        }, handler);
    }

    public static void getHomePageContent(Context context, APIHandler handler) {
        request(context, url("app/home", "user_id", userId()), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                // optInt, so a missing key gives 0 instead of failing.
                latestVersion = json.optInt("latest_version");
                JSONArray columns = json.getJSONArray("columns");
                List<MainColumn> list = new ArrayList<>();
                for (int i = 0; i < columns.length(); i++) list.add(new MainColumn(columns.getJSONObject(i)));
                Map<String, AppDetail> banners = new LinkedHashMap<>();
                // Banners are optional: if the key is absent or not an array, the map ends up
                // empty.
                for (AppDetail app : apps(json.optJSONArray("banners") == null ? new JSONArray() : json.getJSONArray("banners"))) {
                    banners.put(app.appID, app);
                }
                // Both fields are assigned only after the columns and banners have all parsed,
                // though latestVersion is already set by then.
                bannerApps = banners;
                homepageAppColumns = list;
            }
        }, handler);
    }

    public static void search(Context context, String keyword, String type, APIHandler handler) {
        request(context, url("app/search", "keyword", keyword, "app_type", type), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                // The apps are filtered through parseAndFilterApps; in-app results are not, and a
                // reply without "inapp" gives an empty array.
                appDetails = Utility.parseAndFilterApps(json.getJSONArray("apps"));
                inappDetails = json.has("inapp") ? apps(json.getJSONArray("inapp")) : new AppDetail[0];
            }
        }, handler);
    }

    /** My apps whose title holds the keyword. */
    public static AppDetail[] getMyAppDetailsByKeyword(String type, String keyword) {
        List<AppDetail> found = new ArrayList<>();
        for (AppDetail app : myAppDetails) {
            // Type must match exactly; the title match ignores case, titles that are null are
            // skipped, and an empty keyword matches every app of the type.
            if (type.equals(app.type) && app.title != null && app.title.toLowerCase().contains(keyword.toLowerCase())) {
                found.add(app);
            }
        }
        return found.toArray(new AppDetail[0]);
    }

    /** Sends the installed packages; the service answers which it knows and which have newer versions. */
    public static void getUpdatedApps(Context context, APIHandler handler) {
        // Reads the device only when the map is empty; a filled map is not refreshed here, so
        // callers use updateLocalApps to see new installs.
        if (localAppMap.isEmpty()) updateLocalApps(context);
        StringBuilder packages = new StringBuilder();
        // Builds "name:versionCode" entries joined by commas, e.g. "com.a:12,com.b:3", in HashMap
        // order.
        for (Map.Entry<String, Integer> e : localAppMap.entrySet()) {
            if (packages.length() > 0) packages.append(',');
            packages.append(e.getKey()).append(':').append(e.getValue());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("packages", packages.toString());
        // Non-null params make this a POST.
        request(context, url("app/updates"), params, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                installedAppDetails = apps(json.getJSONArray("installed"));
                updatedAppDetails = apps(json.getJSONArray("updated"));
            }
        }, handler);
    }

    /**
     * Shared by both detail calls; they write the same appDetail field, so the later reply wins.
     */
    private static final Parser APP_DETAIL = new Parser() {
        public void parse(JSONObject json) throws JSONException {
            appDetail = new AppDetail(json.getJSONObject("app"));
        }
    };

    public static void getXplayAppDetail(Context context, AppDetail app, APIHandler handler) {
        request(context, url("app/detail", "current_app_id", app.currentID), null, APP_DETAIL, handler);
    }

    public static void getAppDetailByHistoryAppID(Context context, AppDetail app, APIHandler handler) {
        request(context, url("app/detail", "history_app_id", app.historyID), null, APP_DETAIL, handler);
    }

    public static void getRelatedAppDetails(Context context, final AppDetail app, APIHandler handler) {
        request(context, url("app/related", "current_app_id", app.currentID), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                // The results are stored on the AppDetail that was passed in, not in a static
                // field, which is why the parameter is final.
                app.similarapps = apps(json.getJSONArray("similar"));
                app.developerapps = apps(json.getJSONArray("developer"));
            }
        }, handler);
    }

    public static boolean findMyAppDetail(AppDetail app) {
        return Utility.isMyApp(app);
    }

    public static void addMyFavorite(Context context, AppDetail app, TextView count, APIHandler handler) {
        changeFavorite(context, "favorite/add", app, count, handler);
    }

    public static void removeMyFavorite(Context context, AppDetail app, TextView count, APIHandler handler) {
        changeFavorite(context, "favorite/remove", app, count, handler);
    }

    /**
     * Add and remove differ only in path. The reply carries the whole favorite list and the new
     * count, and the list replaces the local one.
     */
    private static void changeFavorite(Context context, String path, final AppDetail app, final TextView count,
                                       APIHandler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId());
        params.put("current_app_id", app.currentID);
        request(context, url(path), params, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                readFavorites(json.getJSONArray("apps"));
                // Runs in the callback on the UI thread, so the view can be set; a null view skips
                // it.
                if (count != null) count.setText(Utility.translateNumberToK(json.getInt("count")));
            }
        }, handler);
    }

    /**
     * Builds the list and the ID set in locals and then swaps both, so they stay in step.
     */
    private static void readFavorites(JSONArray array) throws JSONException {
        List<AppDetail> apps = new ArrayList<>();
        Set<Integer> ids = new HashSet<>();
        for (AppDetail app : apps(array)) {
            apps.add(app);
            ids.add(app.currentID);
        }
        myAppDetails = apps;
        myAppCurrentIDs = ids;
    }

    public static void getMyFavorite(Context context, APIHandler handler) {
        request(context, url("favorite/list", "user_id", userId()), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                readFavorites(json.getJSONArray("apps"));
            }
        }, handler);
    }

    /** Signs the user in on the service, which finds or makes the user for that type and id. */
    public static void xplayLogin(final Context context, String name, String email, String image, String id,
                                  String type, APIHandler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("image", image);
        params.put("id", id);
        params.put("type", type);
        request(context, url("user/login"), params, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                // Fills the existing userInfo object from the reply's "user".
                userInfo.login(context, json.getJSONObject("user"));
            }
        }, handler);
    }

    /** Opens the app's play stream in its own screen. */
    public static void showArowser(Context context, AppDetail app) {
        // Opens the play screen by the app's currentID.
        Preplay.showPreplay(context, app.currentID);
    }

    public static void postProblem(Context context, int subcategoryId, String appName, int currentId, String email,
                                   String content, File image, APIHandler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId());
        params.put("subcategory_id", subcategoryId);
        params.put("app_name", appName);
        params.put("current_app_id", currentId);
        params.put("contact_email", email);
        params.put("content", content);
        // The image is added only when present, so the post becomes multipart only when there is a
        // photo.
        if (image != null) params.put("image", image);
        request(context, url("problem/post"), params, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                // The new report is kept in problemRecord.
                problemRecord = new ProblemRecord(json.getJSONObject("record"));
            }
        }, handler);
    }

    public static void getProblemRecords(Context context, APIHandler handler) {
        request(context, url("problem/records", "user_id", userId()), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                JSONArray array = json.getJSONArray("records");
                ProblemRecord[] records = new ProblemRecord[array.length()];
                // Replaces the whole list, which RecordFragment indexes by row position.
                for (int i = 0; i < records.length; i++) records[i] = new ProblemRecord(array.getJSONObject(i));
                problemRecords = records;
            }
        }, handler);
    }

    public static void getProblemMessages(Context context, int recordId, APIHandler handler) {
        // Messages are fetched per report, and the list replaces the last report's messages.
        request(context, url("problem/messages", "user_id", userId(), "record_id", recordId), null, new Parser() {
            public void parse(JSONObject json) throws JSONException {
                JSONArray array = json.getJSONArray("messages");
                ProblemMessage[] messages = new ProblemMessage[array.length()];
                for (int i = 0; i < messages.length; i++) messages[i] = new ProblemMessage(array.getJSONObject(i));
                problemMessages = messages;
            }
        }, handler);
    }

    public static void updateProblem(Context context, String content, int recordId, APIHandler handler) {
        reply(context, recordId, "content", content, handler);
    }

    public static void postPhoto(Context context, File photo, int recordId, APIHandler handler) {
        reply(context, recordId, "image", photo, handler);
    }

    /** Adds a text or a photo to a report's thread. */
    private static void reply(Context context, int recordId, String field, Object value, APIHandler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId());
        params.put("record_id", recordId);
        params.put(field, value);
        request(context, url("problem/reply"), params, new Parser() {
            // The body is ignored; success rests only on the status check in request().
            public void parse(JSONObject json) {
            }
        }, handler);
    }
}
