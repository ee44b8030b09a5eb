/*
 * Drives the home app's settings screens end to end under Robolectric on a tall 400x1600dp screen,
 * using the inherited server together with the startHome and tile helpers. Each test opens
 * SettingActivity from the home screen's Settings tile and then moves between pages swapped into
 * the setting_main container. It checks the views and what each page persists: SharedPreferences,
 * files in the app's private "image" directory, and the server's favourite list. A gallery pick or
 * a purchase is simulated by answering the intent that was started for result while the activity
 * controller is paused and then resumed.
 */
package com.nordevel.fiihome;

import static com.nordevel.testing.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevel.fiihome.Activity.MainActivity;
import com.nordevel.fiihome.Activity.SettingActivity;
import com.nordevel.fiihome.DataStructure.UserInfo;
import com.nordevel.fiihome.Fragment.Setting.AccountFragment;
import com.nordevel.fiihome.Fragment.Setting.AppsFragment;
import com.nordevel.fiihome.Fragment.Setting.BuyFragment;
import com.nordevel.fiihome.Fragment.Setting.DesktopFragment;
import com.nordevel.fiihome.Fragment.Setting.FollowFragment;
import com.nordevel.fiihome.Fragment.Setting.HomeFragment;
import com.nordevel.fiihome.Fragment.Setting.ManageFragment;
import com.nordevel.fiihome.Fragment.Setting.PhotoFragment;
import com.nordevel.fiihome.Tools.Utility;
import com.nordevel.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class HomeSettingsTest extends HomeAppFixture {

    /**
     * The current settings page is whichever fragment sits in the setting_main container, so the
     * tests compare its class to know which page is active.
     */
    private static Fragment page(SettingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.setting_main);
    }

    /**
     * Set by openSettings, so openSettings must run first; pick and the tests use it to pause,
     * resume and recreate the same SettingActivity.
     */
    private org.robolectric.android.controller.ActivityController<SettingActivity> controller;

    private SettingActivity openSettings() throws Exception {
        MainActivity home = startHome();
        tile(home, "Settings").performClick();
        // Robolectric only records the activity the Settings tile started, so its intent is
        // replayed into a SettingActivity built here.
        controller = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        final SettingActivity settings = controller.get();
        // Settings counts as ready only when HomeFragment is showing and the avatar ImageView
        // already has a drawable.
        until("settings home", () -> page(settings) instanceof HomeFragment
                && ((ImageView) settings.findViewById(R.id.setting_icon)).getDrawable() != null);
        return settings;
    }

    private static void open(final SettingActivity activity, int button, final Class<?> pageClass) throws Exception {
        // button is looked up inside the page now shown, so open can only follow buttons that
        // belong to the current page.
        page(activity).getView().findViewById(button).performClick();
        until(pageClass.getSimpleName(), () -> pageClass.isInstance(page(activity)));
        Screens.assertCoversTheScreenBelow(page(activity).getView());
    }

    private static void logIn(String name, String email) {
        // commit writes synchronously, so this logged-in state (name, email, user id 101, token
        // type google) is in place before the settings activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("email", email).putString("name", name).putInt("user_id", 101)
                .putString("token_type", "google").commit();
    }

    /** Picks an image as the gallery would: a PNG file handed back for the request. */
    private void pick(SettingActivity activity, int color) throws Exception {
        // The page must have started an ACTION_PICK request for result; the same request intent is
        // then reused to deliver the answer.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        File file = File.createTempFile("picked", ".png");
        // A solid 600x800 bitmap makes any pixel of the displayed result comparable to the picked
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Pausing before receiveResult and resuming afterwards mirrors Android, which delivers
        // onActivityResult before the activity resumes.
        controller.pause();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        controller.resume();
    }

    /** A move of two fingers on one line, x1 and x2 apart at height y. */
    private static MotionEvent twoFingers(float x1, float x2, float y) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps the default id 0 and the second gets id 1, so the event carries
        // two distinct fingers.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x1;
        at[0].y = y;
        at[1].x = x2;
        at[1].y = y;
        // This is a single ACTION_MOVE with a pointer count of 2; both fingers share y, so their
        // spread is simply x2 - x1.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void settingsHomeShowsTheDefaultRoundAvatarWhenLoggedOut() throws Exception {
        SettingActivity settings = openSettings();
        ImageView icon = (ImageView) settings.findViewById(R.id.setting_icon);
        Bitmap avatar = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap();
        // A transparent corner pixel shows the avatar is clipped to a round shape, and the centre
        // pixel must be the default grey-blue.
        assertEquals(Color.TRANSPARENT, avatar.getPixel(0, 0));
        assertEquals(Color.rgb(0x90, 0xA4, 0xAE), avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
    }

    @Test
    public void desktopPicksAnImagePreviewsItUnderTheGridWithNineColoursAndSetsTheWallpaper() throws Exception {
        // The favourite gives the preview grid under the picked image a tile to show, which is
        // checked below as Star Racer.
        server.favoritesOf("0").add(1001);
        final SettingActivity settings = openSettings();
        open(settings, R.id.setting_button_desktop, DesktopFragment.class);
        page(settings).getView().findViewById(R.id.desktop_pick_button).performClick();
        pick(settings, Color.BLUE);
        until("preview", () -> page(settings) instanceof PhotoFragment
                && ((ImageView) settings.findViewById(R.id.photo_image)).getDrawable() != null);
        ViewGroup colours = (ViewGroup) settings.findViewById(R.id.text_color_layout);
        assertEquals(9, colours.getChildCount());
        RecyclerView preview = (RecyclerView) settings.findViewById(R.id.recyclerview);
        assertTrue(Screens.texts(preview).contains("Star Racer"));
        colours.getChildAt(3).performClick();
        // Each swatch's tag holds its colour int, which later has to match both the saved
        // textColor and the home tile's name colour.
        final int chosen = (int) colours.getChildAt(3).getTag();

        // Idling for one second before pressing Set lets posted preview work settle.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.photo_set_button).performClick();
        // The wallpaper is written as "background" in the private "image" directory; the save
        // counts as done once that file exists and the page has returned to DesktopFragment.
        final File wallpaper = new File(settings.getDir("image", Context.MODE_PRIVATE), "background");
        until("saved", () -> wallpaper.exists() && page(settings) instanceof DesktopFragment);
        assertEquals(chosen, settings.getSharedPreferences("WallPaper", 0).getInt("textColor", 0));

        // A fresh home start has to read back what was saved: the wallpaper's centre pixel is blue
        // and the Star Racer name uses the chosen colour.
        MainActivity home = startHome();
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) home.findViewById(R.id.background)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(chosen, ((TextView) tile(home, "Star Racer").findViewById(R.id.app_name)).getCurrentTextColor());
    }

    @Test
    public void accountShowsNameAndEmailAndSetsARoundAvatarThatStaysAfterANewStart() throws Exception {
        logIn("Ann", "ann@example.com");
        final SettingActivity settings = openSettings();
        assertEquals("Ann", ((TextView) settings.findViewById(R.id.setting_name)).getText().toString());
        open(settings, R.id.setting_button_account, AccountFragment.class);
        View page = page(settings).getView();
        // account_name and account_email are rows that each contain an edit_title field holding
        // the logged-in values.
        assertEquals("Ann", ((EditText) page.findViewById(R.id.account_name).findViewById(R.id.edit_title)).getText().toString());
        assertEquals("ann@example.com", ((EditText) page.findViewById(R.id.account_email).findViewById(R.id.edit_title)).getText().toString());

        page.findViewById(R.id.account_icon).performClick();
        pick(settings, Color.RED);
        until("crop page", () -> page(settings) instanceof PhotoFragment
                && ((ImageView) settings.findViewById(R.id.photo_image)).getDrawable() != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View mask = settings.findViewById(R.id.round_mask);
        // Both fingers sit on the mask's horizontal midline, centred on its middle.
        float middle = mask.getWidth() / 2f;
        // The first move spreads the fingers 300 px apart and the second 20 px apart, so the
        // spread shrinks by 280 px between the two events.
        mask.dispatchTouchEvent(twoFingers(middle - 150, middle + 150, mask.getHeight() / 2f));
        mask.dispatchTouchEvent(twoFingers(middle - 10, middle + 10, mask.getHeight() / 2f));
        settings.findViewById(R.id.photo_set_button).performClick();
        final File icon = new File(settings.getDir("image", Context.MODE_PRIVATE), "user_icon");
        until("avatar saved", () -> icon.exists() && page(settings) instanceof AccountFragment);
        // A UserInfo built anew from the context reads the avatar back as a "file:" URI of the
        // saved user_icon file, which shows the choice persists.
        assertEquals("file:" + icon, new UserInfo(settings).image);
    }

    @Test
    public void followAndAreaKeepTheirChoices() throws Exception {
        final SettingActivity settings = openSettings();
        // The follow page builds its rows from the static category list, so the test waits for
        // that list to be loaded first.
        until("categories", () -> com.nordevel.fiihome.DataStructure.Category.categoryList != null);
        open(settings, R.id.setting_button_follow, FollowFragment.class);
        RecyclerView rows = (RecyclerView) page(settings).getView().findViewById(R.id.recyclerview);
        rows.getChildAt(0).performClick();
        rows.getChildAt(2).performClick();
        assertEquals("動作", ((TextView) rows.getChildAt(0).findViewById(R.id.check_title)).getText().toString());
        settings.onBackPressed();
        until("home", () -> page(settings) instanceof HomeFragment);
        // Back saves the chosen rows as their indexes, each followed by a space: choosing rows 0
        // and 2 gives "0 2 ".
        assertEquals("0 2 ", settings.getSharedPreferences("FollowItem", 0).getString("category", null));

        open(settings, R.id.setting_button_follow, FollowFragment.class);
        final RecyclerView again = (RecyclerView) page(settings).getView().findViewById(R.id.recyclerview);
        until("rows", () -> again.getChildCount() > 2);
        // On reopening, the selection comes back from the saved string: rows 0 and 2 are selected
        // and row 1 is not.
        assertTrue(again.getChildAt(0).isSelected() && !again.getChildAt(1).isSelected() && again.getChildAt(2).isSelected());
        settings.onBackPressed();
        until("home", () -> page(settings) instanceof HomeFragment);

        // The area button opens the same FollowFragment class, but its choice is kept under the
        // "area" key instead.
        open(settings, R.id.setting_button_area, FollowFragment.class);
        ((RecyclerView) page(settings).getView().findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        // This time the activity is recreated rather than backed out of; the choice ("1 ") is
        // still saved and the new activity opens on HomeFragment.
        controller.recreate();
        until("home", () -> page(controller.get()) instanceof HomeFragment);
        assertEquals("1 ", settings.getSharedPreferences("FollowItem", 0).getString("area", null));
    }

    @Test
    public void manageShowsUsedSpaceAgainstTheTierAndAppsListsAndRemovesMyApps() throws Exception {
        server.favoritesOf("0").addAll(Arrays.asList(1001, 1002));
        final SettingActivity settings = openSettings();
        open(settings, R.id.setting_button_manage, ManageFragment.class);
        // Three seconds of idle give the space and count figures time to load.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View page = page(settings).getView();
        assertEquals(Utility.getSizeString(10 * 1e9f), ((TextView) page.findViewById(R.id.manage_total)).getText().toString());
        // manage_available has to show getSizeString of 9 MiB, that is 4 MiB plus 5 MiB, or
        // 9437184 bytes.
        assertEquals(Utility.getSizeString(4 * 1048576 + 5 * 1048576), ((TextView) page.findViewById(R.id.manage_available)).getText().toString());
        assertEquals("4", ((TextView) page.findViewById(R.id.manage_count)).getText().toString());

        open(settings, R.id.manage_apps_button, AppsFragment.class);
        final RecyclerView apps = (RecyclerView) page(settings).getView().findViewById(R.id.recyclerview);
        until("apps", () -> Screens.texts(apps).contains("Puzzle Garden"));
        assertTrue(Screens.texts(apps).contains(Utility.getSizeString(5 * 1048576)));
        View row = null;
        // The row is matched by its texts; if several rows match, the last one is kept.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if (Screens.texts(apps.getChildAt(i)).contains("Puzzle Garden")) row = apps.getChildAt(i);
        }
        row.findViewById(R.id.apps_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal counts as finished only when id 1002 has left the server's favourites and Puzzle
        // Garden has left the list.
        until("removed", () -> !server.favoritesOf("0").contains(1002) && !Screens.texts(apps).contains("Puzzle Garden"));
    }

    @Test
    public void buyShowsTheTiersAndAPurchaseIsRefusedAsUnpaid() throws Exception {
        final SettingActivity settings = openSettings();
        open(settings, R.id.setting_button_manage, ManageFragment.class);
        open(settings, R.id.manage_buy_button, BuyFragment.class);
        View page = page(settings).getView();
        // Before any purchase, the free tier is marked with its image and its text is hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.buy_free_image).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.buy_free_text).getVisibility());
        assertTrue(Screens.texts(page).containsAll(Arrays.asList("Small", "Large", "Infinite")));

        page.findViewById(R.id.buy_large).performClick();
        // Choosing Large starts a purchase for result, which is answered with RESULT_OK and an
        // empty intent.
        Intent purchase = shadowOf(settings).getNextStartedActivityForResult().intent;
        controller.pause();
        shadowOf(settings).receiveResult(purchase, Activity.RESULT_OK, new Intent());
        controller.resume();
        // Idling runs the result handling before the checks below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page(settings) instanceof BuyFragment);
        // An empty result records nothing: space stays 0, the page stays on BuyFragment, the free
        // tier stays marked and the large tier does not.
        assertEquals(0, settings.getSharedPreferences("BuySpace", 0).getInt("space", 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.buy_free_image).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.buy_large_image).getVisibility());
    }
}
