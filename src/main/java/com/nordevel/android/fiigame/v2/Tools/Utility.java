/*
 * Static helpers shared by the app's screens: they show and track dialogs, open fragments, share,
 * download or launch app entries, build image-proxy URLs, map category and price codes to names
 * and list positions, and parse and filter app lists from JSON. Some dialogs are kept in static
 * fields so that later calls can reach them, and this state is shared by every caller. add and
 * download read login state and installed versions from static fields on API, and report results
 * through APIHandler callbacks. Many methods cast the Context to Activity, FragmentActivity or
 * MainActivity, so they need an activity context.
 */
package com.nordevel.android.fiigame.v2.Tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.nordevel.android.fiigame.v2.Activity.DemoActivity;
import com.nordevel.android.fiigame.v2.Activity.MainActivity;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.Fragment.SearchFragment;
import com.nordevel.android.fiigame.v2.R;
import com.calrilia.gbloginlibrary.GamebaseLoginActivity;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import trikita.log.Log;

public class Utility {
    // A setting: starts and tests point it at the stand-in server.
    public static String IMAGE_PROXY_HOST = "http://imgnew.nimbo.example";
    /**
     * Shared progress dialog. showLoading creates it only while it is null, and hideLoadingView
     * cancels it and resets it to null, so a second showLoading before hideLoadingView does
     * nothing.
     */
    public static ProgressDialog loadingView;
    /**
     * Holds the last dialog built by showNetworkProblem, showServerBusy or showWarning_1, and each
     * call overwrites it. The local variables named alertDialog in showDownloadDialog and
     * showNetworkFlowAlert hide this field and never write it.
     */
    public static AlertDialog alertDialog;
    /**
     * Set by showLoginMenu so that hideLoginMenu can dismiss it. It is never reset to null, so
     * hideLoginMenu always acts on the last menu shown.
     */
    private static AlertDialog loginDialog;
    /**
     * Read permissions handed to the Facebook login button each time the login menu is built.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email");

    /**
     * Passed as it stands to the Google sign-in button in showLoginMenu. Nothing in this class
     * assigns it, so callers set it before the menu opens.
     */
    public static Scope[] googleSignInScopeArray;

    /**
     * Cycles through six color resources by index % 6. For example, index 8 gives 8 % 6 = 2, which
     * is blue. In Java a negative index leaves a negative remainder (-1 % 6 = -1), which falls to
     * the clear default.
     */
    public static int colorWithIndex(int index) {
        int color;
        switch (index % 6) {
            case 0:
                color = R.color.orange;
                break;
            case 1:
                color = R.color.purple;
                break;
            case 2:
                color = R.color.blue;
                break;
            case 3:
                color = R.color.yellow;
                break;
            case 4:
                color = R.color.green;
                break;
            case 5:
                color = R.color.pink;
                break;
            default:
                color = R.color.clear;
                break;
        }
        return color;
    }

    /**
     * Toggles an app in the user's favorites, and the view's selected state stands for "already a
     * favorite". A selected view calls removeMyFavorite and an unselected one calls addMyFavorite,
     * with a tracking event first in each case. A user who is not logged in gets the login menu,
     * which needs the context to be a MainActivity because of the cast.
     */
    public static void add(final Context context, final View view, final AppDetail appDetail, TextView addCount,
                           final ImageView imageView, final ProgressBar loading, final String columnTitle) {
        // There are no braces here, so the else further down belongs to the login check. When
        // offline, the network dialog is the only effect.
        if (!Utility.checkAndShowNetworkProblem(context))
            if (API.userInfo.isLogin) {
                // The spinner replaces the icon only when both views are given. Either one may be
                // null, and then the request runs with no visual change.
                if (imageView != null && loading != null) {
                    loading.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.INVISIBLE);
                    loading.setClickable(true);
                }

                APIHandler handler = new APIHandler() {
                    @Override
                    public void callback() {
                        if (imageView != null && loading != null) {
                            imageView.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.INVISIBLE);
                            loading.setClickable(false);
                        }
                        // The flip happens only in the success callback, so the selection follows
                        // the finished request and not the tap.
                        view.setSelected(!view.isSelected());
                    }

                    @Override
                    public void onFailed() {
                        // isSelected still holds its state from before the request here, so the
                        // event names the action that failed.
                        GoogleTracker.saveNetworkProblemEvent(view.isSelected() ? "移除" : "加入");
                    }
                };

                if (view.isSelected()) {
                    GoogleTracker.saveEvent(columnTitle, "移除", appDetail.title);
                    API.removeMyFavorite(context, appDetail, addCount, handler);
                } else {
                    GoogleTracker.saveEvent(columnTitle, "加入", appDetail.title);
                    API.addMyFavorite(context, appDetail, addCount, handler);
                }
            } else {
                Utility.showLoginMenu(context, ((MainActivity) context).callbackManager);
            }
    }

    /**
     * Adds the fragment on top of the container, without replacing it, using fade animations both
     * ways. It also pushes a back-stack entry named by tag and records the tag in
     * NordevelFragmentTags. share and showLoginMenu read that record through getTop when they log
     * events.
     */
    public static void gotoNewFragment(FragmentManager fragmentManager, int targetLayoutID, Fragment fragment, String tag) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .add(targetLayoutID, fragment)
                .addToBackStack(tag)
                .commit();
        NordevelFragmentTags.add(tag);
    }

    /**
     * The context must be a FragmentActivity. Otherwise the cast throws ClassCastException before
     * any transaction begins.
     */
    public static void gotoNewFragment(Context context, int targetLayoutID, Fragment fragment, String tag) {
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        gotoNewFragment(fragmentActivity.getSupportFragmentManager(), targetLayoutID, fragment, tag);
    }

    public static void updateMyFavoriteCounter(AppDetail[] myApps) {

    }

    /**
     * Logs a share event against the top fragment tag. It then sends a plain-text ACTION_SEND with
     * a subject and a body built from the app title, through a chooser titled with that same
     * title.
     */
    public static void share(Context context, AppDetail appDetail) {
        GoogleTracker.saveEvent(NordevelFragmentTags.getTop(), "分享", appDetail.title);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_body, appDetail.title));
        context.startActivity(Intent.createChooser(shareIntent, appDetail.title));
    }

    /**
     * Looks for "<packageName>_<version>.apk" in the public Downloads folder. For example, package
     * a.b with version 1.2 gives Downloads/a.b_1.2.apk. showInstallDialog builds the same path, so
     * the two formats must stay in step.
     */
    public static boolean checkApkExist(AppDetail appDetail) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appDetail.packageName + "_" + appDetail.version + ".apk";
        File file = new File(path);
        return file.exists();
    }

    /**
     * Chooses between launching, installing and downloading. A download is needed when the package
     * is missing from API.localAppMap, or when its local version code is lower than the server's.
     * For example, local 5 against server 7 means download, while local 7 against server 7 means
     * launch.
     */
    public static void download(final Context context, final AppDetail appDetail, final View view) {
        Log.d("download", appDetail.title);

        boolean needDownload = false;
        if (API.localAppMap.containsKey(appDetail.packageName)) {
            int localVersionCode = API.localAppMap.get(appDetail.packageName).intValue();
            Log.d("compare version", "local: " + localVersionCode + ", server: " + appDetail.versionCode);
            if (localVersionCode < appDetail.versionCode) needDownload = true;
        } else
            needDownload = true;

        if (needDownload) {
            // With a market ID of 10000 or more, the APK is handled in the app: an APK already in
            // Downloads goes straight to install, and otherwise the user is asked to download it.
            // Lower IDs open appurl with ACTION_VIEW.
            if (appDetail.marketID >= 10000) {
                if (checkApkExist(appDetail))
                    showInstallDialog(context, appDetail);
                else
                    showDownloadDialog(context, appDetail, view);
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appDetail.appurl));
                context.startActivity(browserIntent);
            }
        } else {
            // Any exception from looking up or starting the launch intent is caught and ignored,
            // so a failed launch shows nothing to the user.
            try {
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(appDetail.packageName);
                context.startActivity(intent);

            } catch (Exception ex) {
            }
        }
    }

    public static void showInstallDialog(final Context context, AppDetail appDetail) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appDetail.packageName + "_" + appDetail.version + ".apk";
        final Uri uri = Uri.parse("file://" + path);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.asking_install,
                appDetail.title))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // From API level N the code sends ACTION_INSTALL_PACKAGE with a
                        // read-permission grant. Older levels use ACTION_VIEW with the APK MIME
                        // type and a new-task flag.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            installIntent.setData(uri);
                            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(installIntent);
                        } else {
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(installIntent);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks before downloading. On confirm it disables the triggering view and shows a toast
     * through runOnUiThread, which needs the context to be an Activity. It then logs the event and
     * hands the work to DownloadAPK.download. Cancel re-enables the view.
     */
    public static void showDownloadDialog(final Context context, final AppDetail appDetail, final View view) {


        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(String.format(context.getResources().getString(R.string.download_confirm), appDetail.title))
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                view.setEnabled(false);
                                Toast.makeText(context, String.format(context.getResources().getString(R.string.downloading), appDetail.title), Toast.LENGTH_LONG).show();
                            }
                        });
                        GoogleTracker.saveEvent("APP資訊", "下載", "From Nimbo market:" + appDetail.title);
                        DownloadAPK.download(context, appDetail);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        view.setEnabled(true);
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * Shows at most one indeterminate progress dialog at a time, and every showLoading must be
     * paired with hideLoadingView.
     */
    public static void showLoading(Context context) {
        if (loadingView == null)
            loadingView = ProgressDialog.show(context, "", context.getString(R.string.loading) + "...", true);
    }

    public static void showNetworkProblem(final Context context) {
        showNetworkProblem(context, null);
    }

    /**
     * The retry button runs the connectivity check again with the same handler. That handler's
     * callback runs only once a network is present, and another failure opens a fresh dialog,
     * which replaces the alertDialog field.
     */
    public static void showNetworkProblem(final Context context, final APIHandler handler) {
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.network_problem)
                .setPositiveButton(R.string.go_to_network_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        context.startActivity(intent);
                    }
                }).setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.checkAndShowNetworkProblem(context, handler);
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * Both buttons run the handler on the UI thread, and the context must be an Activity. The
     * "never" button first stores network_alert = false in the default preferences.
     */
    public static void showNetworkFlowAlert(final Context context, final Runnable handler) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.network_flow_alert)
                .setPositiveButton(R.string.network_alert_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Never Alert for Network Flow permanently
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // commit writes at once, so the flag is saved before the handler runs.
                        preferences.edit().putBoolean("network_alert", false).commit();
                        ((Activity) context).runOnUiThread(handler);
                    }
                }).setNeutralButton(R.string.network_alert_next, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((Activity) context).runOnUiThread(handler);
                    }
                }).create();
        alertDialog.show();
        Log.d("alert", "showNetworkFlowAlert");
    }

    /**
     * OK starts MainActivity in a new task and then finishes the current activity, so the context
     * must be an Activity.
     */
    public static void showServerBusy(final Context context) {

        alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.server_busy)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent restartMe = new Intent(context, MainActivity.class);
                        restartMe.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(restartMe);
                        ((Activity) context).finish();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * Shows a single warning title, and its OK button only closes the dialog.
     */
    public static void showWarning_1(Context context) {

        alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.warning_1)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * Precondition: a loading dialog is showing. loadingView is used without a null check, and
     * resetting it lets the next showLoading create a new one.
     */
    public static void hideLoadingView() {
        loadingView.cancel();
        loadingView = null;
    }

    /**
     * Builds the login dialog from login_layout with three options. The context is cast to
     * FacebookCallback<LoginResult> for the Facebook button, to View.OnClickListener for the
     * Google button and to Activity for the Gamebase row, so it must be all three. The Gamebase
     * row uses request code 1, so its result arrives in the context's onActivityResult.
     */
    public static void showLoginMenu(final Context context, CallbackManager callbackManager) {
        GoogleTracker.saveEvent(NordevelFragmentTags.getTop(), "顯示登入視窗");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.login_layout, null);
        builder.setView(view);

        LoginButton fbButton = (LoginButton) view.findViewById(R.id.fb_button);
        fbButton.setReadPermissions(PERMISSIONS);
        fbButton.registerCallback(callbackManager, (FacebookCallback<LoginResult>) context);

        SignInButton googleButton = (SignInButton) view.findViewById(R.id.sign_in_button);
        googleButton.setColorScheme(SignInButton.COLOR_DARK);
        googleButton.setOnClickListener((View.OnClickListener) context);
        googleButton.setScopes(googleSignInScopeArray);

        RelativeLayout gamebaseLayout = (RelativeLayout) view.findViewById(R.id.gamebase_layout);
        gamebaseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(context, GamebaseLoginActivity.class);
                ((Activity) context).startActivityForResult(it, 1);
            }
        });

        loginDialog = builder.create();
        loginDialog.show();
    }

    public static void hideLoginMenu() {

        if (loginDialog != null) {
            Log.d("hideloginmenu", "");
            loginDialog.dismiss();
        }
    }

    /**
     * Scales by densityDpi / 160. For example, 48 dp at 480 dpi gives 48 * 3 = 144 px, returned as
     * a float.
     */
    public static float dpToPixel(Context context, int dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Returns the width of the default display in pixels, as filled in by Display.getSize.
     * getScreenHeight does the same for the height.
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Joins language and country with an underscore, for example "en_US". An empty country leaves
     * a trailing underscore ("en_").
     */
    public static String getLanguageString() {
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    /**
     * Converts dp to pixels and drops the fraction, then puts that width into a fixed proxy URL
     * rather than IMAGE_PROXY_HOST. For example, 100 dp at 320 dpi gives w200. imageUrl is
     * appended as it stands.
     */
    public static String getScaleImageUrl(Context context, int dp, String imageUrl) {

        int orgPixel = (int) dpToPixel(context, dp);

        String url = "https://img.nimbo.example/service/proxy/image/w" + orgPixel + "/nimbo.png?src=" + imageUrl;

        Log.d("getScaleImageUrl", url);
        return url;
    }

    /**
     * Shows DemoActivity only the first time a key is seen, because a missing key reads as true.
     * The flag is saved as false before the activity starts.
     */
    public static void showDemo(Context context, String key, int type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean first = preferences.getBoolean(key, true);
        if (first) {
            preferences.edit().putBoolean(key, false).commit();
            Intent intent = new Intent(context, DemoActivity.class);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when an active network exists and reports that it is connected.
     */
    public static boolean CheckInternet(Context c) {
        ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        return isConnected;
    }

    public static boolean checkAndShowNetworkProblem(Context context) {
        return checkAndShowNetworkProblem(context, null);
    }

    /**
     * The result is reversed from what a check might suggest: true means offline, and in that case
     * the dialog has been shown. When online, a non-null handler's callback runs at once, before
     * the method returns false.
     */
    public static boolean checkAndShowNetworkProblem(Context context, APIHandler handler) {
        if (!CheckInternet(context)) {
            showNetworkProblem(context, handler);
            return true;
        } else {
            if (handler != null)
                handler.callback();
            return false;
        }
    }

    /**
     * Joins the asset's lines with no separators, so line breaks are lost. On any exception it
     * logs the trace and returns whatever was read so far, which may be the empty string.
     */
    public static String getFromAssets(Context context, String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    /**
     * When both filters are "all", the given array itself is returned. Otherwise it keeps items
     * that pass both the category filter and the price filter, in their original order. Price uses
     * an exact match on "Free", and an item with a null price passes only the "all" price filter.
     */
    public static AppDetail[] filterCategoryAndPrice(int categoryID, int price, AppDetail[] appDetail) {
        if (appDetail == null)
            appDetail = null;
        else if (categoryID != SearchFragment.CategoryAll || price != SearchFragment.PriceAll) {
            List<AppDetail> categoryIDResultSet = new ArrayList();
            List<AppDetail> priceResultSet = new ArrayList();

            for (AppDetail item : appDetail) {
                // category filter
                if (categoryID == SearchFragment.CategoryAll || item.categoryID == categoryID)
                    categoryIDResultSet.add(item);

                // price filter
                if (price == SearchFragment.PriceAll)
                    priceResultSet.add(item);
                else if (item.price != null)
                    if ((price == SearchFragment.PriceFree && item.price.equals("Free")) || (price == SearchFragment.PricePaid && !item.price.equals("Free")))
                        priceResultSet.add(item);
            }

            // intersection guarantee
            categoryIDResultSet.retainAll(priceResultSet);

            appDetail = categoryIDResultSet.toArray(new AppDetail[categoryIDResultSet.size()]);
        }
        return appDetail;
    }

    public static String createScreenShotURL(String originURL, int size) {
        String url = "";
        if (originURL != null) {
            url = String.format("%s/service/proxy/image/w%d/nimbo.png?src=%s&inappscreenshot=1", IMAGE_PROXY_HOST, size, originURL.replaceFirst("s3:", ""));
        }
        return url;
    }

    public static ArrayList<String> getPriceNameArray(final Context context) {
        // Free comes before paid. The double-brace form creates an anonymous ArrayList subclass
        // that holds a reference to context.
        return new ArrayList<String>() {{
            add(context.getResources().getString(R.string.free));
            add(context.getResources().getString(R.string.paid));
        }};
    }

    /**
     * A priceType that matches none of the three cases keeps the generic price label.
     */
    public static String getPriceName(Context context, int priceType) {
        String name = context.getResources().getString(R.string.price);

        switch (priceType) {
            case SearchFragment.PriceAll:
                name = context.getResources().getString(R.string.all_price);
                break;
            case SearchFragment.PriceFree:
                name = context.getResources().getString(R.string.free);
                break;
            case SearchFragment.PricePaid:
                name = context.getResources().getString(R.string.paid);
                break;
        }

        return name;
    }

    public static boolean checkArowsable(AppDetail appDetail) {
        // False for null and for the values 0 and -100, and true for any other value.
        return appDetail != null && appDetail.arowsable != 0 && appDetail.arowsable != -100;
    }

    /**
     * Uses integer division, so it truncates: 1999 becomes "1K" and 999 stays "999". A negative
     * count never gets the K suffix.
     */
    public static String translateNumberToK(int count) {
        return count > 999 ? count / 1000 + "K" : "" + count;
    }

    /**
     * Joins category_array and category_array8 in that order. Positions in this list are the
     * values that translateCategoryIDforArray and translatePositionToCategoryID convert to and
     * from.
     */
    public static String[] getCategoryStringArray(final Context context) {
        List<String> list = new ArrayList<String>() {{
            addAll(Arrays.asList(context.getResources().getStringArray(R.array.category_array)));
            addAll(Arrays.asList(context.getResources().getStringArray(R.array.category_array8)));
        }};
        return list.toArray(new String[list.size()]);
    }

    public static String getCategoryName(Context context, int categoryID) {
        String name = "";
        String[] category;
        String[] category8;

        // An ID below 27 indexes the first array directly. IDs from 801 to 826 index the second
        // array at an offset of 801, so 805 gives category8[4]. Any other ID gets the all-category
        // label.
        if (categoryID == SearchFragment.CategoryAll)
            name = context.getResources().getString(R.string.all_category);
        else {
            category = context.getResources().getStringArray(R.array.category_array);
            category8 = context.getResources().getStringArray(R.array.category_array8);

            // An index outside either array throws. The catch logs both array lengths and leaves
            // the name as "".
            try {
                name = categoryID < 27 ? category[categoryID] :
                        (categoryID > 800 && categoryID < 827) ? category8[categoryID - 801] :
                                context.getResources().getString(R.string.all_category);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("track category", "length " + category.length + " " + category8.length);
            }
        }
        return name;
    }

    /**
     * IDs 0 to 26 keep their value. IDs below 827 and above 799 go through 27 + id - 801, so 801
     * gives 27 and 826 gives 52. Every other ID gives -1.
     */
    public static int translateCategoryIDforArray(int id) {
        int pos;
        if (id >= 27 || id <= -1) {
            if (id > 799 && id < 827)
                pos = 27 + id - 801;
            else
                pos = -1;
        } else
            pos = id;

        return pos;
    }

    /**
     * Position 27 or above becomes 801 + position - 27, so 27 gives 801 and 30 gives 804.
     * Positions 0 to 26 keep their value, and negatives give -1.
     */
    public static int translatePositionToCategoryID(int position) {
        int id;

        if (position >= 27 || position <= -1) {
            if (position > 26)
                id = 801 + position - 27;
            else
                id = -1;
        } else
            id = position;

        return id;
    }

    /**
     * Only a market ID of exactly 10000 goes through the proxy, with the first "s3:" removed and
     * fiiserscreenshot=1 added. Any other market returns orgURL unchanged.
     */
    public static String checkFromNordevelMarket(int marketID, String orgURL) {
        Log.d("searchItem", orgURL);
        String url;
        if (marketID == 10000)
            url = IMAGE_PROXY_HOST + "/service/proxy/image/nimbo.png?src=" + orgURL.replaceFirst("s3:", "") + "&fiiserscreenshot=1";
        else
            url = orgURL;
        return url;
    }

    /**
     * Both branches add the width, but only a market ID of 10000 removes "s3:" and adds the
     * fiiserscreenshot flag. Other markets pass the source as it stands.
     */
    public static String checkFromNordevelMarketAndChangeSize(int marketID, String orgURL, int size) {
        String url;
        if (marketID == 10000)
            url = IMAGE_PROXY_HOST + "/service/proxy/image/w" + size + "/nimbo.png?src=" + orgURL.replaceFirst("s3:", "") + "&fiiserscreenshot=1";
        else
            url = IMAGE_PROXY_HOST + "/service/proxy/image/w" + size + "/nimbo.png?src=" + orgURL;
        return url;
    }

    /**
     * Decides from the URL's contents rather than a market ID. Only URLs containing "s3:/" are
     * rewritten through the proxy.
     */
    public static String checkURLFromNordevelMarket(String URL) {
        String url;
        if (URL.contains("s3:/"))
            url = IMAGE_PROXY_HOST + "/service/proxy/image/nimbo.png?src=" + URL.replaceFirst("s3:", "") + "&fiiserscreenshot=1";
        else
            url = URL;
        return url;
    }

    /**
     * Scans the list in order and stops at the first appID equal to id. Each appID read must be
     * non-null, and an empty list returns false.
     */
    public static boolean checkIDInAppDetailList(ArrayList<AppDetail> appDetails, String id) {
        boolean isExisted = false;
        for (int i = 0; i < appDetails.size(); i++) {
            if (appDetails.get(i).appID.equals(id)) {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }

    /**
     * Always goes through the proxy at the given width, with no "s3:" removal and no flag.
     */
    public static String changeImageSize(String url, int size) {
        String newUrl = IMAGE_PROXY_HOST + "/service/proxy/image/w" + size + "/nimbo.png?src=";
        newUrl = newUrl + url;
        return newUrl;
    }

    /**
     * Needs outWidth and outHeight already set in options. For example, a 4000x3000 image with a
     * 500x500 request has halves of 2000x1500. The size doubles to 2 and then to 4, then stops
     * because 1500 / 4 = 375 is not above 500. The result is 4, which decodes to 1000x750.
     */
    public static int calculateImageSize(BitmapFactory.Options options,
                                         int reqWidth, int reqHeight) {
        // 原生的圖片寬、高
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 初始化縮放比例為 1
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 以原始寬、高的一半為基準，縮放比例迴圈加倍
            // 直到寬或高不再大於指定的寬、高值
            while ((halfHeight / inSampleSize) > reqHeight &&
                    (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * An entry that raises a JSONException is logged and skipped, so the list can be shorter than
     * the array.
     */
    public static List<AppDetail> parseApps(JSONArray jRankings) {
        List<AppDetail> apps = new ArrayList<>();
        for (int i = 0; i < jRankings.length(); ++i) {
            try {
                JSONObject jApp = jRankings.getJSONObject(i);
                apps.add(new AppDetail(jApp));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return apps;
    }

    public static boolean isInGoogleMarket(AppDetail appDetail) {
        return appDetail.marketID == 1;
    }

    /**
     * Category 8 counts as a game, and so do IDs 800 to 1599, because integer division by 800
     * gives 1 for them. For example, 805 / 800 = 1.
     */
    public static boolean isGame(AppDetail appDetail) {
        return appDetail.categoryID == 8 || appDetail.categoryID / 800 == 1;
    }

    public static boolean shouldFilter(AppDetail appDetail) {
        return !isGame(appDetail);
    }

    /**
     * Keeps only games and keeps input order. Each appID is marked as seen at its first
     * appearance, whether or not that entry was kept, so any later entry with the same ID is
     * dropped.
     */
    public static List<AppDetail> filterApps(List<AppDetail> apps) {
        List<AppDetail> filteredApps = new ArrayList<>();
        HashMap<String, Boolean> appMap = new HashMap<>();
        for (AppDetail appDetail : apps) {
            Boolean exist = appMap.get(appDetail.appID);
            if (!shouldFilter(appDetail) && (exist == null || exist == false)) {
                filteredApps.add(appDetail);
            }
            appMap.put(appDetail.appID, true);
        }
        return filteredApps;
    }

    /**
     * Returns a new array and leaves the given array untouched.
     */
    public static AppDetail[] filterApps(AppDetail[] appDetails) {
        List<AppDetail> apps = Arrays.asList(appDetails);
        apps = filterApps(apps);
        return apps.toArray(new AppDetail[apps.size()]);
    }

    public static AppDetail[] parseAndFilterApps(JSONArray jAppDetails) {
        List<AppDetail> apps = Utility.parseApps(jAppDetails);
        apps = Utility.filterApps(apps);
        return apps.toArray(new AppDetail[apps.size()]);
    }

    /**
     * Tests currentID, not appID, against the IDs held in API.myAppCurrentIDs.
     */
    public static boolean isMyApp(AppDetail appDetail) {
        return API.myAppCurrentIDs.contains(appDetail.currentID);
    }
}
