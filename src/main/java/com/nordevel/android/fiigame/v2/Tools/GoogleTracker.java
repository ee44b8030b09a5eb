/*
 * Static wrapper around one Google Analytics tracker for screen views and events. initTracker has
 * to run first, because every save method uses the static tracker. The string constants are the
 * labels sent as event categories, actions and screen names. translateTag turns fragment tags from
 * NordevelFragmentTags into those labels before an event's category is sent.
 */
package com.nordevel.android.fiigame.v2.Tools;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import trikita.log.Log;

public class GoogleTracker {
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    /**
     * Null until initTracker runs; every save method dereferences it.
     */
    public static Tracker tracker;

    //Group
    public static final String FACEBOOK = "Facebook";
    /**
     * These group labels are sent as event categories through saveEvent.
     */
    public static final String GOOGLE = "Google";
    public static final String APP = "App";
    public static final String AROWSER = "Arowser";
    public static final String DRAWER = "側邊欄";
    public static final String NETWORK_PROBLEM = "網路問題";
    //Action
    public static final String LOGIN = "登入";
    public static final String FAIL = "登入失敗";
    public static final String LOGOUT = "登出";
    public static final String OPEN_DRAWER = "開啟側邊欄";
    public static final String CLOSE_DRAWER = "關閉側邊欄";
    public static final String CLOSE_AROWSER = "關閉arowser";
    public static final String QUERY_SEARCH = "搜尋請求";
    public static final String CLICK = "點擊";
    public static final String SCROLL = "滑動";
    public static final String GET_HOME = "載入首頁";
    public static final String GET_TOP = "載入精選項目";
    public static final String GET_FAVORITE = "載入我的App";
    public static final String GET_APP_DETAIL = "載入App內容";
    public static final String GET_DEVELOPER_APP = "載入開發者其他APP";
    public static final String GET_SIMILAR_APP = "載入相關App";
    public static final String GET_BLOG_DETAIL = "載入文章";
    public static final String GET_OTHER_VERSION = "載入多版本";
    public static final String BLOG = "文章";
    public static final String DOWNLOAD = "下載";
    public static final String REMOVE = "移除";
    public static final String PLAY = "試玩";
    public static final String SEARCH = "搜尋";
    public static final String ADD = "加入";
    public static final String REFRESH = "重新整理";
    public static final String SHARE = "分享";
    public static final String MORE = "更多";
    public static final String ZOOM_IN = "放大";
    public static final String ZOOM_OUT = "縮小";
    public static final String SCREENSHOT = "截圖";
    /**
     * HOME, APPDETAIL, APPLIST, INAPPMORE, MYAPP, INAPPSCREENSHOT and SEARCH are the labels
     * translateTag returns for fragment tags.
     */
    public static final String HOME = "首頁";
    public static final String TOP = "精選項目";
    public static final String APPDETAIL = "APP資訊";
    public static final String APPLIST = "APP列表";
    public static final String INAPPSCREENSHOT = "InApp截圖";
    public static final String INAPPMORE = "InApp更多";
    public static final String MYAPP = "我的APP";
    public static final String DEVELOPER_APP = "開發者App";
    public static final String SIMILARAPP = "相關APP";
    public static final String OTHER_VERSION = "多版本";
    public static final String SHOW_LOGIN_MENU = "顯示登入視窗";
    public static final String BACK_KEY = "返回鍵";
    public static final String TO_HOME = "到首頁";
    public static final String TOOLBAR_BACK = "回上一層";
    public static final String TO_MYAPP = "到我的APP";
    public static final String TO_APP_DETAIL = "進入APP資訊";
    public static final String TO_SCREENSHOT = "進入截圖";
    public static final String TO_SEARCH = "開始搜尋";
    public static final String TO_INAPPSCREENSHOT = "進入InApp截圖";
    public static final String TO_INAPPMORE = "進入InApp更多";
    public static final String SHOW_MORE = "顯示更多";
    public static final String SHOW_LESS = "隱藏內容";
    public static final String BACK = "回上一頁";

    /**
     * Must run before any save call. enableExceptionReporting also sends uncaught exceptions as
     * hits.
     */
    public static void initTracker(Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(PROPERTY_ID);
        tracker.enableExceptionReporting(true);
    }

    /**
     * Joins tag and title with " - ", so SEARCH with keyword cats becomes the SEARCH label
     * followed by " - cats".
     */
    public static void saveScreen(String tag, String title) {
        saveScreen(tag + " - " + title);
    }

    /**
     * Sets the screen name on the shared tracker, so later hits carry it too, then sends a
     * screen-view hit.
     */
    public static void saveScreen(String tag) {
        tracker.setScreenName(tag);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Maps fragment tag strings to display labels; unknown strings, including the label constants
     * themselves, pass through unchanged. A null tag throws NullPointerException, because a switch
     * on a String dereferences it.
     */
    public static String translateTag(String tag) {
        switch (tag) {
            case NordevelFragmentTags.AppDetail:
                return APPDETAIL;
            case NordevelFragmentTags.AppList:
                return APPLIST;
            case NordevelFragmentTags.Home:
                return HOME;
            case NordevelFragmentTags.InappMore:
                return INAPPMORE;
            case NordevelFragmentTags.MyApp:
                return MYAPP;
            case NordevelFragmentTags.InappScreenShot:
                return INAPPSCREENSHOT;
            case NordevelFragmentTags.Search:
                return SEARCH;
            default:
                return tag;
        }
    }

    /**
     * Sends the event with no label.
     */
    public static void saveEvent(String group, String action) {
        saveEvent(group, action, null);
    }

    /**
     * The group goes through translateTag, so a fragment tag such as NordevelFragmentTags.Home is
     * reported under HOME. The debug log shows the label only when one is given.
     */
    public static void saveEvent(String group, String action, String label) {
        Log.d("Google Tracker", "group:" + translateTag(group) + ", " + "action:" + action + (label != null ? ", label:" + label : ""));
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(translateTag(group))
                .setAction(action)
                .setLabel(label);
        tracker.send(eventBuilder.build());
    }

    /**
     * Groups all network failures under NETWORK_PROBLEM, with the failed request as the action,
     * such as QUERY_SEARCH from SearchFragment.
     */
    public static void saveNetworkProblemEvent(String event){
        saveEvent(NETWORK_PROBLEM, event);
    }
}
