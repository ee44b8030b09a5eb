/*
 * Checks the games app from launch on: the first-run intro and its skip button, the splash and
 * warning before the home columns, pull-to-refresh, opening a whole column and going back, the
 * update download, the drawer entries, and starting without a network. Most tests reach the home
 * page through the fixture's startApp. The intro and splash tests build MainActivity themselves
 * because they need to see what happens before the home list is ready.
 */
package com.nordevel.android.fiigame.v2;

import static com.nordevel.testing.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.nordevel.android.fiigame.v2.Activity.DemoActivity;
import com.nordevel.android.fiigame.v2.Activity.MainActivity;
import com.nordevel.android.fiigame.v2.Fragment.AppListFragment;
import com.nordevel.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesAppStartTest extends GamesAppFixture {

    /**
     * Reads an AlertDialog's title through its shadow. The cast fails for other dialog types, and
     * a missing title becomes the text "null".
     */
    private static String title(android.app.Dialog dialog) {
        return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle());
    }

    @Test
    public void firstRunShowsTheIntroOnceAndItsSkipOnTheLastSlide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Overrides the fixture's false value so this start treats the intro as not yet seen.
        app.getSharedPreferences("demo", Context.MODE_PRIVATE).edit().putBoolean("demo_page", true).commit();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intro is a separate activity, so the test captures the intent and builds
        // DemoActivity from it.
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), intro.getComponent().getClassName());

        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, intro).setup().get();
        View skip = demo.findViewById(R.id.demo_skip_button);
        SliderLayout slider = (SliderLayout) demo.findViewById(R.id.demo_sliderlayout);
        // Skip is hidden on the first slide and visible after two moves, which the test name takes
        // as the last slide.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        slider.moveNextPosition();
        slider.moveNextPosition();
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Back is ignored on the intro and the activity keeps running; only the skip button
        // finishes it.
        demo.onBackPressed();
        assertFalse(demo.isFinishing());
        skip.performClick();
        assertTrue(demo.isFinishing());

        // A second start launches nothing, so the first run must have cleared the intro flag.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void startShowsSplashWarningThenTheColumnsOfApps() throws Exception {
        // Only create runs here, so the splash layout can be checked before start and resume
        // continue the launch.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create();
        final MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_start_layout).getVisibility());
        controller.start().resume().visible();
        until("splash over and home page", () -> activity.findViewById(R.id.main_start_layout).getVisibility() == View.GONE
                && ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recycler_view)) != null
                && ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount() > 0);
        // The first dialog shown during the start is the warning titled with warning_1.
        assertEquals(activity.getString(R.string.warning_1), title(ShadowDialog.getShownDialogs().get(0)));
        List<String> texts = Screens.texts(activity.findViewById(R.id.main_framelayout));
        assertTrue(texts.contains("Hot games"));
        assertTrue(texts.contains("Most played this week"));
        assertTrue(texts.contains("Card Battle"));
        assertTrue(texts.contains("Can't play"));
        assertTrue(texts.contains("Space Miner"));
        // This number comes from the server's data and must appear on the home page as plain text.
        assertTrue(texts.contains("110"));
    }

    @Test
    public void pullToRefreshReloadsTheHomePage() throws Exception {
        final MainActivity activity = startApp();
        // Renames the app at index 11 in the server's list, so only a real reload can show the new
        // title.
        server.apps().get(11).getAsJsonObject().addProperty("title", "Card Battle II");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        until("new title", () -> Screens.texts(activity.findViewById(R.id.main_framelayout)).contains("Card Battle II"));
    }

    @Test
    public void moreOpensTheWholeColumnAndBackAndTitleFollowTheStack() throws Exception {
        final MainActivity activity = startApp();
        // findViewById returns the first column's more button, the one for the column titled Hot
        // games.
        activity.findViewById(R.id.app_column_more).performClick();
        until("app list", () -> activity.getCurrentFragment() instanceof AppListFragment);
        Screens.assertCoversTheScreenBelow(activity.getCurrentFragment().getView());
        TextView title = (TextView) activity.findViewById(R.id.main_title);
        // With the list on top, the toolbar shows the column name and hides the logo; going back
        // reverses both.
        assertEquals("Hot games", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_logo).getVisibility());

        activity.onBackPressed();
        until("home again", () -> !(activity.getCurrentFragment() instanceof AppListFragment));
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_logo).getVisibility());
    }

    @Test
    public void aNewerVersionOnTheServiceQueuesTheUpdate() throws Exception {
        // The server reports a latest_version the app treats as newer, so the start shows the
        // updating toast and queues a download.
        server.data.addProperty("latest_version", 62);
        MainActivity activity = startApp();
        assertEquals(activity.getString(R.string.updating), ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, and its URI is DownloadAPK.DOWNLOAD_URL followed by the
        // app's own package name.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(server.url() + "/game/app/download/?package_name=com.nordevel.android.fiigame.v2",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void drawerGoesHomeOpensTheFanPageAndAsksALoggedOutUserToLogIn() throws Exception {
        final MainActivity activity = startApp();
        activity.findViewById(R.id.app_column_more).performClick();
        until("app list", () -> activity.getCurrentFragment() instanceof AppListFragment);
        // The drawer's home entry pops the column list back to the home page.
        activity.findViewById(R.id.drawer_home_layout).performClick();
        until("home", () -> !(activity.getCurrentFragment() instanceof AppListFragment));

        // My apps with no logged-in user shows a login dialog that has fb_button. It is dismissed
        // so the next getLatestDialog check sees only the problem dialog.
        activity.findViewById(R.id.drawer_myapp_layout).performClick();
        android.app.Dialog login = ShadowDialog.getLatestDialog();
        assertNotNull(login.findViewById(R.id.fb_button));
        login.dismiss();
        // The problem entry opens a dialog with gamebase_layout and starts no activity.
        activity.findViewById(R.id.drawer_problem_layout).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.gamebase_layout));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The fan page entry has no id, so it is found by its tag among the problem entry's
        // sibling views.
        View fans = ((View) activity.findViewById(R.id.drawer_problem_layout).getParent()).findViewWithTag("fb_fans");
        fans.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // Tapping it starts a VIEW intent for the fan page's web address.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/example.page/", page.getDataString());
    }

    @Test
    public void withoutNetworkTheStartShowsTheNetworkDialog() {
        // The network info is removed before launch, so the start shows the network_problem dialog
        // and adds no fragment.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.network_problem), title(dialog));
        assertNull(activity.getCurrentFragment());
        // Choosing search with no fragment on top must not throw; the test has no assertion after
        // this, so finishing the call is the check.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
    }
}
