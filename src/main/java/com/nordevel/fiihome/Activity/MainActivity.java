/*
 * Home screen that shows the user's apps as a grid. onCreate loads saved apps into
 * API.myAppDetails, then runs initProcess right away, or after the network warning dialog when
 * offline. initProcess fetches categories, checks for an update, sets up Picasso, logs in and
 * fetches favourites, whose callback fills the grid through a DragAdapter. onResume reloads the
 * wallpaper when PhotoFragment.wallPaperModified is set and rebuilds the adapter from
 * API.myAppDetails. Google sign-in starts in login() with request code 400; its result goes
 * through onActivityResult to handleSignInResult, which logs in to the server and reloads
 * favourites and the token.
 */
package com.nordevel.fiihome.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordevel.fiihome.Adapter.DragAdapter;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.DataStructure.UserInfo;
import com.nordevel.fiihome.Fragment.Setting.PhotoFragment;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.SharedPreference.MyAppsSharedPref;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import trikita.log.Log;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private final String TAG = "MainActivity";
    private static final String GOOGLE_TAG = "Google";

    /**
     * Checked in both onRequestPermissionsResult and onActivityResult; it differs from the sign-in
     * code 400, so the two results can be told apart.
     */
    public static final int REQUEST_PERMISSIONS = 9527;
    /**
     * Requested in every onCreate and again whenever a REQUEST_PERMISSIONS activity result comes
     * back.
     */
    private static final String REQUIRED_PERMISSIONS[] = {
            "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions mGoogleSignInOptions;

    /**
     * Set by signInWithGplus and cleared in onConnected; while set, onConnectionFailed goes
     * straight on to resolving the failure.
     */
    private boolean mSignInClicked;
    /**
     * True while a resolution intent is running; it stops onConnectionFailed from replacing
     * mConnectionResult during that time.
     */
    private boolean mIntentInProgress;
    /**
     * The last failure stored by onConnectionFailed, which resolveSignInError then acts on.
     */
    private ConnectionResult mConnectionResult;

    /**
     * Read from the wallpaper preferences in initWallPaper (white by default) and passed to every
     * DragAdapter built after that.
     */
    private int textColor;
    private RecyclerView recyclerView;
    private ImageView backgroundImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_2);
        Log.d("FiiPhone", "onCreate");

        CookieSyncManager.createInstance(this);

        initView();
        initGoogleLogin();

        // The saved list replaces API.myAppDetails only when it is non-empty; an empty list leaves
        // whatever API already holds.
        List<AppDetail> list = MyAppsSharedPref.getInstance(this).getMyApps();
        if(!list.isEmpty())
            API.myAppDetails = list.toArray(new AppDetail[list.size()]);

        // When offline, initProcess runs once the dialog's button is clicked, without checking the
        // network again.
        if(!Utility.isNetworkAvailable(this))
            Utility.showNetworkProblem(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    initProcess();
                }
            });
        else
            initProcess();

        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The next onResume, which follows this onCreate, sees the flag and loads the wallpaper
        // and textColor.
        PhotoFragment.wallPaperModified = true; // load wallpaper

        Utility.requestPermissions(this, REQUIRED_PERMISSIONS);
    }

    private void initView() {
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        backgroundImageView = (ImageView)findViewById(R.id.background);
    }

    /**
     * The favourites callback hides the progress dialog and replaces the grid's adapter with the
     * returned details.
     */
    private void initProcess() {
        API.getCategoryList(this);
        checkUpdate();
        initPicasso();

        UserInfo.login(this);
        API.getLoginToken(this);
        API.getFavorite(this, new API.AppDetailListener() {
            @Override
            public void onSuccess(AppDetail[] details) {
                Utility.hideProgress();
                recyclerView.setAdapter(new DragAdapter(recyclerView, details, textColor));
            }
        });
    }

    private void initPicasso() {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(getCacheDir(), 100 * 1024 * 1024))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originResponse = chain.proceed(chain.request());
                        return originResponse.newBuilder()
                                .header("Cache-Control", "public,max-age=" + 2592000)
                                .removeHeader("Pragma")
                                .build();
                    }
                })
                .build();

        Picasso picasso = new Picasso.Builder(this).downloader(new OkHttp3Downloader(okHttpClient)).build();

        // Picasso allows the singleton to be set only once and throws IllegalStateException after
        // that, for example when a later onCreate runs initProcess again; the error is logged and
        // the first instance stays in use.
        try{
            Picasso.setSingletonInstance(picasso);
        }catch (IllegalStateException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Reads the file "background" from the private "image" directory. A missing file leaves the
     * current image in place, and data that cannot be decoded gives a null bitmap, which clears
     * it. textColor is read in both cases.
     */
    private void initWallPaper() {
        File f = new File(getDir("image", MODE_PRIVATE), "background");
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeStream(new FileInputStream(f));
            backgroundImageView.setImageBitmap(b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences pref = getSharedPreferences(PhotoFragment.WALL_PAPER, MODE_PRIVATE);
        textColor = pref.getInt("textColor", Color.WHITE);
    }

    /**
     * Asks the store for the details of a fixed currentID and compares the first result's
     * versionCode with the constant 5. For example, a store version of 6 shows the update dialog,
     * while 5 or lower does nothing.
     */
    private void checkUpdate() {

        AppDetail fiiPhoneAppDetail = new AppDetail();
        fiiPhoneAppDetail.currentID = 4119150;

        API.getAppDetails(MainActivity.this, fiiPhoneAppDetail, new API.AppDetailListener() {
            @Override
            public void onSuccess(AppDetail[] appDetails) {
                AppDetail storeAppDetail = appDetails[0];
                int storeVersionCode = storeAppDetail.versionCode;
                int thisVersionCode = 5;
                Log.d(TAG, "storeVersionCode: " + storeVersionCode + ", thisVersionCode: " + thisVersionCode);
                if(storeVersionCode > thisVersionCode) {
                    Utility.showUpdateDialog(MainActivity.this, storeAppDetail);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        Log.d("FiiPhone", "onResume");
        super.onResume();

        // The flag is cleared before loading, so the wallpaper is read again only after onCreate
        // or a PhotoFragment change sets it.
        if(PhotoFragment.wallPaperModified) {
            PhotoFragment.wallPaperModified = false;
            initWallPaper();
        }

        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
        // Clears the opening-preplay state on the current adapter before reloadData replaces it
        // with a new one.
        if(adapter != null)
            if(adapter.isOpeningPreplay())
                adapter.setOpeningPreplay(false);

        reloadData();
    }

    public void reloadData() {
        // Every call builds a new DragAdapter from the current API.myAppDetails and textColor, so
        // the previous adapter's state, such as editing, is lost.
        recyclerView.setAdapter(new DragAdapter(recyclerView, API.myAppDetails, textColor));
    }

    /**
     * Screen width in pixels divided by 120dp in pixels, using integer division, with a minimum of
     * 4. For example, 1080px at 3x density gives 1080/360 = 3, which is raised to 4; 1920px at 2x
     * gives 1920/240 = 8.
     */
    private int getSpanCount(){
        int width=getWindowManager().getDefaultDisplay().getWidth();
        int spanCount=width/(int)Utility.dpToPixel(this, 120);
        if(spanCount<=4) {
            spanCount=4;
        }
        return spanCount;
    }

    @Override
    public void onBackPressed() {
        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
        // The first Back leaves the grid's edit mode; only a Back outside edit mode leaves the
        // activity.
        if(adapter.editing)
            adapter.setEditing(false);
        else
            super.onBackPressed();
    }

    /**
     * With enableAutoManage, the client connects and disconnects with this activity's lifecycle
     * and reports failures to onConnectionFailed. The sign-in requests email and profile.
     */
    private void initGoogleLogin() {
        mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestProfile().build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions).build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", resultCode+"");
        // 400 is the sign-in request code used by both login and resolveSignInError.
        if(requestCode == 400){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A cancelled sign-in can return no data, and then no result.
            if (result != null)
                handleSignInResult(result);
        } else if(requestCode == REQUEST_PERMISSIONS) {
            // When the user returns from the permissions screen, the missing permissions are asked
            // for again.
            Utility.requestPermissions(this, REQUIRED_PERMISSIONS);
        }
    }

    private void signInWithGplus() {
        // Nothing happens while the client is still connecting; otherwise the click is recorded so
        // that later failures are resolved too.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    private void resolveSignInError() {
        // Only failures that have a resolution start an intent. If sending it fails, the
        // in-progress flag is cleared and the client reconnects.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, 400);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(GOOGLE_TAG, "onConnectionFailed: " + result.toString());

        // Failures that arrive while a resolution is running are ignored, so the failure being
        // resolved is kept.
        if (!mIntentInProgress) {
            mConnectionResult = result;

            if (mSignInClicked) {
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(GOOGLE_TAG, "onConnected");
        mSignInClicked = false;
        Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(GOOGLE_TAG, "onConnectionSuspended");
        // A suspended connection is reconnected right away.
        mGoogleApiClient.connect();
    }

    public void login() {
        Log.d(GOOGLE_TAG, "google plus login press");

        // getSignInIntent may throw IllegalStateException; it is logged and no sign-in starts.
        try{
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, 400);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(GOOGLE_TAG, "cannot login on this device");
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("googleSignIn", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            JSONObject json = new JSONObject();

            try {
                json.put("id", acct.getId());
                json.put("email", acct.getEmail());
                json.put("displayName", acct.getDisplayName());
                json.put("user_token", acct.getIdToken());
                json.put("imageUrl", acct.getPhotoUrl());

            } catch (JSONException e) {}

            // Only the favourites callback below hides this dialog.
            Utility.showProgress(this, null, getString(R.string.loading_data));

            Log.d(GOOGLE_TAG, json.toString());
            // After the server login succeeds, favourites fill the grid again and the login token
            // is fetched again.
            API.login(this, "google", json, new API.CallbackListener() {
                @Override
                public void onSuccess() {
                    API.getFavorite(MainActivity.this, new API.AppDetailListener() {
                        @Override
                        public void onSuccess(AppDetail[] details) {
                            Utility.hideProgress();
                            recyclerView.setAdapter(new DragAdapter(recyclerView, details, textColor));
                        }
                    });

                    API.getLoginToken(MainActivity.this);
                }
            });

        } else {
            // A failed or cancelled sign-in ends here; the store tile offers it again.
            Log.d("googleSignIn", "failed");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_PERMISSIONS) {
            List<String> ungrantedPermissions = new ArrayList<>();
            // permissions and grantResults are parallel arrays. For example, granting storage and
            // denying both location permissions passes those two location entries to
            // showRequestPermissions.
            for(int i=0; i<permissions.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ungrantedPermissions.add(permissions[i]);
                }
            }
            if(!ungrantedPermissions.isEmpty()) {
                String[] deniedPermissions = Utility.list2array(ungrantedPermissions, String.class);
                Utility.showRequestPermissions(this, deniedPermissions);
            }
        }
    }

}
