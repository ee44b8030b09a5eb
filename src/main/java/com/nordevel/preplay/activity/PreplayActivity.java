/*
 * Shows either a login web page or the preplay view, chosen once in onCreate from the isLogin
 * extra. In login mode a WebView loads LOGIN_URL, and after each page load it requests that URL
 * again as JSON with the page's cookies, closing the activity once JSON comes back. Otherwise the
 * layout's PreplayView is started with the currentId extra, sometimes wrapped in a translucent
 * inset frame for ads, and it is stopped in onDestroy.
 */
package com.nordevel.preplay.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nordevel.preplay.R;
import com.nordevel.preplay.view.PreplayView;

import org.json.JSONObject;

public class PreplayActivity extends Activity
{
    private static final String tag = "PreplayActivity";
    public static final String LOGIN_URL = "https://login.service.example/service/login/iframe/?cs=1&language=zh-tw";

    private PreplayView preplayView;
    private WebView loginView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.preplay_activity);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; isLogin defaults to false, which selects the
        // preplay branch.
        boolean isLogin = extras.getBoolean("isLogin", false);
        if (isLogin) {
            loginView = new WebView(this);
            loginView.setWebViewClient(new WebViewClient()
            {
                // Runs after every page load in the WebView, so each navigation sends a new JSON
                // request to LOGIN_URL carrying the cookies stored for the page that just loaded.
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    AQuery aq = new AQuery(PreplayActivity.this);
                    AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String callbackUrl, JSONObject json, AjaxStatus status) {
                            try {
                                // If the request returns no JSON, json is null and toString
                                // throws, so the catch logs and the activity stays on the login
                                // page.
                                Log.d("callback", json.toString());
                                PreplayActivity.this.finish();
                            } catch (Exception e) {
                                Log.d("callback", "not login");
                                e.printStackTrace();
                            }

                        }
                    };

                    cb.url(LOGIN_URL).type(JSONObject.class).header("cookie", getCookie(url));
                    aq.ajax(cb);
                }
            });
            loginView.loadUrl(LOGIN_URL);
            setContentView(loginView);
        } else {
            int currentId = extras.getInt("currentId");
            boolean isAd = extras.getBoolean("isAd", false);
            preplayView = (PreplayView) findViewById(R.id.preplay_view);
            if (isAd) {
                RelativeLayout relativeLayout = new RelativeLayout(this);
                relativeLayout.setBackgroundColor(0x70000000); // translucent black
                int margin = dpToPixel(40);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(margin, margin, margin, margin);
                ((ViewGroup) preplayView.getParent()).removeView(preplayView);
                // The view was detached from its inflated parent just above, because a view can
                // have only one parent and addView would otherwise throw.
                relativeLayout.addView(preplayView, layoutParams);
                setContentView(relativeLayout);
            }
            Log.d(tag, "currentId = " + currentId);
            preplayView.start(currentId);
        }
    }

    private int dpToPixel(int dp)
    {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Scales by density against the 160 dpi baseline and truncates, e.g. 40 dp at 240 dpi
        // gives 40 * 1.5 = 60 px.
        int px = (int) (dp * (metrics.densityDpi / 160f));
        return px;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d(tag, "onKeyDown");
        if (loginView != null) {
            int action = event.getAction();
            if(action == KeyEvent.ACTION_DOWN) {
                switch(keyCode){
                    case KeyEvent.KEYCODE_BACK:
                        Log.d("onKeyDown", "back");
                        // Back navigates the WebView and consumes the key only while the login
                        // page has history; otherwise it falls through to the default Activity
                        // handling.
                        if (loginView.canGoBack()) {
                            loginView.goBack();
                            return true;
                        }
                        break;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Returns the cookie header string for the URL, or null when none is stored.
        String cookieStr = cookieManager.getCookie(url);
        if (cookieStr != null) {
            Log.d("getCookie", "cookies found");
        }
        return cookieStr;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // preplayView stays null in login mode, hence the check.
        if (preplayView != null)
            preplayView.stop();
    }
}
