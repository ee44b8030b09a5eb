/*
 * Launches the games app once against a stub server and reports what it shows, instead of
 * asserting anything. pointAt rewrites the static host settings of the app and its libraries to
 * the server's URL; the fixture's setup also calls it. The start test then builds MainActivity,
 * waits until the home list has rows, prints every text under the window and writes a PNG of the
 * screen.
 */
package com.nordevel.android.fiigame.v2;

import static com.nordevel.testing.Waits.until;

import com.calrilia.gbloginlibrary.LoginRequest;
import com.nordevel.android.fiigame.v2.Activity.MainActivity;
import com.nordevel.android.fiigame.v2.DataStructure.Market;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.DownloadAPK;
import com.nordevel.android.fiigame.v2.Tools.Utility;
import com.nordevel.preplay.Preplay;
import com.nordevel.preplay.PreplayLayout;
import com.nordevel.preplay.controller.PreplayController;
import com.nordevel.stubserver.StubServer;
import com.nordevel.testing.Screens;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The games app's start, as Android would launch it, against the stand-in server:
 * {@code mvn -q test -Dtest=GamesAppStart}. It prints what the home screen shows and writes
 * target/games-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesAppStart {

    /** Points every host setting that the games app calls at the stand-in. */
    public static void pointAt(StubServer server) {
        // All of these are static fields, so they have to be set before the activity is built; the
        // start fetches from them straight away.
        API.HOST = server.url();
        Market.NORDEVEL_URL = server.url();
        Utility.IMAGE_PROXY_HOST = server.url();
        // The URL ends with the query key, so the package name is appended directly. For this app
        // it gives the server URL plus
        // /game/app/download/?package_name=com.nordevel.android.fiigame.v2, as the update test
        // expects.
        DownloadAPK.DOWNLOAD_URL = server.url() + "/game/app/download/?package_name=";
        // The trailing slash is part of the value, so the URL is used exactly as written.
        PreplayController.serviceUrl = server.url() + "/preplay/";
        Preplay.adHost = server.url();
        PreplayLayout.ArowserUrl = server.url();
        LoginRequest.portalHost = server.url();
    }

    @Test
    public void start() throws Exception {
        Screens.initNativeGraphics();
        StubServer server = StubServer.start(0);
        // finally stops the server even when the wait times out or the activity fails to start.
        try {
            pointAt(server);
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Same readiness rule as the fixture's startApp: an adapter and at least one child row
            // in the home list.
            until("home page", () -> {
                RecyclerView home = (RecyclerView) activity.findViewById(R.id.recycler_view);
                return home != null && home.getAdapter() != null && home.getChildCount() > 0;
            });
            // Lists the texts of the whole decor view, toolbar and drawer included, not just the
            // main frame.
            for (String text : Screens.texts(activity.getWindow().getDecorView())) System.out.println(text);
            System.out.println("Screen written to " + Screens.png(activity, "games-app"));
        } finally {
            server.stop();
        }
    }
}
