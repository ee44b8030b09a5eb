/*
 * Shows one app's detail page and an embedded player for it. onCreateView fills the header from
 * the AppDetail given to newInstance, builds the star row and wires the buttons. In NORMAL mode it
 * then fetches the full details, and only that fetch's success callback fetches the related apps.
 * Tapping Play runs a network check and a countdown prompt, then starts the PreplayView and
 * switches to full screen. The isFullScreen flag is read by the layout, orientation, touch, resume
 * and back handlers, and it decides which of three precomputed sizes the player container takes.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nordevel.android.fiigame.v2.Activity.MainActivity;
import com.nordevel.android.fiigame.v2.Activity.ProblemActivity;
import com.nordevel.android.fiigame.v2.Adapter.MainColumnAdapter;
import com.nordevel.android.fiigame.v2.Adapter.ScreenShotAdapter;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.DataStructure.Market;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.APIHandler;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;
import com.nordevel.android.fiigame.v2.View.CountdownPromptDialog;
import com.nordevel.preplay.view.PreplayView;
import com.nordevel.preplay.view.PreplayViewListener;

import java.util.Arrays;

import trikita.log.Log;

/**
 * Acts as the player's listener, so connect, disconnect, rotation and toolbar click events from
 * PreplayView arrive here. It also listens to its own root view's layout changes so it can resize
 * the player container while in full screen.
 */
public class AppDetailFragment extends NordevelFragment implements PreplayViewListener, View.OnLayoutChangeListener {
    private static final String TAG = AppDetailFragment.class.getSimpleName();

    private ScrollView scrollview;
    /**
     * Set directly by newInstance. After the system re-creates the fragment it is null until
     * onCreateView restores it from the arguments. getAppDetail later replaces it with a new
     * AppDetail built from API.appDetail.
     */
    private AppDetail appDetail;

    private TextView descriptionTextView;
    private TextView expandButton;
    private LinearLayout detailLayout;

    private LinearLayout preplayLayout;
    /**
     * The three container sizes are computed once in initPreplayView from the screen size. The
     * container switches among them as full screen and orientation change.
     */
    private LinearLayout.LayoutParams preplayPortraitParams;
    private LinearLayout.LayoutParams preplayLandscapeParams;
    private LinearLayout.LayoutParams preplayFullScreenParams;

    private Button downloadButton;
    private Button playButton;

    private LinearLayout starLayout;

    private RecyclerView screenshot_recycler_view;

    private PreplayView preplayView;

    /**
     * Becomes true once the Play prompt has started the player. onResume unpauses the player only
     * when this is set.
     */
    private boolean hasBeenStarted;
    private boolean isFullScreen;

    private FrameLayout developerLayout;
    private FrameLayout similarLayout;
    /**
     * The description toggle state; scrollY holds the scroll position captured when expanding so
     * that collapsing can return to it.
     */
    private boolean expanded = false;
    private int scrollY;

    /**
     * The last root size applied to the player container in full screen. Both are reset to 0
     * outside full screen, so the first layout pass after entering full screen always applies the
     * size.
     */
    private int lastWidth;
    private int lastHeight;

    /**
     * The last rotation in degrees reported by the player, and 0 until a report arrives.
     * disabledArowserFullscreen treats 0 as portrait and any other value as landscape.
     */
    private float angle = 0f;

    private ArowserMode arowserMode;
    private LocalAppState localAppState;

    /**
     * 生成Fragment實體
     * @param appDetail 傳入的APP資訊物件
     * @return AppDetailFragment 生成的Fragment實體
     */
    public static AppDetailFragment newInstance(AppDetail appDetail, ArowserMode arowserMode){
        AppDetailFragment appDetailFragment = new AppDetailFragment();
        appDetailFragment.appDetail = appDetail;
        appDetailFragment.arowserMode = arowserMode;
        appDetailFragment.hasBeenStarted = false;
        // Kept in the arguments too, so a fragment re-created by the system shows the app again.
        Bundle arguments = new Bundle();
        arguments.putSerializable("appDetail", appDetail);
        arguments.putSerializable("arowserMode", arowserMode);
        appDetailFragment.setArguments(arguments);
        Log.d(AppDetailFragment.class.getSimpleName(), appDetail.title);
        return appDetailFragment;
    }

    /**
     * Opens the page in NORMAL mode, which fetches the full details and related apps and does not
     * enter full screen on its own.
     */
    public static AppDetailFragment newInstance(AppDetail appDetail){
        return newInstance(appDetail, ArowserMode.NORMAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.app_detail_layout, container, false);
        // newInstance is the only place that sets these fields. A fragment rebuilt by the system
        // arrives here with them null and reads them back from the arguments bundle.
        if (appDetail == null) {
            appDetail = (AppDetail) getArguments().getSerializable("appDetail");
            arowserMode = (ArowserMode) getArguments().getSerializable("arowserMode");
        }
        scrollview = (ScrollView) view.findViewById(R.id.detail_scrollview);

        // Lets onLayoutChange resize the player container to the root view whenever the root is
        // laid out while in full screen.
        view.addOnLayoutChangeListener(this);

        //APP資訊初始化
        AQuery aq = new AQuery(view);
        // The original title goes on a second line only when it differs from the title; otherwise
        // the title is shown alone.
        aq.id(R.id.detail_title).text(appDetail.title + (appDetail.title.equals(appDetail.originalTitle) ? "" : "\n" + appDetail.originalTitle));
        aq.id(R.id.detail_icon).image(appDetail.appIcon);
        aq.id(R.id.detail_developer).text(appDetail.developer);
        aq.id(R.id.detail_price).text(appDetail.price);
        aq.id(R.id.detail_arowser_count).text(appDetail.arowserCount + "");
        aq.id(R.id.detail_version).text(appDetail.version);

        AQuery marketView = aq.id(R.id.detail_market);
        // Market IDs 1 and 10000 use bundled drawables. Any other ID loads its icon from
        // Market.icons, rounded with a radius of 100 dp converted to pixels.
        switch(appDetail.marketID){
            case 1:
                marketView.image(R.drawable.market_google);
                break;
            case 10000:
                marketView.image(R.drawable.market_nordevel);
                break;
            default:
                ImageOptions imageOptions = new ImageOptions();
                imageOptions.round = (int)Utility.dpToPixel(getActivity(), 100);
                marketView.image(Market.icons.get(appDetail.marketID), imageOptions);
                break;
        }
        Log.d("Nordevel market download", "market id " + appDetail.marketID);

        Context context = getActivity();
        String buttonText = getString(R.string.download);
        // The label is download when the package is absent from the local app map. It is open when
        // the installed version code is at least the server's, and update otherwise. For example,
        // local 12 against server 15 gives update, while 15 against 15 gives open.
        if(API.localAppMap.containsKey(appDetail.packageName)){
            int localVersion = API.localAppMap.get(appDetail.packageName);
            Log.d("compare version", "local: "+localVersion+", server: "+appDetail.versionCode);
            buttonText = (localVersion >= appDetail.versionCode)?getString(R.string.open):getString(R.string.update_apk);
        }
        aq.id(R.id.detail_download).text(buttonText).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.download(getActivity(), appDetail, v);
            }
        });
        downloadButton = (Button)view.findViewById(R.id.detail_download);
        playButton = (Button)view.findViewById(R.id.detail_play);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing starts unless checkNetworkType runs the callback, so with no active
                // network, Play does nothing visible.
                checkNetworkType(new Runnable() {
                    @Override
                    public void run() {
                        // Only confirming the dialog starts playback. The player gets the user ID
                        // as its token when a user is logged in, then starts with the app's
                        // current ID, and the page goes full screen. Play stays disabled until
                        // onDisconnected enables it again.
                        new CountdownPromptDialog(context, 3, R.string.warning_2, R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View dialogView) {
                                if(API.userInfo != null){
                                    preplayView.setToken("" + API.userInfo.userId);
                                }
                                preplayView.start(appDetail.currentID);
                                hasBeenStarted = true;
                                preplayLayout.setVisibility(View.VISIBLE);
                                enableArowserFullscreen();
                                v.setEnabled(false);
                            }
                        }).show();
                    }
                });
            }
        });
        final ImageView imageView = (ImageView)view.findViewById(R.id.detail_add_icon);
        final ProgressBar loading = (ProgressBar)view.findViewById(R.id.detail_add_icon_loading);
        aq.id(R.id.detail_add).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.add(getActivity(), v, appDetail, null, imageView, loading, "APP資訊");
            }
        });
        RelativeLayout addLayout = (RelativeLayout) view.findViewById(R.id.detail_add);
        // The add control starts selected when API.findMyAppDetail reports this app.
        addLayout.setSelected(API.findMyAppDetail(appDetail));

        aq.id(R.id.detail_share).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.share(getActivity(), appDetail);
            }
        });

        aq.id(R.id.detail_report).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProblemActivity.class);
                intent.putExtra("report", true);
                intent.putExtra("appName", appDetail.title);
                intent.putExtra("currentId", appDetail.currentID);
                startActivity(intent);
            }
        });

        aq.id(R.id.detail_expand).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding stores the current scroll position, and collapsing scrolls back to it
                // before the description shrinks to 80 dp. The reader therefore lands where they
                // pressed expand instead of deep in the now-shorter page.
                if(!expanded){
                    scrollY = scrollview.getScrollY();
                    Log.d("ScrollView", "get scrollview y" + scrollview.getScrollY());
                }else{
                    scrollview.setScrollY(scrollY);
                    Log.d("ScrollView", "set scrollview y" + scrollview.getScrollY());
                }
                // The event label is chosen from the state before the toggle, so expanding records
                // show more.
                GoogleTracker.saveEvent("APP資訊", expanded ? "隱藏內容" : "顯示更多", appDetail.title);
                expanded = !expanded;
                expandButton.setText(expanded ? R.string.show_less : R.string.show_more);
                LinearLayout.LayoutParams descriptionLayoutParm = (LinearLayout.LayoutParams) descriptionTextView.getLayoutParams();
                // Collapsed height is a fixed 80 dp converted to pixels; expanded uses
                // WRAP_CONTENT to show the whole text.
                descriptionLayoutParm.height = expanded ? LinearLayout.LayoutParams.WRAP_CONTENT : (int)Utility.dpToPixel(getActivity(), 80);
                descriptionTextView.setLayoutParams(descriptionLayoutParm);
            }
        });

        preplayLayout = (LinearLayout)view.findViewById(R.id.preplay_container);
        detailLayout = (LinearLayout)view.findViewById(R.id.detail_container);

        //星星顯示
        starLayout = (LinearLayout)view.findViewById(R.id.detail_star_layout);

        //截圖顯示
        screenshot_recycler_view = (RecyclerView) view.findViewById(R.id.app_detail_recyclerview);
        screenshot_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        //描述顯示
        descriptionTextView = (TextView) view.findViewById(R.id.detail_description);
        // Returning true for ACTION_MOVE consumes drags, so the TextView itself never handles
        // them. Down and up events still reach it, which keeps the links set by getAppDetail
        // clickable.
        descriptionTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        expandButton = (TextView) view.findViewById(R.id.detail_expand);

        //最下方產品顯示區域
        similarLayout = (FrameLayout)view.findViewById(R.id.detail_similar_layout);
        developerLayout = (FrameLayout)view.findViewById(R.id.detail_developer_layout);

        //星星顯示
        double appRank = appDetail.apprank;
        for(int index = 0; index < 5; index++){
            // Star index runs 0..4: full when rank - index > 0.5, half when it is above 0, empty
            // otherwise. With a rank of 4.3 this gives four full stars (4.3, 3.3, 2.3, 1.3) and one
            // half star (0.3).
            int resId = appRank - index > 0.5 ? R.drawable.result_star_full : (appRank - index > 0.0 ? R.drawable.result_star_half : R.drawable.result_star);
            ImageView starImageView = new ImageView(getActivity());
            starImageView.setImageResource(resId);
            starLayout.addView(starImageView);
        }

        // Apps with an arowsable value of 0 or less hide both the player container and the Play
        // button, so the player can't be started from the page.
        if(appDetail.arowsable <= 0){
            preplayLayout.setVisibility(View.GONE);
            aq.id(R.id.detail_play).visibility(View.GONE);
        }

        //取得顯示APP詳細資訊
        if(arowserMode == ArowserMode.NORMAL) {
            getAppDetail();
        }

        // The click listeners above use preplayView only when clicked, by which time it is set.
        // initPreplayView needs preplayLayout, which was found earlier.
        preplayView = (PreplayView)view.findViewById(R.id.preplay_view);
        initPreplayView();

        return view;
    }

    private void checkVersion(){

    }

    /**
     * On Wi-Fi it runs the callback on the UI thread. On a mobile network it passes the callback
     * to Utility.showNetworkFlowAlert, unless the network_alert preference (default true) is
     * false, in which case it runs the callback directly. Other network types, and having no
     * network, only log and never run the callback.
     */
    private void checkNetworkType(final Runnable callback) {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d("checkNetworkType", "wifi");
                getActivity().runOnUiThread(callback);
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                Log.d("checkNetworkType", "mobile");
                SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean showNetworkAlert =  preferences.getBoolean("network_alert", true);
                if(showNetworkAlert){
                    Utility.showNetworkFlowAlert(getContext(), callback);
                }else{
                    getActivity().runOnUiThread(callback);
                }
            }
        } else {
            Log.d("checkNetworkType", "no network");
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.d(TAG, "onLayoutChange view w=" + v.getWidth() + ", h=" + v.getHeight());
        if(isFullScreen){
            int width = v.getWidth();
            int height = v.getHeight();
            if(lastWidth != width || lastHeight != height) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                preplayLayout.setLayoutParams(layoutParams);
                lastWidth = width;
                lastHeight = height;
            }
        } else {
            lastWidth = 0;
            lastHeight = 0;
        }
    }

    @Override
    public void onConnected(PreplayView preplayView) {
        Log.d(TAG, "onConnected");
        if(appDetail.facebookLive) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.facebook_live_title)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startFacebookLive();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel re-applies the HIDE flags in full screen so the
                                    // system bars are hidden again after the dialog.
                                    if (isFullScreen) {
                                        setStatusBarVisibility(StatusBarVisibility.HIDE);
                                    }
                                }
                            })
                            .create();
                    // Touches outside the dialog do not close it, so the user answers with one of
                    // its two buttons.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            });
        }
    }

    @Override
    public void onDisconnected(PreplayView preplayView) {
        Log.d(TAG, "onDisconnected");
        // Re-enables Play, which the start prompt disabled, so the user can start the player again
        // after it disconnects.
        playButton.setEnabled(true);
    }

    @Override
    public void onError(PreplayView preplayView, PreplayView.PreplayError preplayError) {
    }

    @Override
    public void onDelay(PreplayView preplayView, long delay) {
    }

    @Override
    public void onOrientationChange(final float angle) {
        Log.e(TAG, "onOrientationChange angle="+angle);
        AppDetailFragment.this.angle = angle;

        // The changes are posted to the UI thread because they touch views and the activity.
        // enableArowserFullscreen also calls this method directly to apply the stored angle.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isFullScreen) {
                    if(angle == 90f) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if(angle == 270f) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else {
                    if(angle == 90f || angle == 270f) {
                        preplayLayout.setLayoutParams(preplayLandscapeParams);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(PreplayView.PreplayClick click) {
        if(click == PreplayView.PreplayClick.download) {
            Utility.download(getActivity(), appDetail, downloadButton);
        } else if(click == PreplayView.PreplayClick.problem) {
            Intent intent = new Intent(getActivity(), ProblemActivity.class);
            intent.putExtra("report", true);
            intent.putExtra("appName", appDetail.title);
            intent.putExtra("currentId", appDetail.currentID);
            startActivity(intent);
        } else if(click == PreplayView.PreplayClick.share) {
            Utility.share(getActivity(), appDetail);
        }
    }

    /**
     * 初始化preplayView
     */
    private void initPreplayView(){
        // The portrait size is 3/5 of the screen width wide and the full width tall, and landscape
        // is the reverse. For example, a 1080 px wide screen gives 648x1080 and 1080x648. The
        // full-screen size uses the whole screen width and height.
        int screenWidth = Utility.getScreenWidth(getActivity());
        int screenHeight = Utility.getScreenHeight(getActivity());

        Log.d("init preplay", "orientation:"+appDetail.arowserOrientation);

        preplayPortraitParams = new LinearLayout.LayoutParams(screenWidth * 3 / 5, screenWidth);
        preplayLandscapeParams = new LinearLayout.LayoutParams(screenWidth, screenWidth * 3 / 5);
        preplayFullScreenParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);


        preplayLayout.setLayoutParams(preplayPortraitParams);

        preplayView.setListener(this);
        // The player starts without touch input or a control bar; enableArowserFullscreen turns
        // both on and disabledArowserFullscreen turns them off again.
        preplayView.setAutoRotate(false);
        preplayView.setTouchable(false);
        isFullScreen = false;

        preplayView.setControlBar(false);
        // While not full screen, a touch on the player is consumed to enter full screen instead of
        // reaching the game. In full screen the listener returns false, so touches go to the
        // player.
        preplayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!isFullScreen) {
                    return enableArowserFullscreen();
                }
                return false;
            }
        });
    }

    /**
     * Fragment Lifecycle
     * 暫停 / 開始遊玩
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("onPause@app detail", "stop arowser");
        // The player is paused on every pause so it does not run while the page is hidden.
        // onResume unpauses it only if Play had started it.
        preplayView.setPaused(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume@app detail", "start arowser: cuId->" + appDetail.currentID);
        // Installed app information is refreshed on every resume, for example after returning from
        // installing this app.
        API.updateLocalApps(getActivity());
        API.updateInstalledApp(getContext());

        if(hasBeenStarted){
            preplayView.setPaused(false);
            Toast.makeText(getActivity(), R.string.loading, Toast.LENGTH_SHORT).show();
            // In full screen the HIDE flags are applied again, so the system bars stay hidden
            // after the page returns.
            if(isFullScreen) {
                setStatusBarVisibility(StatusBarVisibility.HIDE);
            }
        }

        // ONLY_AROWSER pages enter full screen on each resume. enableArowserFullscreen does
        // nothing when the page is already full screen.
        if(arowserMode == ArowserMode.ONLY_AROWSER){
            enableArowserFullscreen();
        }
    }

    @Override
    public boolean onBackPressed() {
        Log.d("onBackPressed@appDetail", "isFullscreen:"+isFullScreen);

        if(isFullScreen){
            disabledArowserFullscreen();

            if(arowserMode == ArowserMode.NORMAL) {
                return true;
            }
        }

        preplayView.stop();
        return false;
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy", "cleanCache");
        super.onDestroy();
        // Once the image cache passes 10,000,000 bytes it is trimmed in the background to half
        // that, 5,000,000 bytes. Orientation is then locked back to portrait, since full screen
        // may have requested landscape.
        long cacheMax = 10 * 1000000;
        long cacheTrimTarget = cacheMax / 2;
        AQUtility.cleanCacheAsync(getActivity(), cacheMax, cacheTrimTarget);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public String getTitle() {
        return appDetail.title;
    }

    @Override
    public void trackScreen() {
        GoogleTracker.saveScreen("App", appDetail.title);
    }

    private void setStatusBarVisibility(StatusBarVisibility statusBarVisibility){
        // Replaces all of the decor view's system UI flags with the enum's value rather than
        // adding to them.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(statusBarVisibility.value);
    }

    /**
     * Returns true only when it actually switched, which lets the player's touch listener consume
     * the touch that enters full screen. It hides the details and toolbar, applies the HIDE flags,
     * enables the control bar and touch, and takes the full-screen size. Re-running
     * onOrientationChange with the stored angle then requests landscape if the player last
     * reported 90 or 270.
     */
    private boolean enableArowserFullscreen(){
        if(!isFullScreen){
            isFullScreen = true;
            detailLayout.setVisibility(View.GONE);
            ((MainActivity)getActivity()).setToolbarVisibility(View.GONE);
            setStatusBarVisibility(StatusBarVisibility.HIDE);
            preplayView.setControlBar(true);
            preplayView.setTouchable(true);
            preplayLayout.setLayoutParams(preplayFullScreenParams);
            onOrientationChange(angle);
            return true;
        }

        return false;
    }
    /**
     * Reverses enableArowserFullscreen and returns true only when it switched. The container goes
     * back to the portrait size only when the stored angle is 0; any other angle keeps the
     * landscape size. The portrait orientation request is posted to the UI thread.
     */
    private boolean disabledArowserFullscreen(){
        if(isFullScreen){
            isFullScreen = false;
            detailLayout.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).setToolbarVisibility(View.VISIBLE);
            setStatusBarVisibility(StatusBarVisibility.VISIBLE);
            preplayView.setControlBar(false);
            preplayView.setTouchable(false);

            preplayLayout.setLayoutParams(angle == 0 ? preplayPortraitParams : preplayLandscapeParams);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });

            return true;
        }

        return false;
    }

    /**
     * 取得APP詳細資訊
     */
    private void getAppDetail(){
        ((MainActivity)getActivity()).showLoading(true);
        // Success hides the loader and replaces appDetail with the fetched data, so later reads
        // such as the related lists use it. The description is rendered from HTML with clickable
        // links, and the screenshot adapter is attached. getRelatedApps is chained from here, so
        // it always runs after the details arrive. Failure hides the loader and reports a network
        // problem.
        API.getXplayAppDetail(getActivity(), appDetail, new APIHandler() {
            @Override
            public void callback() {
            ((MainActivity)getActivity()).showLoading(false);
            appDetail = new AppDetail(API.appDetail);
            descriptionTextView.setText(Html.fromHtml(appDetail.description));
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            screenshot_recycler_view.setAdapter(new ScreenShotAdapter(getActivity(), appDetail));
            getRelatedApps();
            }

            @Override
            public void onFailed() {
                GoogleTracker.saveNetworkProblemEvent("載入App內容");
                ((MainActivity)getActivity()).showLoading(false);
                Utility.showNetworkProblem(getActivity());
            }
        });
    }
    /**
     * 取得相關產品
     */
    private void getRelatedApps(){
        // Each column is inflated from app_column only when its list is non-empty, with the
        // description hidden and a 3-column grid. Its more link opens AppListFragment with the
        // whole list in main_framelayout. The loader is hidden again on success and on failure.
        API.getRelatedAppDetails(getActivity(), appDetail, new APIHandler() {
            @Override
            public void callback() {
                ((MainActivity)getActivity()).showLoading(false);

                //顯示類似產品
                if(appDetail.similarapps.length > 0) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.app_column, similarLayout, false);
                    AQuery aq = new AQuery(view);
                    aq.id(R.id.app_column_more).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoogleTracker.saveEvent("APP資訊", "載入相關App", appDetail.title);
                            Utility.gotoNewFragment(getActivity(), R.id.main_framelayout, AppListFragment.newInstance(getString(R.string.similar_apps), appDetail.similarapps), "appList");
                        }
                    });
                    aq.id(R.id.app_column_title).text(R.string.similar_apps);
                    aq.id(R.id.app_column_description).visibility(View.GONE);
                    RecyclerView similarAppsRecyclerview = (RecyclerView) view.findViewById(R.id.app_column_recyclerview);
                    similarAppsRecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    similarAppsRecyclerview.setAdapter(new MainColumnAdapter(getActivity(), getString(R.string.similar_apps), appDetail.similarapps, 3));
                    similarLayout.addView(view);
                }
                //顯示開發者其他產品
                if(appDetail.developerapps.length > 0) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.app_column, developerLayout, false);
                    AQuery aq = new AQuery(view);
                    aq.id(R.id.app_column_more).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoogleTracker.saveEvent("APP資訊", "載入開發者其他APP", appDetail.title);
                            Utility.gotoNewFragment(getActivity(), R.id.main_framelayout, AppListFragment.newInstance(getString(R.string.developer_apps), appDetail.developerapps), "appList");
                        }
                    });
                    aq.id(R.id.app_column_title).text(R.string.developer_apps);
                    aq.id(R.id.app_column_description).visibility(View.GONE);
                    RecyclerView developerAppsRecyclerview = (RecyclerView) view.findViewById(R.id.app_column_recyclerview);
                    developerAppsRecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    developerAppsRecyclerview.setAdapter(new MainColumnAdapter(getActivity(), getString(R.string.developer_apps), appDetail.developerapps, 3));
                    developerLayout.addView(view);
                }
            }

            @Override
            public void onFailed() {
                GoogleTracker.saveNetworkProblemEvent("載入相關App");
                ((MainActivity)getActivity()).showLoading(false);
                Utility.showNetworkProblem(getActivity());
            }
        });
    }

    private void startFacebookLive() {
        // The login callback is registered on MainActivity's callback manager before login is
        // requested with publish_actions, so the login result routed through that manager reaches
        // it. On success it POSTs to /me/live_videos with the current access token and gives the
        // returned stream_url to the player, marked live. Cancel and error only log.
        LoginManager.getInstance().registerCallback(((MainActivity) getActivity()).callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "onSuccess");
                        new GraphRequest(
                                AccessToken.getCurrentAccessToken(),
                                "/me/live_videos",
                                null,
                                HttpMethod.POST,
                                new GraphRequest.Callback() {
                                    public void onCompleted(GraphResponse response) {
                                        // the response and the stream url carry the stream key, so they are not logged
                                        Log.d("onCompleted", String.valueOf(response.getError()));
                                        // A failed request has no JSON and no stream.
                                        if (response.getError() != null) {
                                            onError(response.getError());
                                            return;
                                        }
                                        String streamUrl = response.getJSONObject().optString("stream_url");
                                        Log.d("orientation", "stream url received");
                                        preplayView.setFacebookLive(streamUrl, true);
                                    }
                                }
                        ).executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "onError");
                    }
                });
        LoginManager.getInstance().logInWithPublishPermissions(getActivity(), Arrays.asList("publish_actions"));
    }

    private enum LocalAppState{
        NOT_INSTALL, UPDATE, INSTALLED
    }
    /**
     * HIDE hides the status bar and lays content out behind it. LAYOUT_STABLE keeps insets from
     * changing the layout, and IMMERSIVE_STICKY lets a swipe show the bars only briefly. VISIBLE
     * clears all these flags.
     */
    public enum StatusBarVisibility{
        VISIBLE(View.SYSTEM_UI_FLAG_VISIBLE), HIDE(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        /**
         * Read by setStatusBarVisibility as the full set of system UI flags to apply.
         */
        private int value;
        StatusBarVisibility(int value){
            this.value = value;
        }
    }

    /**
     * NORMAL shows the full detail page and fetches its data. ONLY_AROWSER skips that fetch, opens
     * the player full screen on every resume, and one back press leaves full screen and stops the
     * player together.
     */
    public enum ArowserMode{
        NORMAL, ONLY_AROWSER
    }
}
