/*
 * Checks the home app's launcher grid against the stub server: the favourites and built-in tiles
 * over a stored wallpaper, the update offer, edit mode with drag reorder, remove, shortcut and
 * download, app streaming, the store's login and sign-in path, and the permission retry. Tests
 * seed the server's favourites and preferences before startHome, then act on tiles by name. idle
 * drains the main looper after steps whose effects are posted. drag sends hand-built drag events
 * to the grid, because the framework cannot create one from outside.
 */
package com.nordevel.fiihome;

import static com.nordevel.testing.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevel.fiihome.Activity.AppStreamingActivity;
import com.nordevel.fiihome.Activity.DemoAppsStoreActivity;
import com.nordevel.fiihome.Activity.MainActivity;
import com.nordevel.fiihome.Activity.SettingActivity;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.preplay.activity.PreplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeAppLauncherTest extends HomeAppFixture {

    /**
     * Runs whatever the main looper has queued, such as dialog button handlers and drag handling
     * posted by the grid.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * DragEvent has no public constructor, so reflection builds one and sets its action. With a
     * target view, x and y are its centre: a tile at x 100 and width 80 gives mX 140. The event
     * goes straight to the grid.
     */
    private static void drag(View grid, int action, View over) {
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        if (over != null) {
            ReflectionHelpers.setField(event, "mX", over.getX() + over.getWidth() / 2f);
            ReflectionHelpers.setField(event, "mY", over.getY() + over.getHeight() / 2f);
        }
        grid.dispatchDragEvent(event);
    }

    @Test
    public void gridShowsTheFavouritesAndBuiltInTilesOverTheStoredWallpaper() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes a 20 by 30 PNG named background into the app's image directory, and a yellow text
        // colour into the WallPaper preferences, before the start reads them.
        try (FileOutputStream out = new FileOutputStream(new File(app.getDir("image", Context.MODE_PRIVATE), "background"))) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.getSharedPreferences("WallPaper", Context.MODE_PRIVATE).edit().putInt("textColor", Color.YELLOW).commit();
        // Gives user "0" app 1003 as a favourite; the grid should then show it after Store and
        // Settings.
        server.favoritesOf("0").add(1003);
        MainActivity activity = startHome();
        assertEquals(Arrays.asList("Store", "Settings", "Dragon Quest Lite"), titles(activity));
        assertNotNull(((ImageView) activity.findViewById(R.id.background)).getDrawable());
        // Tile 2 is that favourite, and its name must use the stored yellow colour.
        assertEquals(Color.YELLOW, ((TextView) tile(activity, 2).findViewById(R.id.app_name)).getCurrentTextColor());
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhichQueuesItsApk() throws Exception {
        // A home_app version_code the app treats as newer makes the start show an update dialog;
        // accepting it queues the APK download.
        server.data.getAsJsonObject("home_app").addProperty("version_code", 6);
        MainActivity activity = startHome();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(server.url() + "/service/app/appdownload?app_type=A&history_app_id=4119151",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void editModeDragsToReorderAndTheOrderHoldsAfterBackAndANewStart() throws Exception {
        // Favourites 1001, 1002 and 1003 show as Star Racer, Puzzle Garden and Dragon Quest Lite,
        // as the later checks bear out.
        server.favoritesOf("0").addAll(Arrays.asList(1001, 1002, 1003));
        MainActivity activity = startHome();
        View grid = grid(activity);
        // The first long click enters edit mode, which shows the remove button; the second long
        // click starts dragging that tile.
        tile(activity, "Star Racer").performLongClick();
        idle();
        assertEquals(View.VISIBLE, tile(activity, "Star Racer").findViewById(R.id.app_remove).getVisibility());
        tile(activity, "Star Racer").performLongClick();
        idle();
        // Drag started, then a location over Dragon Quest Lite's centre, then a drop, moves Star
        // Racer to that slot. The favourites end up in the order Puzzle Garden, Dragon Quest Lite,
        // Star Racer.
        drag(grid, DragEvent.ACTION_DRAG_STARTED, null);
        drag(grid, DragEvent.ACTION_DRAG_LOCATION, tile(activity, "Dragon Quest Lite"));
        drag(grid, DragEvent.ACTION_DROP, null);
        idle();
        // In edit mode, back leaves edit mode instead of finishing the activity.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("Store", "Settings", "Puzzle Garden", "Dragon Quest Lite", "Star Racer"), titles(activity));

        // A new activity loads the grid again, and the same order proves the new order was kept
        // beyond the first activity.
        MainActivity again = startHome();
        assertEquals(Arrays.asList("Store", "Settings", "Puzzle Garden", "Dragon Quest Lite", "Star Racer"), titles(again));
    }

    @Test
    public void editModeRemovesAfterAskingAddsAShortcutAndQueuesTheDownload() throws Exception {
        server.favoritesOf("0").addAll(Arrays.asList(1001, 1002, 1003));
        final MainActivity activity = startHome();
        tile(activity, "Star Racer").performLongClick();
        idle();
        tile(activity, "Star Racer").performLongClick();
        idle();
        drag(grid(activity), DragEvent.ACTION_DRAG_STARTED, null);
        drag(grid(activity), DragEvent.ACTION_DRAG_LOCATION, tile(activity, "Dragon Quest Lite"));
        drag(grid(activity), DragEvent.ACTION_DROP, null);
        idle();

        // In edit mode each tile shows a download button; here it queues the server's appdownload
        // URL for this app's history id.
        tile(activity, "Dragon Quest Lite").findViewById(R.id.app_download).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(server.url() + "/service/app/appdownload?app_type=A&history_app_id=5003",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // The shortcut button sends an INSTALL_SHORTCUT broadcast whose inner intent opens
        // PreplayActivity with Star Racer's id, 1001, as currentId.
        tile(activity, "Star Racer").findViewById(R.id.app_shortcut).performClick();
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(PreplayActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(1001, shortcut.getIntExtra("currentId", 0));

        // Remove asks first. Confirming drops the tile from the grid and app 1002 from the
        // server's favourites.
        tile(activity, "Puzzle Garden").findViewById(R.id.app_remove).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("removed", () -> !titles(activity).contains("Puzzle Garden"));
        assertEquals(Arrays.asList("Store", "Settings", "Dragon Quest Lite", "Star Racer"), titles(activity));
        assertFalse(server.favoritesOf("0").contains(1002));
    }

    @Test
    public void tappingAnAppStreamsItAndTheSettingsTileOpensSettings() throws Exception {
        server.favoritesOf("0").add(1002);
        MainActivity activity = startHome();
        tile(activity, "Puzzle Garden").performClick();
        Intent stream = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppStreamingActivity.class.getName(), stream.getComponent().getClassName());
        // Building the streaming activity from the captured intent makes it start a preview
        // session on the server for app 1002.
        Robolectric.buildActivity(AppStreamingActivity.class, stream).setup();
        until("preview started", () -> server.preview.latestSession() != null && server.preview.latestSession().started);
        assertEquals(1002, server.preview.latestSession().app.get("current_app_id").getAsInt());

        // The built-in Settings tile opens SettingActivity instead of streaming.
        tile(activity, "Settings").performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStoreAsksALoggedOutUserToLogInAndGoogleSignInReloadsFavouritesAndToken() throws Exception {
        final MainActivity activity = startHome();
        // With no user signed in, the Store tile shows a prompt; accepting it starts a sign-in
        // activity for a result.
        tile(activity, "Store").performClick();
        AlertDialog please = (AlertDialog) ShadowDialog.getLatestDialog();
        please.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Two cancelled results, one with null data and one with an empty intent, must not start
        // sign-in again. The loop drains every started-for-result intent and fails if any repeats
        // the sign-in action.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null)
            assertFalse(signIn.getAction().equals(started.intent.getAction()));
        server.favoritesOf("101").add(1004);
        // A successful result signs in as server user 101, as the token prefix shows. The
        // favourites are reloaded to include app 1004, Ocean Fishing, and a login token is set.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-5").putExtra("displayName", "Hal").putExtra("email", "hal@example.com"));
        until("signed in", () -> titles(activity).contains("Ocean Fishing") && API.loginToken != null);
        assertTrue(API.loginToken.startsWith("token-101-"));

        // Once signed in, the Store tile opens the store activity instead of prompting.
        tile(activity, "Store").performClick();
        assertEquals(DemoAppsStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsOfferTheRetry() throws Exception {
        MainActivity activity = startHome();
        String[] asked = {"android.permission.READ_PHONE_STATE"};
        // Denying READ_PHONE_STATE shows a retry dialog. Accepting it asks for the permission
        // again, which the last permission request records.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSIONS, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains("android.permission.READ_PHONE_STATE"));
    }
}
