/*
 * Exercises the store screens under Robolectric on a tall screen: the demo store, the New, Top and
 * Category tabs, search with its saved history, the long-press popup and the app detail page. Each
 * store page is a fragment in the store_main container; top reads that fragment and list reads its
 * recyclerview, so most waits check the fragment class and the child count. Downloads, shares and
 * activity starts are checked through Robolectric shadows rather than carried out. Favourites are
 * read from the inherited server, and the last test checks that an app added in the store shows up
 * in a freshly started launcher.
 */
package com.nordevel.fiihome;

import static com.nordevel.testing.Waits.find;
import static com.nordevel.testing.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.nordevel.fiihome.Activity.AppStreamingActivity;
import com.nordevel.fiihome.Activity.DemoAppsStoreActivity;
import com.nordevel.fiihome.Activity.MainActivity;
import com.nordevel.fiihome.Activity.ScreenshotActivity;
import com.nordevel.fiihome.Activity.StoreActivity;
import com.nordevel.fiihome.Fragment.Store.AppDetailFragment;
import com.nordevel.fiihome.Fragment.Store.CategoryFragment;
import com.nordevel.fiihome.Fragment.Store.MoreFragment;
import com.nordevel.fiihome.Fragment.Store.NewsFragment;
import com.nordevel.fiihome.Fragment.Store.SearchFragment;
import com.nordevel.fiihome.Fragment.Store.SearchResultFragment;
import com.nordevel.fiihome.Fragment.Store.TopFragment;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HomeStoreTest extends HomeAppFixture {

    /**
     * The parameter is a FragmentActivity so that this works for both StoreActivity and
     * DemoAppsStoreActivity, whose pages share the store_main container.
     */
    private static Fragment top(android.support.v4.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.store_main);
    }

    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
    }

    /**
     * Only attached RecyclerView children are searched, and the app_name text must equal the title
     * exactly; on a miss, the error lists the texts that were found.
     */
    private static View appTile(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.app_name);
            if (name != null && title.equals(name.getText().toString())) return child;
        }
        throw new AssertionError("no " + title + " in " + Screens.texts(list));
    }

    /** Clicks the item of the support PopupMenu that is showing. */
    private static void pickFromPopup(String item) {
        // Idling first lets the popup show; the menu's ListView is then found inside the latest
        // popup window's content view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (Screens.texts(menu.getChildAt(i)).contains(item)) {
                // The row index i is passed as both position and id.
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no " + item + " in " + Screens.texts(menu));
    }

    private ActivityController<StoreActivity> store;

    private StoreActivity startStore() throws Exception {
        store = Robolectric.buildActivity(StoreActivity.class).setup();
        final StoreActivity activity = store.get();
        // The store counts as ready once a page exists and its list has more than one child.
        until("new apps", () -> top(activity) != null && list(top(activity)).getChildCount() > 1);
        return activity;
    }

    @Test
    public void theDemoStoreShowsTheBannerSliderAndTheAppGrid() throws Exception {
        final DemoAppsStoreActivity activity = Robolectric.buildActivity(DemoAppsStoreActivity.class).setup().get();
        until("demo apps", () -> top(activity) != null && list(top(activity)).getChildCount() > 1);
        RecyclerView list = list(top(activity));
        SliderLayout slider = (SliderLayout) list.getChildAt(0).findViewById(R.id.slider);
        // The slider's first child is its ViewPager, whose adapter must hold three banners.
        assertEquals(3, ((android.support.v4.view.ViewPager) slider.getChildAt(0)).getAdapter().getCount());
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("Puzzle Garden") && texts.contains("Robot Strike"));
    }

    @Test
    public void newTopAndCategoryTabsShowTheirRankingsAndMoreListsAColumnWhole() throws Exception {
        final StoreActivity activity = startStore();
        assertTrue(Screens.texts(list(top(activity))).contains("Sword Quest"));

        activity.findViewById(R.id.store_top_button).performClick();
        until("top", () -> top(activity) instanceof TopFragment && list(top(activity)).getChildCount() > 9);
        List<String> texts = Screens.texts(list(top(activity)));
        assertTrue(texts.toString(), texts.contains("Most played") && texts.contains("Best rated"));
        // The offset between the two section headers, minus 3, must be 8; for example, "Most
        // played" at index 0 and "Best rated" at index 11 gives 11 - 0 - 3 = 8.
        assertEquals(8, texts.indexOf("Best rated") - texts.indexOf("Most played") - 3);

        // Clicking the first section's header opens a MoreFragment that lists that whole column.
        list(top(activity)).getChildAt(0).findViewById(R.id.applist_header).performClick();
        until("more", () -> top(activity) instanceof MoreFragment && list(top(activity)).getChildCount() > 1);
        Screens.assertCoversTheScreenBelow(top(activity).getView());
        assertTrue(Screens.texts(list(top(activity))).contains("Card Battle"));

        // The category popup is built from the static category list, so it must be loaded before
        // "Action" can be picked.
        until("categories", () -> com.nordevel.fiihome.DataStructure.Category.categoryList != null);
        activity.findViewById(R.id.store_category_button).performClick();
        pickFromPopup("Action");
        until("rankings", () -> top(activity) instanceof CategoryFragment && list(top(activity)).getChildCount() > 1);
        texts = Screens.texts(list(top(activity)));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.top_ranking))
                && texts.contains(activity.getString(R.string.weekly_ranking)));
        assertTrue(texts.contains("Zombie Rush"));
        // A re-created store, as on a rotation, opens on New again.
        store.recreate();
        // After recreate, store.get() returns the new activity, which has to open on NewsFragment
        // again.
        until("new apps again", () -> top(store.get()) instanceof NewsFragment && list(top(store.get())).getChildCount() > 1);
    }

    @Test
    public void searchListsMatchesKeepsTheKeywordAndRefusesPunctuation() throws Exception {
        final StoreActivity activity = startStore();
        activity.findViewById(R.id.store_search_button).performClick();
        until("search page", () -> top(activity) instanceof SearchFragment);
        View page = top(activity).getView();
        ((SearchView) page.findViewById(R.id.search_view)).setQuery("st@r", true);
        // Submitting "st@r" is refused with the search_special toast.
        assertEquals(activity.getString(R.string.search_special), ShadowToast.getTextOfLatestToast());

        ((SearchView) page.findViewById(R.id.search_view)).setQuery("star", true);
        until("results", () -> Screens.texts(list(top(activity))).contains("Star Racer"));
        // search_title shows the submitted keyword.
        assertEquals("star", ((TextView) page.findViewById(R.id.search_title)).getText().toString());
        ((SearchView) page.findViewById(R.id.search_view)).setQuery("sta", true);
        until("results again", () -> "sta".equals(((TextView) page.findViewById(R.id.search_title)).getText().toString()));
        // History is saved as a comma-prefixed list in submit order, so submitting "star" and then
        // "sta" gives ",star,sta".
        assertEquals(",star,sta", activity.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE).getString("history", ""));

        // Going back and reopening search shows the saved keywords, and clicking one runs that
        // search again.
        activity.onBackPressed();
        activity.findViewById(R.id.store_search_button).performClick();
        until("history", () -> top(activity) instanceof SearchFragment && Screens.texts(list(top(activity))).contains("star"));
        RecyclerView history = list(top(activity));
        for (int i = 0; i < history.getChildCount(); i++) {
            // Each history row is itself a TextView holding the keyword.
            if ("star".equals(((TextView) history.getChildAt(i)).getText().toString())) history.getChildAt(i).performClick();
        }
        until("result page", () -> top(activity) instanceof SearchResultFragment
                && Screens.texts(top(activity).getView()).contains("Star Racer"));
    }

    @Test
    public void longPressOffersDownloadAndAdd() throws Exception {
        final StoreActivity activity = startStore();
        appTile(list(top(activity)), "Sword Quest").performLongClick();
        pickFromPopup(activity.getString(R.string.add));
        // The anonymous AppDetail sets currentID to 1020 in its instance initializer, so the wait
        // polls isMyApp for that id.
        until("added", () -> API.isMyApp(new com.nordevel.fiihome.DataStructure.AppDetail() {{ currentID = 1020; }}));
        assertTrue(server.favoritesOf("0").contains(1020));

        appTile(list(top(activity)), "Sword Quest").performLongClick();
        pickFromPopup(activity.getString(R.string.download));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The popup's download request is recorded by the DownloadManager shadow, and its URI has
        // to end with history_app_id=5020.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("history_app_id=5020"));
    }

    @Test
    public void anAppOpensItsDetailPageWhoseButtonsWorkAndAddShowsInTheLauncher() throws Exception {
        final StoreActivity activity = startStore();
        appTile(list(top(activity)), "Comet Rush").performClick();
        until("detail", () -> top(activity) instanceof AppDetailFragment);
        // The detail page is complete only once three screenshots, the related rows and a
        // non-empty play count are all present.
        until("screenshots", () -> ((RecyclerView) top(activity).getView().findViewById(R.id.detail_screenshots)).getChildCount() == 3);
        until("related", () -> ((RecyclerView) top(activity).getView().findViewById(R.id.recyclerview)).getChildCount() > 0);
        until("live counts", () -> !((TextView) top(activity).getView().findViewById(R.id.detail_play)).getText().toString().isEmpty());
        View page = top(activity).getView();
        assertTrue(((TextView) page.findViewById(R.id.detail_description)).getText().toString().contains("made-up game by Comet Works"));
        assertEquals("70", ((TextView) page.findViewById(R.id.detail_play)).getText().toString());
        List<String> related = Screens.texts(page.findViewById(R.id.recyclerview));
        assertTrue(related.toString(), related.contains("More like this") && related.contains("More from Comet Works"));
        assertTrue(related.toString(), related.contains("Like Comet Rush") && !related.contains("null"));

        ((RecyclerView) page.findViewById(R.id.detail_screenshots)).getChildAt(2).findViewById(R.id.screenshot_image).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), viewer.getComponent().getClassName());
        // Clicking the third screenshot passes its index, 2, to the viewer.
        assertEquals(2, viewer.getIntExtra("index", -1));
        // The viewer shows its screenshots again when it is re-created, as on a rotation.
        ScreenshotActivity shots = Robolectric.buildActivity(ScreenshotActivity.class, viewer).setup().recreate().get();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) shots.findViewById(R.id.screenshot_viewpager);
        // The viewer recreated above still opens on screenshot 2.
        assertEquals(2, pager.getCurrentItem());
        until("screenshots shown", () -> Screens.pagesShowTheirImages(pager));

        page.findViewById(R.id.detail_play_button).performClick();
        assertEquals(AppStreamingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.detail_share_button).performClick();
        // Share starts a chooser, and the real send intent is carried in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Comet Rush"));
        page.findViewById(R.id.detail_download_button).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request is queued by the detail page's button.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        final TextView add = (TextView) page.findViewById(R.id.detail_add_button);
        add.performClick();
        // The add button's text changes to the "added" string once the add has finished.
        until("added", () -> activity.getString(R.string.added).equals(add.getText().toString()));
        store.recreate();
        until("new apps again", () -> top(store.get()) instanceof NewsFragment && list(top(store.get())).getChildCount() > 1);
        // A freshly started launcher has to include the app that was just added.
        MainActivity home = startHome();
        assertTrue(titles(home).contains("Comet Rush"));
    }
}
