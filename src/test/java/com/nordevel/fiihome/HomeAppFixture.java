/*
 * Gives each home-app test a fresh stub server and a reset app. Before each test it starts the
 * server, points the app's hosts at it, and clears the static app list, login token, user,
 * shared-preference singleton and the three store fragment instances; after each test it stops the
 * server. startHome launches MainActivity and waits until the launcher grid is fully drawn. The
 * tile and titles helpers then read tiles in on-screen order, which the tests use to check grid
 * order and to click tiles by name.
 */
package com.nordevel.fiihome;

import static com.nordevel.testing.Waits.until;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevel.fiihome.Activity.MainActivity;
import com.nordevel.fiihome.DataStructure.UserInfo;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.stubserver.StubServer;
import com.nordevel.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Starts the stand-in and the home app as its start does; the app's static state is new each test. */
public abstract class HomeAppFixture {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        Screens.initNativeGraphics();
        server = StubServer.start(0);
        HomeAppStart.pointAt(server);
        // Static state outlives a single test in the same JVM, so these resets make each test
        // start with no saved apps, no token, no signed-in user and new singletons.
        API.myAppDetails = new com.nordevel.fiihome.DataStructure.AppDetail[0];
        API.loginToken = null;
        UserInfo.me = null;
        ReflectionHelpers.setStaticField(com.nordevel.fiihome.SharedPreference.MyAppsSharedPref.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(com.nordevel.fiihome.Fragment.Store.NewsFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(com.nordevel.fiihome.Fragment.Store.TopFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(com.nordevel.fiihome.Fragment.Store.CategoryFragment.class, "instance", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity startHome() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready means an adapter, at least two tiles (the built-in Store and Settings tiles always
        // lead the grid in these tests), and every visible tile's icon drawable loaded.
        until("launcher grid", () -> {
            RecyclerView grid = grid(activity);
            if (grid.getAdapter() == null || grid.getChildCount() < 2) return false;
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) tile(activity, i).findViewById(R.id.app_icon)).getDrawable() == null) return false;
            }
            return true;
        });
        return activity;
    }

    protected static RecyclerView grid(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    /**
     * position is a child index among the tiles laid out now, not an adapter position; getChildAt
     * returns null if it is out of range.
     */
    protected static View tile(MainActivity activity, int position) {
        return grid(activity).getChildAt(position);
    }

    /**
     * Matches the displayed name exactly. A missing tile fails with its title in an AssertionError
     * instead of a null pointer later.
     */
    protected static View tile(MainActivity activity, String title) {
        RecyclerView grid = grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (title.equals(((TextView) tile.findViewById(R.id.app_name)).getText().toString())) return tile;
        }
        throw new AssertionError("no tile " + title);
    }

    /**
     * Returns the names in on-screen child order, so list comparisons check the grid's order as
     * well as its contents.
     */
    protected static java.util.List<String> titles(MainActivity activity) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        RecyclerView grid = grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return titles;
    }
}
