/*
 * Launches the home launcher's MainActivity under Robolectric with native graphics, against a
 * local StubServer that holds two favourite app ids for user "0". It waits until the launcher grid
 * has at least four tiles and every tile shows an icon. pointAt has to run before the activity is
 * built, because the app reads the static host fields that it rewrites. After a short idle, the
 * test prints each text on screen and saves a PNG. The server is stopped in the finally block even
 * when a wait times out.
 */
package com.nordevel.fiihome;

import static com.nordevel.testing.Waits.until;

import android.support.v7.widget.RecyclerView;

import com.nordevel.fiihome.Activity.MainActivity;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;
import com.nordevel.preplay.PreplayLayout;
import com.nordevel.preplay.controller.PreplayController;
import com.nordevel.stubserver.StubServer;
import com.nordevel.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home app's start, as Android would launch it, against the stand-in server:
 * {@code mvn -q test -Dtest=HomeAppStart}. It prints what the launcher grid shows and writes
 * target/home-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAppStart {

    /** Points every host setting that the home app calls at the stand-in. */
    public static void pointAt(StubServer server) {
        // API.HOST takes the bare server URL, while the download URL ends in "history_app_id=" so
        // that the app can append an app id to it.
        API.HOST = server.url();
        Utility.NordevelDownloadUrl = server.url() + "/service/app/appdownload?app_type=A&history_app_id=";
        PreplayController.serviceUrl = server.url() + "/preplay/";
        PreplayLayout.ArowserUrl = server.url();
    }

    @Test
    public void start() throws Exception {
        Screens.initNativeGraphics();
        StubServer server = StubServer.start(0);
        try {
            // The hosts are redirected before the favourites are seeded or the activity is built,
            // so the first requests the app makes already reach this server.
            pointAt(server);
            server.favoritesOf("0").add(1001);
            server.favoritesOf("0").add(1002);
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            until("launcher grid", () -> {
                RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
                // The grid counts as not ready while it has no adapter or fewer than four
                // children, or while any tile's app_icon drawable is still null because its image
                // has not loaded.
                if (grid.getAdapter() == null || grid.getChildCount() < 4) return false;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (((android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.app_icon)).getDrawable() == null) return false;
                }
                return true;
            });
            // Idling the main looper for half a second lets posted main-thread work finish before
            // the texts and the screenshot are captured.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            for (String text : Screens.texts(activity.getWindow().getDecorView())) System.out.println(text);
            System.out.println("Screen written to " + Screens.png(activity, "home-app"));
        } finally {
            server.stop();
        }
    }
}
