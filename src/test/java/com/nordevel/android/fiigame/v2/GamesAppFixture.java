/*
 * Gives each games-app test a fresh stub server and a reset app. Before each test it starts the
 * server, points the app's hosts at it, clears the home page fragment's static fields and the
 * fragment tag stack, and marks the intro as seen; after each test it stops the server. startApp
 * relies on that setup: it runs MainActivity through its full lifecycle and keeps the controller,
 * so a test can recreate the activity later.
 */
package com.nordevel.android.fiigame.v2;

import static com.nordevel.testing.Waits.until;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.nordevel.android.fiigame.v2.Activity.MainActivity;
import com.nordevel.android.fiigame.v2.Fragment.HomePageFragment;
import com.nordevel.android.fiigame.v2.Tools.NordevelFragmentTags;
import com.nordevel.stubserver.StubServer;
import com.nordevel.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the stand-in and the games app as its start does; the app's static state is new each test. */
public abstract class GamesAppFixture {
    protected StubServer server;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        Screens.initNativeGraphics();
        // Port 0 lets the server choose a free port, so the URL only exists after start; that is
        // why pointAt has to come after this line.
        server = StubServer.start(0);
        GamesAppStart.pointAt(server);
        // Static fields outlive a single test in the same JVM, so they are cleared here; otherwise
        // a new start could reuse a home page fragment or download flag left by an earlier test.
        ReflectionHelpers.setStaticField(HomePageFragment.class, "HOME_PAGE_FRAGMENT", null);
        ReflectionHelpers.setStaticField(HomePageFragment.class, "downloading", false);
        while (NordevelFragmentTags.count() > 0) NordevelFragmentTags.pop();
        // The intro has been seen, unless a test says otherwise.
        RuntimeEnvironment.getApplication().getSharedPreferences("demo", Context.MODE_PRIVATE)
                .edit().putBoolean("demo_page", false).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity startApp() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // Returns only once the home list has an adapter and at least one laid-out row, so callers
        // see content loaded from the server rather than an empty list.
        until("home page", () -> {
            RecyclerView home = (RecyclerView) activity.findViewById(R.id.recycler_view);
            return home != null && home.getAdapter() != null && home.getChildCount() > 0;
        });
        return activity;
    }
}
