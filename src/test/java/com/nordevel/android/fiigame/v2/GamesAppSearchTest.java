/*
 * Drives the games app's search flow against the stub server. search submits a query through the
 * toolbar's SearchView and waits for the search fragment's list; each test then checks the
 * results, the no-result state, or the category filter. The results test goes on into the in-app
 * screenshot grid, the viewer and the detail page, then recreates the activity to check the
 * stacked fragments come back. The tall screen qualifier lets more rows be laid out at once, so
 * the text checks can find them.
 */
package com.nordevel.android.fiigame.v2;

import static com.nordevel.testing.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevel.android.fiigame.v2.Activity.MainActivity;
import com.nordevel.android.fiigame.v2.Activity.ScreenshotActivity;
import com.nordevel.android.fiigame.v2.Fragment.AppDetailFragment;
import com.nordevel.android.fiigame.v2.Fragment.FilterFragment;
import com.nordevel.android.fiigame.v2.Fragment.InAppMoreFragment;
import com.nordevel.android.fiigame.v2.Fragment.InAppScreenShotFragment;
import com.nordevel.android.fiigame.v2.Fragment.SearchFragment;
import com.nordevel.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class GamesAppSearchTest extends GamesAppFixture {

    /**
     * Submitting with true fires the query listener as a real submit would. The wait needs both
     * the SearchFragment on top and its list adapter set, because the fragment can appear before
     * the results arrive.
     */
    static void search(final MainActivity activity, String keyword) throws Exception {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        searchView.setQuery(keyword, true);
        until("results", () -> activity.getCurrentFragment() instanceof SearchFragment
                && ((RecyclerView) activity.getCurrentFragment().getView().findViewById(R.id.search_recyclerview)).getAdapter() != null);
    }

    /**
     * Gathers the texts under the main frame layout, which holds whichever fragment is on top.
     */
    private static List<String> shown(MainActivity activity) {
        return Screens.texts(activity.findViewById(R.id.main_framelayout));
    }

    @Test
    public void searchListsTheMatchesWithTheirDetailsAndTheInAppScreenshots() throws Exception {
        // Gives the server's Star Racer entry a rating of 5.0 before start, so its result row
        // should show five full stars.
        server.app("title", "Star Racer").addProperty("rating", 5.0);
        final MainActivity activity = startApp();
        search(activity, "nordevel");
        Screens.assertCoversTheScreenBelow(activity.getCurrentFragment().getView());
        List<String> texts = shown(activity);
        assertTrue(texts.toString(), texts.contains("Star Racer"));
        assertTrue(texts.toString(), texts.contains("Tower Builder"));
        assertTrue(texts.contains("Nordevel Games"));
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.search_recyclerview);
        ViewGroup stars = null;
        // Keeps the star container of the row whose texts include Star Racer. If no laid-out row
        // matches, stars stays null and the next loop fails on it.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.texts(rows.getChildAt(i)).contains("Star Racer")) stars = (ViewGroup) rows.getChildAt(i).findViewById(R.id.search_star_layout);
        }
        // With a rating of 5.0, each of the five star images must be created from the full-star
        // drawable, not a half or empty one.
        for (int i = 0; i < 5; i++) {
            assertEquals(R.drawable.result_star_full, shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        // A new search lists all prices.
        assertEquals(activity.getString(R.string.all_price), ((TextView) activity.findViewById(R.id.search_header_price)).getText().toString());
        assertTrue(texts.toString(), texts.contains("Action"));
        // The show-more label is built from the front string, the searched keyword and the back
        // string, in that order.
        assertTrue(texts.contains(activity.getString(R.string.show_more_front) + "nordevel" + activity.getString(R.string.show_more_back)));
        RecyclerView shots = (RecyclerView) activity.findViewById(R.id.search_in_app_screenshot);
        // The server returns three in-app screenshots for this keyword. The wait also requires the
        // first one's image to have loaded, not just its row.
        assertEquals(3, shots.getAdapter().getItemCount());
        until("in-app shots shown", () -> shots.getChildCount() > 0
                && ((ImageView) shots.getChildAt(0).findViewById(R.id.screenshot_image)).getDrawable() != null);

        // The more link replaces the results with a grid fragment of all in-app shots for the
        // keyword.
        activity.findViewById(R.id.search_in_app_more).performClick();
        until("in-app grid", () -> activity.getCurrentFragment() instanceof InAppMoreFragment);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.inapp_more_recycler);
        Screens.assertCoversTheScreenBelow(grid);
        until("grid shots shown", () -> grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.inapp_more_image)).getDrawable() != null);
        // Tapping the first grid image opens the full-screen viewer, whose texts include the app's
        // title.
        grid.getChildAt(0).findViewById(R.id.inapp_more_image).performClick();
        until("viewer", () -> activity.getCurrentFragment() instanceof InAppScreenShotFragment);
        View viewer = activity.getCurrentFragment().getView();
        Screens.assertCoversTheScreenBelow(viewer);
        assertTrue(Screens.texts(viewer).contains("Star Racer"));
        // On another page, the detail button still checks the network first.
        ((ViewPager) viewer.findViewById(R.id.screenshot_in_app_viewpager)).setCurrentItem(1);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the detail tap must leave the viewer on top. Idling the main
        // looper first lets any posted fragment transaction run before the check. The saved
        // network info is then restored so the second tap can open the detail page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        viewer.findViewById(R.id.screenshot_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof InAppScreenShotFragment);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        viewer.findViewById(R.id.screenshot_detail).performClick();
        until("detail from the viewer", () -> activity.getCurrentFragment() instanceof AppDetailFragment);
        Screens.assertCoversTheScreenBelow(activity.getCurrentFragment().getView());

        // A re-created app builds the screens below its new home page again.
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment restored : controller.get().getSupportFragmentManager().getFragments()) {
            if (restored instanceof InAppMoreFragment) assertEquals("nordevel", ((InAppMoreFragment) restored).getTitle());
            if (restored instanceof InAppScreenShotFragment || restored instanceof AppDetailFragment) {
                assertTrue(Screens.texts(restored.getView()).contains("Star Racer"));
            }
        }
    }

    @Test
    public void noMatchShowsTheNoResultImage() throws Exception {
        MainActivity activity = startApp();
        // This keyword matches no app on the server, so the search fragment shows its no-result
        // view.
        search(activity, "zzz");
        until("no result", () -> activity.findViewById(R.id.search_no_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void filteringByCategoryAndPriceNarrowsTheListWithCounts() throws Exception {
        final MainActivity activity = startApp();
        // A one-letter keyword matches many apps, so several categories show up in the filter.
        search(activity, "a");
        activity.findViewById(R.id.search_header_type).performClick();
        until("filter", () -> activity.getCurrentFragment() instanceof FilterFragment);
        // A re-created app lists the filter again, below its new home page.
        controller.recreate();
        final MainActivity again = controller.get();
        // Position 2 in the restored fragment list is expected to hold the filter. If the restore
        // order differs, the instanceof check fails here before the list is read.
        Fragment filter = again.getSupportFragmentManager().getFragments().get(2);
        assertTrue(filter instanceof FilterFragment);
        ListView list = (ListView) filter.getView().findViewById(R.id.filter_list);
        List<String> rows = Screens.texts(list);
        // Counts take in the in-app shots too, at all prices: the paid Farm Story's category is there.
        assertTrue(rows.toString(), rows.contains("Simulation  (4)"));
        // indexOf gives the row's position, which is passed as both the item position and its id.
        // A missing label would give -1, so getChildAt would return null.
        int action = rows.indexOf("Action  (8)");
        list.performItemClick(list.getChildAt(action), action, action);
        // Picking Action returns to the SearchFragment with only matching apps: Star Racer stays
        // and Puzzle Garden is gone.
        until("filtered", () -> again.getCurrentFragment() instanceof SearchFragment
                && shown(again).contains("Star Racer") && !shown(again).contains("Puzzle Garden"));
    }
}
