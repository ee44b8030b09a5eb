/*
 * Static helpers for an Android app's screens: dp conversion and screen size, share and favourite
 * actions, dialogs, permission requests, home-screen shortcuts, size text and root detection. The
 * download path queues an APK through DownloadManager into the external cache. It waits for that
 * one task's completion broadcast, then installs through su when the device looks rooted, or opens
 * the system package installer otherwise. Static state is shared across calls: a flag and a
 * listener list keep to one network-problem dialog at a time, and one progress dialog reference is
 * set by show and used by hide. Every dialog uses a padded 18sp custom title and ignores outside
 * touches.
 */
package com.nordevel.fiihome.Tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevel.fiihome.Activity.MainActivity;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.R;
import com.nordevel.preplay.activity.PreplayActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import trikita.log.Log;

public class Utility {
    public static final String TAG = "Utility";

    // A setting: starts and tests point it at the stand-in server.
    public static String NordevelDownloadUrl = "http://203.0.113.10:59080/service/app/appdownload?app_type=A&history_app_id=";

    /**
     * dp轉px
     */
    public static float dpToPixel(Context context, int dpValue) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the dp scale factor: on a 480 dpi screen it is 3.0, so 20 dp becomes
        // 60 px. Callers cast the float to int, which truncates.
        float px = dpValue * (metrics.densityDpi / 160f);
        return px;
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize reports the area available to the app, which can be smaller than the physical
        // panel once system decorations are excluded.
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static void vibrate(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. The vibration
        // lasts 30 ms.
        Activity activity = (Activity) context;
        Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(30);
    }

    public static void share(Context context, AppDetail appDetail) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        Resources resources = context.getResources();
        // share_body is a format string filled with the title first and the current ID second. The
        // chooser also uses the title as its heading.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(resources.getString(R.string.share_body),
                appDetail.title,
                appDetail.currentID));
        context.startActivity(Intent.createChooser(intent, appDetail.title));
    }

    public static void download(Context context, AppDetail appDetail) {
        Log.d("download", "" + appDetail);
        // Logs the item, then hands off to the queued download below; the update dialog's buttons
        // both come through here.
        nordevelDownload(context, appDetail);
    }

    public static void nordevelDownload(Context context, AppDetail appDetail) {
        Resources resources = context.getResources();
        Toast.makeText(context,
                String.format(resources.getString(R.string.download_start), appDetail.title),
                Toast.LENGTH_LONG)
                .show();
        Uri downloadUri = Uri.parse(NordevelDownloadUrl + appDetail.historyID);
        // The file is named after the history ID inside the external cache directory, so
        // downloading the same ID again targets the same path.
        final File apkFile = new File(context.getExternalCacheDir().toString() + "/" + appDetail.historyID + ".apk");
        final Uri destinationUri = Uri.fromFile(apkFile);

        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Roaming is disallowed, so on a roaming mobile connection the download waits. The file is
        // also listed in the system Downloads UI.
        DownloadManager.Request mDownloadRequest = new DownloadManager.Request(downloadUri)
                .setTitle("Downloading " + appDetail.title)
                .setAllowedOverRoaming(false)
                .setDestinationUri(destinationUri)
                .setVisibleInDownloadsUi(true);
        // The enqueue ID is kept because ACTION_DOWNLOAD_COMPLETE is broadcast for every download,
        // and the receiver must react only to this one.
        final long taskId = mDownloadManager.enqueue(mDownloadRequest);

        IntentFilter mIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // A missing extra yields -1, which does not match an ID returned by enqueue.
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (reference == taskId) {
                    Toast.makeText(context,
                            resources.getString(R.string.download_finish),
                            Toast.LENGTH_LONG)
                            .show();
                    // Stays false when the device does not look rooted, when the command exits
                    // non-zero, or when exec or waitFor throws; any of these falls through to the
                    // installer intent.
                    boolean installCompleted = false;
                    if (isDeviceRooted()) {
                        try {
                            // The path is single-quoted so spaces or shell characters in it reach
                            // the command as one argument.
                            String[] commands = {"su", "-c", "adb install -r " + shellQuote(apkFile.getAbsolutePath())};
                            Process process = Runtime.getRuntime().exec(commands);
                            // Blocks the receiver's thread until the command ends; onReceive runs
                            // on the main thread by default, so the UI waits for the whole
                            // install.
                            process.waitFor();
                            if (process.exitValue() == 0) {
                                installCompleted = true;
                                Toast.makeText(context,
                                        "install complete",
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "failed to run install command", ex);
                        }
                    }
                    if (!installCompleted) {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK lets the installer start from a context that may not be an
                        // Activity.
                        mIntent.setDataAndType(destinationUri, "application/vnd.android.package-archive");
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    }
                    // Unregisters only after its own download matched, so each receiver serves
                    // exactly one task, and receivers from other calls stay registered until their
                    // downloads finish.
                    context.unregisterReceiver(this);
                }
            }
        };
        // Registered on the passed context, so each call adds its own receiver.
        context.registerReceiver(mDownloadCompleteReceiver, mIntentFilter);
    }

    private static String shellQuote(String value) {
        // Each quote in the value closes the quoting, adds an escaped quote, then reopens it: it's
        // becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public static void add(Context context, AppDetail appDetail, API.CallbackListener listener) {
        // Passes true as the third argument of the favourite post; the listener receives the
        // outcome.
        API.postFavorite(context, appDetail, true, listener);
    }

    public static void add(final Context context, AppDetail appDetail) {
        // Only onSuccess is overridden here; it shows a toast.
        API.CallbackListener listener = new API.CallbackListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(context, context.getResources().getText(R.string.add_success), Toast.LENGTH_LONG).show();
            }
        };
        add(context, appDetail, listener);
    }

    public static void showAlert(Context context, String alert, DialogInterface.OnClickListener confirmListener) {
        // The negative button has a null listener, so it just closes the dialog; the confirm
        // listener runs only on the positive button.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.confirm, confirmListener)
                .setNegativeButton(R.string.cancel, null)
                .create();

        // set title
        TextView tv = new TextView(context);
        // 20 dp of padding on every side of the title text, e.g. 60 px at density 3.0.
        int padding = (int) dpToPixel(context, 20);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(alert);
        tv.setTextSize(18);
        alertDialog.setCustomTitle(tv);

        // Outside taps do not close the dialog, so the user has to pick a button or go back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Returns true at the first network in CONNECTED state. With no connectivity service
            // or no network entries, it reports false.
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (NetworkInfo ni : allNetworkInfo) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True while the network-problem dialog is on screen, so repeated calls during one outage
     * don't stack dialogs.
     */
    private static boolean isShowingNetworkProblem = false;
    /**
     * Callbacks gathered from every call during an outage; they all run once the network is back,
     * and then the list is cleared.
     */
    private static List<DialogInterface.OnClickListener> listeners = new ArrayList<>();

    public static void showNetworkProblem(final Context context) {
        showNetworkProblem(context, null);
    }

    public static void showNetworkProblem(final Context context, DialogInterface.OnClickListener listener) {
        if (listener != null) {
            // Queued even when a dialog is already showing, so every caller waiting on the same
            // outage is notified later.
            listeners.add(listener);
        }
        if (isShowingNetworkProblem == false) {
            isShowingNetworkProblem = true;
            Resources resources = context.getResources();
            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleared first so that the recursive call below can open a fresh
                            // dialog.
                            isShowingNetworkProblem = false;
                            if (isNetworkAvailable(context) == false) {
                                // Still offline: a new dialog opens and the queued listeners wait
                                // for the next confirm.
                                showNetworkProblem(context, null);
                            } else {
                                for (DialogInterface.OnClickListener l : listeners) {
                                    // Each queued listener receives this dialog and the button
                                    // that was clicked.
                                    l.onClick(dialog, which);
                                }
                                listeners.clear();
                            }
                        }
                    })
                    .create();

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Also cleared on dismiss, which covers closing with the back button as well
                    // as the button tap.
                    isShowingNetworkProblem = false;
                }
            });

            // set title
            TextView tv = new TextView(context);
            int padding = (int) dpToPixel(context, 20);
            tv.setPadding(padding, padding, padding, padding);
            tv.setText(resources.getString(R.string.network_problem));
            tv.setTextSize(18);
            alertDialog.setCustomTitle(tv);

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    public static void showPleaseLogin(final Context context, DialogInterface.OnClickListener loginListener) {
        Resources resources = context.getResources();
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.login, loginListener)
                .setNegativeButton(R.string.cancel, null)
                .create();

        // set title
        TextView tv = new TextView(context);
        int padding = (int) dpToPixel(context, 20);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(resources.getString(R.string.please_login));
        tv.setTextSize(18);
        alertDialog.setCustomTitle(tv);

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public static void installShortCut(Context context, AppDetail appDetail, Bitmap bitmap) {
        Log.d(TAG, "ShortcutIcon");
        // The shortcut opens PreplayActivity with the item's current ID under the extra key
        // currentId. CLEAR_TOP removes activities above an existing instance in the task.
        Intent shortcutIntent = new Intent(context, PreplayActivity.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra("currentId", appDetail.currentID);

        Intent addShortcutIntent = new Intent();
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appDetail.title);

        // The icon is marked before it is attached; the caller's bitmap is not drawn on, because
        // the mark goes onto a returned copy.
        bitmap = addFiiPhoneMark(context, bitmap);

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        // The shortcut is requested by broadcasting the launcher's install action; the launcher
        // that receives it decides whether it appears.
        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(addShortcutIntent);
        Toast.makeText(context, context.getResources().getText(R.string.add_shortcut), Toast.LENGTH_LONG).show();
    }

    private static Bitmap addFiiPhoneMark(Context context, Bitmap bitmap) {
        // A mutable ARGB_8888 copy is made because Canvas can draw only onto a mutable bitmap.
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);
        Bitmap fiiPhoneBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // The launcher icon is scaled to a 20 dp square.
        fiiPhoneBitmap = Bitmap.createScaledBitmap(fiiPhoneBitmap, (int) dpToPixel(context, 20), (int) dpToPixel(context, 20), true);
        // Drawn in the bottom-left corner, with x at 0 and y at the height minus 20 dp. A 144 px
        // icon at density 3.0 puts the 60 px mark at y 84.
        canvas.drawBitmap(fiiPhoneBitmap, 0, bitmap.getHeight() - (int) dpToPixel(context, 20), null);
        return newBitmap;
    }

    public static void showUpdateDialog(final Context context, final AppDetail appDetail) {
        Resources resources = context.getResources();
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the APK download through download().
                        download(context, appDetail);
                    }
                })
                .setNegativeButton(R.string.google_play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls the same download() as the positive button.
                        download(context, appDetail);
                    }
                })
                .create();

        // set title
        TextView tv = new TextView(context);
        int padding = (int) dpToPixel(context, 20);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(resources.getString(R.string.update_info));
        tv.setTextSize(18);
        alertDialog.setCustomTitle(tv);

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private static ProgressDialog progressBar;

    public static void showProgress(Context context, String title, String message) {
        // Overwrites the stored reference, so hideProgress can dismiss only the most recent
        // dialog; true makes the dialog indeterminate.
        progressBar = ProgressDialog.show(context, title, message, true);
    }

    public static void hideProgress() {
        // Does nothing if no dialog was ever shown; the reference is kept after dismiss, so a
        // second call dismisses the same dialog again.
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    public static String getSizeString(float bytes) {
        // Uses decimal steps of 1000, not 1024, with a strict greater-than: exactly 1000 bytes
        // gives "1000.0 B" and 1500 gives "1.50 KB". format uses the default locale, so the
        // separator may be a comma.
        if (bytes > 1000000000) {
            return String.format("%.02f", bytes / 1000000000) + " GB";
        } else if (bytes > 1000000) {
            return String.format("%.02f", bytes / 1000000) + " MB";
        } else if (bytes > 1000) {
            return String.format("%.02f", bytes / 1000) + " KB";
        }
        return bytes + " B";
    }

    public static void requestPermissions(Context context, String[] permissions) {
        List<String> requestPermissions = new ArrayList<>();
        // Keeps only permissions not yet granted; when all are granted, no request is made.
        for (String permission : permissions) {
            int permissionState = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        if (!requestPermissions.isEmpty()) {
            int size = requestPermissions.size();
            Log.d("permission", "request " + size + " permission(s)");
            // The context must be an Activity. The results reach that Activity's
            // onRequestPermissionsResult with the REQUEST_PERMISSIONS code.
            ActivityCompat.requestPermissions(((Activity) context), list2array(requestPermissions, String.class), MainActivity.REQUEST_PERMISSIONS);
        }
    }

    public static void showRequestPermissions(Context context, final String[] permissions) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks again for whichever of the permissions are still missing.
                        requestPermissions(context, permissions);
                    }
                })
                .setNegativeButton(R.string.go_settings, new DialogInterface.OnClickListener() {
                    // Opens system settings with the same request code, so the Activity's
                    // onActivityResult sees the user's return.
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), MainActivity.REQUEST_PERMISSIONS);
                    }
                })
                .create();

        // set title
        TextView tv = new TextView(context);
        int padding = (int) dpToPixel(context, 20);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(R.string.request_permissions);
        tv.setTextSize(18);
        alertDialog.setCustomTitle(tv);

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public static <T> T[] list2array(List<T> list, Class<T> clazz) {
        // Array.newInstance builds an array of the element class with the list's size, and toArray
        // fills it in place. The unchecked cast holds because clazz is the element type.
        T[] array = (T[])Array.newInstance(clazz, list.size());
        return list.toArray(array);
    }

    public static String checkURLFromNordevelMarket(String URL) {
        // s3:/ addresses are routed through the image proxy
        if (URL.contains("s3:/")) {
            return "http://img.example/service/proxy/image/proxy.png?src=" + URL.replaceFirst("s3:", "") + "&fiiserscreenshot=1";
        } else {
            return URL;
        }
    }

    public static boolean isDeviceRooted() {
        // Checks run in order of cost: the build tag first, then file probes, then spawning a
        // process. The first true result skips the rest.
        return hasTestKeys() || hasSuBinary() || whichFindsSu();
    }

    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // Build.TAGS can be null, which counts as no test keys.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            // Any single existing path counts as rooted.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean whichFindsSu() {
        Process process = null;
        try {
            // which prints a path only when su is on its search path, so any output line means it
            // was found, and empty output gives false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            // The child process is destroyed in every case, whether the check returned or failed.
            if (process != null) process.destroy();
        }
    }
}
