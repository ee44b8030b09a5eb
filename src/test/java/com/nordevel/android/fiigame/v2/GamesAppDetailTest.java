/*
 * Robolectric tests of the app detail page, reached as a user would through search, using
 * GamesAppFixture's startApp and stub server. The page is checked for its stars, texts, clipped
 * description, screenshot viewer and related-app columns. Also covered: favourite toggling, the
 * three download outcomes, share and report intents, the play countdown with its full-screen
 * preview, and the Facebook live hand-off. Asynchronous loads are awaited with until, and posted
 * work and timers are run by idling the main looper. openDetail must be called after startApp, and
 * each call leaves the detail fragment current.
 */
package com.nordevel.android.fiigame.v2;

import static com.nordevel.testing.Waits.find;
import static com.nordevel.testing.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nordevel.android.fiigame.v2.Activity.MainActivity;
import com.nordevel.android.fiigame.v2.Activity.ProblemActivity;
import com.nordevel.android.fiigame.v2.Activity.ScreenshotActivity;
import com.nordevel.android.fiigame.v2.Fragment.AppDetailFragment;
import com.nordevel.android.fiigame.v2.Fragment.AppListFragment;
import com.nordevel.preplay.view.ArowserView;
import com.nordevel.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class GamesAppDetailTest extends GamesAppFixture {

    /** Searches for the title and taps its row, as a user would. */
    private static AppDetailFragment openDetail(final MainActivity activity, String title) throws Exception {
        GamesAppSearchTest.search(activity, title);
        RecyclerView results = (RecyclerView) activity.getCurrentFragment().getView().findViewById(R.id.search_recyclerview);
        // More than one child is needed because the row at index 1 is tapped, the first child
        // being passed over.
        until("row", () -> results.getChildCount() > 1);
        results.getChildAt(1).performClick();
        // The screenshot list gets its adapter only after the detail data loads, so the wait
        // covers both the fragment switch and the load.
        until("detail loaded", () -> activity.getCurrentFragment() instanceof AppDetailFragment
                && ((RecyclerView) activity.getCurrentFragment().getView().findViewById(R.id.app_detail_recyclerview)).getAdapter() != null);
        return (AppDetailFragment) activity.getCurrentFragment();
    }

    private static void logInAsReturningUser() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("email", "ann@example.com").putString("name", "Ann").putInt("user_id", 101)
                .putString("token_type", "google").commit();
    }

    /**
     * Looks ids up inside the fragment's own view, so a view of the same id elsewhere in the
     * activity is not picked up.
     */
    private static View in(AppDetailFragment detail, int id) {
        return detail.getView().findViewById(id);
    }

    @Test
    public void detailShowsInfoScreenshotsAnExpandingDescriptionAndRelatedApps() throws Exception {
        // A rating of 5.0 on the server's app should give five full stars.
        server.app("title", "Space Miner").addProperty("rating", 5.0);
        final MainActivity activity = startApp();
        final AppDetailFragment detail = openDetail(activity, "Space Miner");
        android.view.ViewGroup stars = (android.view.ViewGroup) in(detail, R.id.detail_star_layout);
        for (int i = 0; i < 5; i++) {
            assertEquals(R.drawable.result_star_full, shadowOf(((android.widget.ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        Screens.assertCoversTheScreenBelow(detail.getView());
        List<String> texts = Screens.texts(detail.getView());
        assertTrue(texts.toString(), texts.contains("Space Miner"));
        assertTrue(texts.contains("Nordevel Games"));
        assertTrue(texts.contains("1.11"));
        assertNotNull(((android.widget.ImageView) in(detail, R.id.detail_market)).getDrawable());
        assertTrue(((TextView) in(detail, R.id.detail_description)).getText().toString().contains("made-up game by Nordevel Games"));

        // The eight lines of the description are cut short until expanded.
        final TextView description = (TextView) in(detail, R.id.detail_description);
        // A view shorter than its text layout means lines are cut off.
        assertTrue(description.getHeight() < description.getLayout().getHeight());
        TextView expand = (TextView) in(detail, R.id.detail_expand);
        expand.performClick();
        assertEquals(activity.getString(R.string.show_less), expand.getText().toString());
        // The height grows after the click, not at once, hence the wait.
        until("all lines shown", () -> description.getHeight() >= description.getLayout().getHeight());
        expand.performClick();
        assertEquals(activity.getString(R.string.show_more), expand.getText().toString());

        RecyclerView shots = (RecyclerView) in(detail, R.id.app_detail_recyclerview);
        // The server gives Space Miner three screenshots.
        until("screenshots", () -> shots.getChildCount() == 3);
        // Tapping the second screenshot starts the viewer at index 1 with all three addresses.
        shots.getChildAt(1).findViewById(R.id.screenshot_image).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index", -1));
        assertEquals(3, viewer.getStringArrayExtra("screenshots").length);
        // The viewer shows its screenshots again when it is re-created, as on a rotation.
        ScreenshotActivity viewerScreen = org.robolectric.Robolectric.buildActivity(ScreenshotActivity.class, viewer).setup().recreate().get();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewerScreen.findViewById(R.id.screenshot_viewpager);
        // The page index survives re-creation.
        assertEquals(1, pager.getCurrentItem());
        until("screenshots shown", () -> Screens.pagesShowTheirImages(pager));

        until("related apps", () -> Screens.texts(detail.getView()).contains(activity.getString(R.string.developer_apps)));
        List<String> related = Screens.texts(in(detail, R.id.detail_developer_layout));
        assertTrue(related.toString(), related.contains("Star Racer"));
        assertTrue(related.contains("Tower Builder"));
        assertTrue(Screens.texts(in(detail, R.id.detail_similar_layout)).contains("Dragon Quest Lite"));
        // The similar column's "more" opens an AppListFragment that lists the same apps.
        in(detail, R.id.detail_similar_layout).findViewById(R.id.app_column_more).performClick();
        until("similar apps listed", () -> activity.getCurrentFragment() instanceof AppListFragment
                && Screens.texts(activity.getCurrentFragment().getView()).contains("Dragon Quest Lite"));
    }

    @Test
    public void addAndRemoveChangeTheFavouriteAndItsCountOnTheService() throws Exception {
        logInAsReturningUser();
        final MainActivity activity = startApp();
        // The main screen's favourite card starts at a count of 120 for the returning user 101.
        View card = activity.findViewById(R.id.app_add_relative);
        final TextView count = (TextView) activity.findViewById(R.id.app_add_count);
        assertEquals("120", count.getText().toString());
        card.performClick();
        // A tap selects the card and raises the count to 121; the server then lists app 1012 among
        // user 101's favourites.
        until("added", () -> card.isSelected() && "121".equals(count.getText().toString()));
        assertTrue(server.favoritesOf("101").contains(1012));

        card.performClick();
        // A second tap reverses both the selection and the count, and the server drops 1012.
        until("removed", () -> !card.isSelected() && "120".equals(count.getText().toString()));
        assertFalse(server.favoritesOf("101").contains(1012));
    }

    @Test
    public void downloadOpensAnInstalledAppQueuesAnOwnApkOrOpensTheMarketPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package, a launcher activity and a MAIN/LAUNCHER filter are all registered, so the
        // app can resolve a launch intent for it. With them the detail page shows "open".
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.spaceminer";
        installed.versionCode = 21;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName launcher = new ComponentName("com.example.spaceminer", "com.example.spaceminer.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        final MainActivity activity = startApp();
        AppDetailFragment detail = openDetail(activity, "Space Miner");
        assertEquals(activity.getString(R.string.open), ((TextView) in(detail, R.id.detail_download)).getText().toString());
        in(detail, R.id.detail_download).performClick();
        assertEquals("com.example.spaceminer", shadowOf(activity).getNextStartedActivity().getPackage());

        activity.onBackPressed();
        // Dragon Quest Lite is not installed and is queued through DownloadManager after the
        // confirm dialog.
        detail = openDetail(activity, "Dragon Quest Lite");
        in(detail, R.id.detail_download).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(activity.getString(R.string.download_confirm), "Dragon Quest Lite"),
                String.valueOf(shadowOf(confirm).getTitle()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(server.url() + "/game/app/download/?package_name=com.example.dragonlite",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // Only this download's completion asks to install it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == confirm);
        // Reads the id DownloadManager gave the queued request, so the second broadcast names this
        // download.
        android.database.Cursor queued = downloads.query(new DownloadManager.Query());
        queued.moveToFirst();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.asking_install, "Dragon Quest Lite"),
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));

        activity.onBackPressed();
        // Puzzle Garden is not installed and is not queued as a download; instead it opens its
        // market page in a view intent.
        detail = openDetail(activity, "Puzzle Garden");
        in(detail, R.id.detail_download).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(server.url() + "/market/app/com.example.puzzlegarden", market.getDataString());
    }

    @Test
    public void shareSendsTheAppsTextAndReportOpensTheProblemScreenForIt() throws Exception {
        final MainActivity activity = startApp();
        AppDetailFragment detail = openDetail(activity, "Space Miner");
        in(detail, R.id.detail_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play Space Miner!", send.getStringExtra(Intent.EXTRA_TEXT));

        in(detail, R.id.detail_report).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProblemActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getBooleanExtra("report", false));
        assertEquals("Space Miner", report.getStringExtra("appName"));
        // The report screen gets the app's name and its id, 1011 for Space Miner.
        assertEquals(1011, report.getIntExtra("currentId", 0));
    }

    /** Play: the mobile-data alert, the 3-second countdown, then the preview in the page. */
    private void play(MainActivity activity, AppDetailFragment detail) throws Exception {
        // The neutral button of the mobile-data alert is the one that goes on to play.
        in(detail, R.id.detail_play).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.network_flow_alert), String.valueOf(shadowOf(alert).getTitle()));
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog countdown = ShadowDialog.getLatestDialog();
        View close = countdown.findViewById(R.id.btn_close);
        assertFalse(close.isEnabled());
        // Four seconds of looper time pass the three-second countdown, after which close is
        // enabled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(close.isEnabled());
        close.performClick();
    }

    @Test
    public void playCountsDownStartsThePreviewFullScreenAndBackLeavesFullScreenFirst() throws Exception {
        final MainActivity activity = startApp();
        final AppDetailFragment detail = openDetail(activity, "Space Miner");
        play(activity, detail);
        // The preview view is found inside preplay_view; once it shows, the detail content and
        // toolbar are gone, as in full screen.
        final ArowserView player = find(in(detail, R.id.preplay_view), ArowserView.class);
        until("preview playing", () -> player.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, in(detail, R.id.detail_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_toolbar).getVisibility());

        // The first back only leaves full screen and keeps the detail fragment current.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, in(detail, R.id.detail_container).getVisibility());
        assertTrue(activity.getCurrentFragment() instanceof AppDetailFragment);

        View preview = in(detail, R.id.preplay_view);
        // A touch down on the preview enters full screen again.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, in(detail, R.id.detail_container).getVisibility());
    }

    @Test
    public void facebookLiveAsksTheLoginAndHandsTheStreamUrlToThePreview() throws Exception {
        final MainActivity activity = startApp();
        final AppDetailFragment detail = openDetail(activity, "Star Racer");
        play(activity, detail);
        // Star Racer's play leads to the Facebook live prompt, whose OK starts a Facebook login
        // for result.
        until("live prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && activity.getString(R.string.facebook_live_title).equals(
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra("id", "fb-42").putExtra("name", "Ann").putExtra("email", "ann@example.com"));
        // The answer's id "fb-42" must reach the preview service as part of the stream address set
        // on its latest session.
        until("stream url on the preview service", () -> server.preview.latestSession().facebookLive != null);
        assertEquals("rtmp://127.0.0.1:1935/live/fb-42_1", server.preview.latestSession().facebookLive);
    }
}
