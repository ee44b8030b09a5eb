/*
 * Downloads an APK by package name through the system DownloadManager, then starts installation
 * when the download finishes. Both methods enqueue a request built from DOWNLOAD_URL plus the
 * package name and register a receiver for download-complete broadcasts. The receiver skips
 * broadcasts for other download IDs and unregisters after handling its own.
 * downloadFromDownloadManager writes to a fixed file name and opens the installer at once, while
 * download writes a package-and-version file name and asks the user first. The context passed in
 * is used again at completion to unregister the receiver and to start the installer or show the
 * dialog.
 */
package com.nordevel.android.fiigame.v2.Tools;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.R;

import java.io.File;

import trikita.log.Log;

public class DownloadAPK {

    // A setting: starts and tests point it at the stand-in server.
    public static String DOWNLOAD_URL = "http://admin.gamestore.example/game/app/download/?package_name=";
    /**
     * Set by download and kept after it returns; downloadFromDownloadManager uses a local manager
     * instead.
     */
    private static DownloadManager mDownloadManager;

    /**
     * Always saves to the same file name, so the installer opened on completion points at whatever
     * was last written there.
     */
    public static void downloadFromDownloadManager(final Context context, AppDetail appDetail) {
        String downloadLink = DOWNLOAD_URL + appDetail.packageName;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadLink));


        request.setDescription(appDetail.description);
        request.setTitle(appDetail.title + ".apk");

        // allowScanningByMediaScanner and setNotificationVisibility exist only from API 11; with
        // this visibility the notification stays shown after the download completes.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "app.apk");

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The enqueue ID is captured so the receiver can tell its own completion broadcast apart
        // from others.
        final long downloadId = manager.enqueue(request);
        Toast.makeText(context, "Start to download", Toast.LENGTH_SHORT).show();

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                // Another download's completion is not this one's.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;


                // Do something when download is complete
                try {
                    // try to install the application
                    Intent promptInstall;
                    promptInstall = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(
                                    Uri.fromFile(new File(Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                                            "app.apk")),
                                    "application/vnd.android.package-archive");

                    // Needed to start an activity from a context that may not be an activity.
                    promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(promptInstall);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("download manager", "failed to open file");
                }
                // Placed outside the try, so the receiver is removed whether or not the installer
                // started.
                context.unregisterReceiver(this);
            }
        };
        //register receiver for when .apk download is compete
        context.registerReceiver(onComplete, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Names the file after package and version, so package com.example.game at version 1.2 becomes
     * com.example.game_1.2.apk in public Downloads. It asks the user before installing.
     */
    public static void download(final Context context, final AppDetail appDetail) {
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        final String fileName = appDetail.packageName + "_" + appDetail.version + ".apk";
        destination += fileName;
        final Uri uri = Uri.parse("file://" + destination);

        //get url of app on server
        String url = DOWNLOAD_URL + appDetail.packageName;

        //set downloadmanager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //set destination
        request.setDestinationUri(uri);

        // get download service and enqueue file
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = mDownloadManager.enqueue(request);

        //set BroadcastReceiver to install app when .apk is downloaded
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                // Another download's completion is not this one's.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;

                // The dialog is built on the caller's context, the same one that registered the
                // receiver.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.asking_install, appDetail.title))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        //install application
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            install.setData(uri);
                            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(install);
                        } else {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(uri, "application/vnd.android.package-archive");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(install);
                        }
                    }
                })
                        .setNegativeButton(R.string.cancel, null);

                // Cancel only dismisses, and nothing here removes the file. The receiver is
                // removed as soon as the dialog is shown, whichever button the user then picks.
                AlertDialog alert = builder.create();
                alert.show();
                // unregister receiver
                context.unregisterReceiver(this);
            }
        };
        //register receiver for when .apk download is compete
        context.registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
