/*
 * Runs the app's main screen: a toolbar, a navigation drawer and one fragment container. A tag
 * stack (NordevelFragmentTags) must move in step with the support FragmentManager back stack,
 * because every back-stack change re-reads its top tag to sync the toolbar, the drawer selection
 * and the focused fragment. onCreate builds the UI, drawer and sign-in clients in a fixed order,
 * then adds the home fragment once the network check passes. Google Sign-In, Facebook and a
 * request-code-1 result each end in API.xplayLogin, whose success callback runs onLogin to refresh
 * the drawer's account row.
 */
package com.nordevel.android.fiigame.v2.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nordevel.android.fiigame.v2.DataStructure.UserInfo;
import com.nordevel.android.fiigame.v2.Fragment.NordevelFragment;
import com.nordevel.android.fiigame.v2.Fragment.HomePageFragment;
import com.nordevel.android.fiigame.v2.Fragment.MyAppFragment;
import com.nordevel.android.fiigame.v2.Fragment.SearchFragment;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.APIHandler;
import com.nordevel.android.fiigame.v2.Tools.NordevelFragmentTags;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import trikita.log.Log;

/**
 * Acts as its own listener for Google API client events, the sign-in button click, fragment back
 * handling and Facebook login results, so all those callbacks share this activity's fields.
 */
public class MainActivity extends ActionBarActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, NordevelFragment.BackHandlerInterface, FacebookCallback<LoginResult> {

    /**
     * Used both for the sign-in intent and for connection-error resolution; onActivityResult
     * routes results carrying this code to handleSignInResult.
     */
    private static final int GOOGLE_LOGIN_REQUEST_CODE = 400;
    private static final String FB_TAG = "Facebook";
    private static final String GOOGLE_TAG = "Google";
    /**
     * Refreshed from Utility on every window focus change.
     */
    private static float screenWidth = 0.0f;
    private static float screenHeight = 0.0f;

    /**
     * Handed to Utility.showLoginMenu for Facebook login; onActivityResult forwards Facebook
     * request codes to it so the FacebookCallback methods below fire.
     */
    public CallbackManager callbackManager;

    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions mGoogleSignInOptions;
    /**
     * Last failure saved by onConnectionFailed; resolveSignInError reads it, so a failure must
     * have been stored before signInWithGplus runs.
     */
    private ConnectionResult mConnectionResult;
    /**
     * True while a resolution intent is running, so onConnectionFailed does not overwrite
     * mConnectionResult mid-resolution.
     */
    private boolean mIntentInProgress;
    /**
     * Set when sign-in is requested and cleared in onConnected; while set, each new connection
     * failure is resolved again.
     */
    private boolean mSignInClicked;
    /**
     * True from the end of onCreate until the first onPause, so the first onResume skips a second
     * network check right after onCreate ran one.
     */
    private boolean comesAfterOnCreate = false;
    /**
     * Registered by fragments via setSelectedFragment; onBackPressed asks it first whether it
     * consumes the back press.
     */
    private NordevelFragment selectedFragment;

    private ScrollView drawerScrollView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout topAppLayout;
    private RelativeLayout myAppLayout;
    private RelativeLayout logoutLayout;
    private RelativeLayout homeLayout;
    private RelativeLayout problemLayout;
    private Toolbar toolbar;
    private ImageView loginImageView;
    private TextView loginTextView;
    private ImageView profileImageView;

    private FrameLayout loadingLayout;
    private ImageView loadingImageView;
    private FrameLayout startLayout;
    private ImageView startImageView;

    private ProfileTracker profileTracker;
    private ImageView logoImageView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private SearchView searchView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "requestCode: " + requestCode);
        Log.d("onActivityResult", resultCode + ((data != null) ? data.toString() : ""));
        // Any non-OK result is dropped before routing, so a cancelled Google or Facebook flow
        // never reaches handleSignInResult or callbackManager.
        if (resultCode != RESULT_OK) return;

        if (requestCode == GOOGLE_LOGIN_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1) {
            String memberInfo = data.getExtras().getString("gb_cookie");
            try {
                JSONObject jsonObject = new JSONObject(memberInfo);
                Log.d("jsonObject", jsonObject.toString());
                String name = jsonObject.optString("account");
                String email = jsonObject.optString("email");
                String uid = jsonObject.optString("member_no");
                API.xplayLogin(this, name, email, "", uid, "gamebase", new APIHandler() {
                    @Override
                    public void callback() {
                        // Refresh the drawer first, then hide the loading overlay that may be
                        // showing.
                        onLogin();
                        showLoading(false);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.usePrinter(Log.ANDROID, false);

        SharedPreferences pref = getSharedPreferences("demo", Context.MODE_PRIVATE);
        // The flag defaults to true, so only the first launch opens DemoActivity. It is then set
        // false with a synchronous commit, and later launches skip it. The rest of onCreate still
        // runs underneath the demo screen.
        if ( pref.getBoolean("demo_page",true) ){
            pref.edit().putBoolean("demo_page",false).commit();
            Intent intent = new Intent(this,DemoActivity.class);
            startActivity(intent);
        }

        setContentView(R.layout.activity_main);

        API.CheckSharedPreferences(this);
        initUI();
        initDrawer();
        initUser(savedInstanceState);
        initBackStack();
        GoogleTracker.initTracker(getApplicationContext());

        // preloadData is passed as the callback, so the home fragment and the bottom "home" tag
        // are added only through it.
        Utility.checkAndShowNetworkProblem(this, new APIHandler() {
            @Override
            public void callback() {
                Log.e("callback@onCreate", "preload Data!!");
                preloadData();
            }

            @Override
            public void onFailed() {

            }
        });

        comesAfterOnCreate = true;
        // Portrait is also re-applied on every back-stack change in initBackStack.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Life Cycle", "onResume");
        // Local and installed app data are refreshed on every resume, including the one after
        // onCreate.
        API.updateLocalApps(this);
        API.updateInstalledApp(this);
        // Skipped on the resume that directly follows onCreate, which already ran the check.
        if (!comesAfterOnCreate) Utility.checkAndShowNetworkProblem(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Life Cycle", "onPause");
        // Every later onResume will run the network check.
        comesAfterOnCreate = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Life Cycle", "onDestroy");
    }

    @Override
    public void onLowMemory() {
        Log.d("onLowMemory", "clearCache");
        // Frees AQuery's in-memory bitmap cache, which holds the profile and app images loaded
        // through AQuery.
        BitmapAjaxCallback.clearCache();
    }

    /*--------------------------元件事件--------------------------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search action's SearchView behaves differently depending on the top tag of
        // NordevelFragmentTags; "myApp" and the pushed "myAppSearch" pseudo-tag get their own
        // handling.
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.search_nordevel_apps));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("search view", "onQueryTextSubmit" + s);
                // When a network problem is shown, the submit stops here and no fragment is
                // opened.
                if (Utility.checkAndShowNetworkProblem(MainActivity.this)) return false;
                GoogleTracker.saveEvent(NordevelFragmentTags.getTop(), "開始搜尋", s);
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawers();
                // Outside "myAppSearch", a SearchFragment for the query is pushed under the tag
                // "search"; inside it, no fragment is pushed. Both branches collapse the action
                // view.
                if (!NordevelFragmentTags.topEqual("myAppSearch")) {
                    Utility.gotoNewFragment(
                            getSupportFragmentManager(),
                            R.id.main_framelayout,
                            SearchFragment.newInstance(s, "A"),
                            "search");
                    searchItem.collapseActionView();
                } else {
                    searchItem.collapseActionView();
                }
                // Returning false leaves the submit unconsumed, so SearchView's default handling
                // still runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("search view", "onQueryTextChange " + s);
                Log.d("Query text change ", s);
                // Only the two myApp states look up the current fragment, as a MyAppFragment;
                // every other tag does nothing here.
                switch (NordevelFragmentTags.getTop()) {
                    case "myAppSearch":
                    case "myApp":
                        MyAppFragment fragment = (MyAppFragment) getCurrentFragment();
                        break;
                }
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.d("search view", "onFocusChange" + b + " " + searchView.getQuery());
                // Keeps the "myAppSearch" pseudo-tag. For example, on "myApp", focusing search
                // pushes it to give [..., myApp, myAppSearch]. Leaving focus with an empty query
                // pops it back to myApp and collapses the view.
                switch (NordevelFragmentTags.getTop()) {
                    case "myAppSearch":
                        Log.d("search view", "onFocusChange my app search ");
                        if (!b && searchView.getQuery().toString().equals("")) {
                            NordevelFragmentTags.pop();
                            searchItem.collapseActionView();
                        }
                        break;
                    case "myApp":
                        Log.d("search view", "onFocusChange my app");
                        searchView.setQueryHint("search my app");
                        if (b)
                            NordevelFragmentTags.add("myAppSearch");
                        if (searchView.getQuery().toString().equals(""))
                            searchItem.collapseActionView();
                        break;
                    // Any other screen restores the general hint and collapses the search view
                    // when it loses focus.
                    default:
                        searchView.setQueryHint(getString(R.string.search_nordevel_apps));
                        if (!b)
                            searchItem.collapseActionView();

                }
            }
        });

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // On a SearchFragment, opening search pre-fills the query with the toolbar title,
                // which syncToolbar set from the fragment. It is posted so it runs after the
                // action view has expanded. The query is not submitted.
                if (getCurrentFragment() instanceof SearchFragment) {
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchView.setQuery(titleTextView.getText(),false);
                        }
                    });
                }
                break;
        }
        // False leaves the item unconsumed for any other handler.
        return false;
    }

    /**
     * Returns null when the container is empty; the cast needs every fragment placed there to
     * extend NordevelFragment.
     */
    public NordevelFragment getCurrentFragment() {
        return (NordevelFragment) getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
    }

    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    /*--------------------------初始化--------------------------*/

    private void initUser(Bundle savedInstanceState) {
        // Replaces the shared API.userInfo with one built from this context; it must exist before
        // any API login call or drawer click reads isLogin.
        API.userInfo = new UserInfo(this);

        callbackManager = CallbackManager.Factory.create();

        // Requests profile and email; the resulting scope array is also published on Utility.
        mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .build();
        Utility.googleSignInScopeArray = mGoogleSignInOptions.getScopeArray();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends unresolved failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();

        // A session restored by UserInfo updates the drawer straight away; this needs initDrawer
        // to have run.
        if (API.userInfo.isLogin) {
            onLogin();
            logoutLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading overlay is inflated into its placeholder once here; showLoading only toggles it
     * and its animation. startLayout must be found before showStart starts the splash animation.
     */
    private void initUI() {
        Log.d("MainActivity", "initUI");
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        loadingLayout = (FrameLayout) findViewById(R.id.main_loading_layout);
        View view = View.inflate(this, R.layout.sub_loading_layout, null);
        loadingLayout.addView(view);
        loadingImageView = (ImageView) view.findViewById(R.id.loading_icon);

        startLayout = (FrameLayout) findViewById(R.id.main_start_layout);
        startImageView = (ImageView) findViewById(R.id.start_icon);
        showStart();

        titleTextView = (TextView) findViewById(R.id.main_title);
        descriptionTextView = (TextView) findViewById(R.id.main_description);
        logoImageView = (ImageView) findViewById(R.id.main_logo);
    }

    private void initDrawer() {
        drawerScrollView = (ScrollView) findViewById(R.id.main_scrolllayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);

        // Uses the toolbar from initUI; the two zero arguments are the open and close description
        // string ids.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                GoogleTracker.saveEvent("側邊欄", "關閉側邊欄");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                GoogleTracker.saveEvent("側邊欄", "開啟側邊欄");
            }
        };
        // Fires only while the hamburger indicator is disabled (see showDrawerIndicator), so the
        // up arrow acts as "back one level" through popFragment.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFragment();
                GoogleTracker.saveEvent(NordevelFragmentTags.getTop(), "回上一層");
            }
        });


        drawerLayout.setDrawerListener(mDrawerToggle);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View drawerView = inflater.inflate(R.layout.drawer_layout, null, false);
        drawerScrollView.addView(drawerView);

        homeLayout = (RelativeLayout) drawerView.findViewById(R.id.drawer_home_layout);
        // Home is marked selected before any fragment exists; syncDrawer takes over after the
        // first tag is pushed.
        homeLayout.setSelected(true);

        topAppLayout = (RelativeLayout) drawerView.findViewById(R.id.drawer_topapp_layout);
        myAppLayout = (RelativeLayout) drawerView.findViewById(R.id.drawer_myapp_layout);

        logoutLayout = (RelativeLayout) drawerView.findViewById(R.id.drawer_logout_layout);
        problemLayout = (RelativeLayout) drawerView.findViewById(R.id.drawer_problem_layout);
        loginImageView = (ImageView) drawerView.findViewById(R.id.drawer_login_imageview);
        loginTextView = (TextView) drawerView.findViewById(R.id.drawer_login_textview);
        profileImageView = (ImageView) drawerView.findViewById(R.id.drawer_profile_imageview);
    }

    private void popFragment() {
        // Walks the tag stack from the top, popping tags equal to the current top until it meets a
        // different tag. It then pops the back stack to the entry with that name, keeping that
        // entry (flag 0). For example, with [home, topApp, detail], "detail" is popped and the
        // back stack returns to "topApp". Index 0 is never examined.
        String focusFragment = NordevelFragmentTags.getTop();
        Log.d("focusFragment", focusFragment);
        for (int i = NordevelFragmentTags.count() - 1; i > 0; i--) {
            Log.d("fragment", NordevelFragmentTags.getTop());
            String fragment = NordevelFragmentTags.get(i);
            if (!fragment.equals(focusFragment)) {
                getSupportFragmentManager().popBackStack(fragment, 0);
                return;
            } else {
                NordevelFragmentTags.pop();
            }
        }
        // Reached when everything above index 0 matched the top. For example, [home, search] pops
        // "search" and ends the loop. Every back-stack entry is then popped inclusively, leaving
        // the base fragment added by preloadData.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void preloadData() {
        // The home fragment is added without addToBackStack, so it stays as the base that no
        // back-stack pop removes. Its tag becomes the bottom of the tag stack, and syncDrawer then
        // selects Home.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out)
                .add(R.id.main_framelayout, HomePageFragment.newInstance(), "home")
                .commit();
        NordevelFragmentTags.add("home");
        syncDrawer();
        // Market list and problem categories are fetched with null handlers, so nothing here waits
        // on them.
        API.getMarketList(this, null);
        API.getProblemCategories(this, null);//取得問題回報分類
    }

    private void initBackStack() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Each back-stack change re-syncs toolbar and drawer and calls onFocus on the new top
        // fragment. syncToolbar dereferences the fragment, so the container must hold a
        // NordevelFragment whenever the stack changes. Callers must update the tag stack before
        // the change lands, because syncDrawer reads its top.
        fragmentManager.addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        NordevelFragment nordevelFragment = (NordevelFragment) fragmentManager.findFragmentById(R.id.main_framelayout);
                        syncToolbar(nordevelFragment);
                        syncDrawer();
                        focusCurrentFragment();
                        System.gc();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
        );
    }

    private void focusCurrentFragment() {
        NordevelFragment fragment = (NordevelFragment) getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
        // Null-safe, unlike syncToolbar, so it can run while the container is still empty.
        if (fragment != null) fragment.onFocus();
    }

    private void syncToolbar(NordevelFragment fragment) {
        // A null title shows the logo and hides both text views. A non-null title shows the title
        // and sets the description text, hiding the description view when the fragment returns
        // none. trackScreen then reports the screen.
        Log.d("syncToolbar", fragment.getClass().toString());
        toolbar.setBackgroundResource(fragment.getToolbarBackgroundResourceId());
        String title = fragment.getTitle();
        String description = fragment.getDescription();
        if (title != null) {
            logoImageView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
            if (description != null) {
                descriptionTextView.setText(description);
            } else {
                descriptionTextView.setVisibility(View.GONE);
            }
        } else {
            logoImageView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.GONE);

        }
        fragment.trackScreen();

        MenuItem searchIcon = toolbar.getMenu().findItem(R.id.action_search);
        try {
            // The search icon is hidden only for the "filter" tag; if the check throws, the icon
            // is made visible.
            if (NordevelFragmentTags.topEqual("filter")) {
                searchIcon.setVisible(false);
            } else {
                searchIcon.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            searchIcon.setVisible(true);
        }

    }

    private void syncDrawer() {
        // Clears all three drawer selections, then marks the one matching the top tag. Any other
        // tag, such as "search", selects nothing and swaps the hamburger for an up arrow whose
        // click runs popFragment.
        String focusFragmentTag = NordevelFragmentTags.getTop();
        Log.d("syncDrawer", focusFragmentTag);
        homeLayout.setSelected(false);
        topAppLayout.setSelected(false);
        myAppLayout.setSelected(false);

        showDrawerIndicator(true);
        switch (focusFragmentTag) {
            case "home":
                homeLayout.setSelected(true);
                break;
            case "topApp":
                topAppLayout.setSelected(true);
                break;
            case "myApp":
                myAppLayout.setSelected(true);
                break;
            default:
                showDrawerIndicator(false);
                break;
        }
    }

    private void showDrawerIndicator(boolean show) {
        Log.d("showDrawerIndicator", "" + show);
        // syncState is needed after re-enabling so the hamburger is redrawn in the drawer's
        // current open or closed state; the up-arrow branch relies on the action bar's home-as-up
        // instead.
        if (show) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.syncState();
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("onWindowFocusChanged", "window focus changed" + " " + hasFocus);
        // Screen size is re-read on every focus change, in both directions.
        screenWidth = Utility.getScreenWidth(this);
        screenHeight = Utility.getScreenHeight(this);
        Log.d("screenWidth", String.valueOf(screenWidth));
        Log.d("screenHeight", String.valueOf(screenHeight));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle after the drawer's saved state has been restored, which happens after
        // onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its icon for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        Log.d("onBackPressed", "pressed");
        // Priority order: an open drawer closes first. Next, a registered fragment may consume the
        // press. Only then does the activity pop its back stack.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            Log.d("onBackPressed", "drawer open");
            GoogleTracker.saveEvent("側邊欄", "關閉側邊欄", "返回鍵");
            drawerLayout.closeDrawers();
        } else {
            if (selectedFragment != null && selectedFragment.onBackPressed()) {
                GoogleTracker.saveEvent("Arowser", "縮小", "返回鍵");
            } else {
                try {
                    Log.d("onBackPressed", "fragment " + NordevelFragmentTags.getTop());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The event is logged under the tag being left, before it is popped.
                GoogleTracker.saveEvent(NordevelFragmentTags.getTop(), "回上一頁", "返回鍵");
                // The tag is popped before super pops the back stack, so the back-stack listener's
                // syncDrawer reads the new top tag.
                NordevelFragmentTags.pop();
                super.onBackPressed();
                showLoading(false);
            }
        }
    }

    /*--------------------------按下監聽--------------------------*/

    public void clickDrawerButton(View view) {
        // Dispatches on the clicked view's tag string; the network check gates every drawer
        // button, including login and logout.
        String tag = view.getTag().toString();
        Log.d("clickDrawerButton", tag);
        if (Utility.checkAndShowNetworkProblem(this)) return;
        if (tag.equals("login")) {
            GoogleTracker.saveEvent("側邊欄", "登入");
            if (!API.userInfo.isLogin) {
                Utility.showLoginMenu(this, callbackManager);
            } else {
                // When logged in, tapping the account row toggles its text between name and email,
                // using the selected state as the flag.
                loginTextView.setText(loginTextView.isSelected() ? API.userInfo.name : API.userInfo.email);
                loginTextView.setSelected(!loginTextView.isSelected());
            }
        } else if (tag.equals("home")) {
            // 清空 backstack，並把 tag 堆疊退回到 home（退空時補上 home）
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Runs only when the back stack has entries, so tapping Home on the base fragment
                // does nothing and leaves the drawer open.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (NordevelFragmentTags.count() != 0) {
                    while (NordevelFragmentTags.count() != 0) {
                        if (NordevelFragmentTags.topEqual("home"))
                            break;
                        else
                            NordevelFragmentTags.pop();
                    }
                    // If the unwinding emptied the stack without finding "home", "home" is pushed
                    // back so syncDrawer and popFragment always have a top tag.
                    if (NordevelFragmentTags.count() == 0)
                        NordevelFragmentTags.add("home");
                }
                // With the tags reduced to a single "home", popFragment has nothing to scan and
                // issues another inclusive back-stack pop.
                popFragment();
                drawerLayout.closeDrawers();
            }
        } else if (tag.equals("myApp")) {
            if (API.userInfo.isLogin) {
                Handler handler = new Handler();
                // The MyApp fragment is pushed 300 ms later, after closeDrawers below has already
                // started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utility.gotoNewFragment(
                                getSupportFragmentManager(),
                                R.id.main_framelayout,
                                MyAppFragment.newInstance(),
                                "myApp");
                    }
                }, 300);

                drawerLayout.closeDrawers();
            } else {
                Utility.showLoginMenu(this, callbackManager);
            }
        } else if (tag.equals("logout")) {
            if (API.userInfo.isLogin) {
                GoogleTracker.saveEvent("側邊欄", "登出");
                // Only Google and Facebook sessions are signed out with their provider; a
                // "gamebase" session skips straight to the local reset. The drawer is then
                // restored to its logged-out look, and API.userInfo.logout runs after the current
                // fragment's onFocus.
                if (API.userInfo.tokenType.equals("google")) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                } else if (API.userInfo.tokenType.equals("facebook")) {
                    callFacebookLogout(this);
                }
                loginTextView.setText(getResources().getString(R.string.login));
                loginImageView.setVisibility(View.VISIBLE);
                profileImageView.setVisibility(View.GONE);
                logoutLayout.setVisibility(View.GONE);
                drawerLayout.closeDrawers();
                focusCurrentFragment();
                API.userInfo.logout(MainActivity.this);
                Toast.makeText(MainActivity.this, R.string.already_logout, Toast.LENGTH_LONG).show();
            }

        } else if (tag.equals("problem")) {
            if (API.userInfo.isLogin) {
                Intent intent = new Intent(this, ProblemActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawers();
            } else {
                Utility.showLoginMenu(this, callbackManager);
            }
        } else if (tag.equals("fb_fans")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                // getPackageInfo throws when the Facebook app is not installed, which switches the
                // intent to the web page before it is started.
                getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
                intent.setData(Uri.parse("fb://page/000000000000000/")); //Trys to make intent with FB's URI
            } catch (Exception e) {
                intent.setData(Uri.parse("https://www.facebook.com/example.page/")); //catches and opens a url to the desired page
            }
            startActivity(intent);
        }
    }

    /*--------------------------其他Method--------------------------*/

    public void showStart() {
        // Splash sequence: the start animation plays on the icon. When it ends, an 800 ms hold
        // (alpha 1 to 1) runs on the whole start layout, then an 800 ms fade from 1 to 0, after
        // which the layout is GONE. The network check runs as the hold begins.
        Utility.showWarning_1(this);
        startLayout.setVisibility(View.VISIBLE);
        final Animation in = AnimationUtils.loadAnimation(this, R.anim.start_animation);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An alpha from 1 to 1 changes nothing visibly and works only as an 800 ms timer
                // before the fade-out.
                AlphaAnimation in = new AlphaAnimation(1.0f, 1.0f);
                in.setDuration(800);
                in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
                        out.setDuration(800);
                        out.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                startLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        startLayout.startAnimation(out);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                startLayout.startAnimation(in);
                Utility.checkAndShowNetworkProblem(MainActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startImageView.startAnimation(in);
    }

    public void showLoading(boolean show) {
        // Showing starts an infinitely repeating animation on the icon; hiding must clear it, or
        // it keeps running on a gone view.
        if (show) {
            loadingLayout.setVisibility(FrameLayout.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
            anim.setRepeatCount(Animation.INFINITE);
            loadingImageView.startAnimation(anim);
        } else {
            loadingLayout.setVisibility(FrameLayout.GONE);
            loadingImageView.clearAnimation();
        }
    }

    private void onLogin() {
        // Favorites are requested first, with a null handler, for the newly signed-in user.
        API.getMyFavorite(this, null);

        AQuery aq = new AQuery(this);
        loginImageView.setVisibility(View.GONE);
        profileImageView.setVisibility(View.VISIBLE);

        // With no image URL, "gamebase" users get the app icon, while "google" users keep whatever
        // the profile view already shows.
        if (API.userInfo.image != null && !API.userInfo.image.equals("")) {
            aq.id(profileImageView).image(API.userInfo.image);
        } else {
            if (API.userInfo.tokenType.equals("gamebase")) {
                aq.id(profileImageView).image(R.mipmap.icon);
            } else if (API.userInfo.tokenType.equals("google")) {

            }
        }
        aq.id(loginTextView).text(API.userInfo.name);

        // Posted to the UI thread so the login menu is hidden and the logout row shown even when
        // onLogin is called from a network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.hideLoginMenu();
                logoutLayout.setVisibility(View.VISIBLE);
            }
        });
        // The current fragment gets onFocus after login, letting it react to the new user state.
        focusCurrentFragment();
    }

    /*--------------------------臉書 Method--------------------------*/

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Turns a Facebook access token into a /me Graph request. On completion, the id, name and
        // email go to API.xplayLogin as a "facebook" login, with a profile-picture address built
        // from the id.
        Log.d(FB_TAG, "onSuccess: " + loginResult.toString());
        GraphRequest request;
        request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        // A failed request has no JSON and fails the login.
                        if (response.getError() != null) {
                            onError(response.getError());
                            return;
                        }
                        Log.d("LoginActivity", response.getJSONObject().toString());
                        JSONObject jObject = response.getJSONObject();
                        // Both size placeholders take 100, so the picture is requested at 100 by
                        // 100.
                        final String imgURL = String.format("https://graph.facebook.com/%s/picture?type=large&width=%d&height=%d", jObject.optString("id"), 100, 100);
                        API.xplayLogin(MainActivity.this,
                                jObject.optString("name"),
                                object.optString("email"),
                                imgURL,
                                jObject.optString("id"), "facebook", new APIHandler() {
                            @Override
                            public void callback() {
                                GoogleTracker.saveEvent(NordevelFragmentTags.getTop(), "登入", "Facebook");
                                onLogin();
                                showLoading(false);
                            }

                            @Override
                            public void onFailed() {
                                GoogleTracker.saveEvent(NordevelFragmentTags.getTop(), "登入失敗", "Facebook");
                            }
                        });
                    }
                });

        Bundle parameters = new Bundle();
        // Many fields are requested, but only id, name and email are read in the callback above.
        parameters.putString("fields", "id,name,email,gender,birthday,updated_time,timezone,link,first_name,locale,last_name,location,verified");
        request.setParameters(parameters);
        // Runs in the background; the callback above fires once the response arrives.
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        // A cancelled login is only logged, with no tracker event, unlike onError.
        Log.d(FB_TAG, "onCancel");
    }

    @Override
    public void onError(FacebookException e) {
        Log.d(FB_TAG, "onError");
        GoogleTracker.saveEvent(NordevelFragmentTags.getTop(), "登入失敗", "Facebook");
    }

    /**
     * Clears only the Facebook SDK login; the app's own session is cleared separately by
     * API.userInfo.logout in clickDrawerButton.
     */
    private static void callFacebookLogout(Context context) {
        Log.d("Google Tracker", "call facebook logout");
        LoginManager.getInstance().logOut();
    }

    /*--------------------------Google Method--------------------------*/

    @Override
    public void onClick(View view) {
        // Clearing the default account makes the Google chooser appear on every press instead of
        // reusing the last account. An IllegalStateException is caught and only logged.
        Log.d(GOOGLE_TAG, "google plus login press");
        try {
            mGoogleApiClient.clearDefaultAccountAndReconnect();
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, GOOGLE_LOGIN_REQUEST_CODE);
        } catch (java.lang.IllegalStateException e) {
            Log.e(GOOGLE_TAG, "cannot login on this device");
        }
    }

    private void signInWithGplus() {
        // Ignored while the client is still connecting; otherwise the flag is set so later
        // failures keep being resolved.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {
        // Without a resolution nothing happens, and the client stays in its failed state.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, GOOGLE_LOGIN_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away after a suspension.
        Log.d(GOOGLE_TAG, "onConnectionSuspended");
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(GOOGLE_TAG, "onConnectionFailed: " + connectionResult.toString());

        // Failures reported while a resolution intent is running are ignored entirely.
        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the user clicks
            // 'sign-in'.
            mConnectionResult = connectionResult;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(GOOGLE_TAG, "onConnected");
        // A completed connection ends the sign-in attempt, so later failures are no longer
        // auto-resolved.
        mSignInClicked = false;
        Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // On success, the account's name, email, photo and id are sent to API.xplayLogin as a
        // "google" login. The JSON built below is only logged. A failed result is only logged.
        Log.d("googleSignIn", "handleSignInResult:" + result.isSuccess() + " " + result.getStatus().getStatusMessage());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            final JSONObject json = new JSONObject();
            try {
                json.put("id", acct.getId());
                json.put("email", acct.getEmail());
                json.put("displayName", acct.getDisplayName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(GOOGLE_TAG, json.toString());

            API.xplayLogin(MainActivity.this,
                    acct.getDisplayName(),
                    acct.getEmail(),
                    acct.getPhotoUrl() != null ? "https://lh4.googleusercontent.com/" + acct.getPhotoUrl().getPath() : "",
                    acct.getId(), "google", new APIHandler() {
                @Override
                public void callback() {
                    GoogleTracker.saveEvent(NordevelFragmentTags.getTop(), "登入", "Google");
                    onLogin();
                }

                @Override
                public void onFailed() {

                }
            });
        } else {
            Log.d("googleSignIn", "failed");
        }
    }

    @Override
    public void setSelectedFragment(NordevelFragment backHandledFragment) {
        this.selectedFragment = backHandledFragment;
    }


}
