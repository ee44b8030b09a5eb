/*
 * Drives the preview screens end to end under Robolectric against a StubServer started fresh for
 * each test. Its URL replaces PreplayController.serviceUrl and Preplay.adHost, so the code under
 * test talks to it. Tests either build PreplayActivity with a currentId extra, or call Preplay's
 * entry points from a plain host Activity and inspect the Intent it starts. Progress is awaited
 * with Waits.until, which pumps the main looper. Views are found by type with Waits.find or by
 * label with button. The server also records sessions and requests, which the tests read to check
 * what reached the service.
 */
package com.nordevel.preplay;

import static com.nordevel.testing.Waits.find;
import static com.nordevel.testing.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevel.preplay.activity.PreplayActivity;
import com.nordevel.preplay.controller.PreplayController;
import com.nordevel.preplay.view.ArowserView;
import com.nordevel.preplay.view.FinishView;
import com.nordevel.preplay.view.LoadingView;
import com.nordevel.preplay.view.PreplayView;
import com.nordevel.stubserver.PreviewRoutes;
import com.nordevel.stubserver.StubServer;
import com.nordevel.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PreplayTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Called before any screen loads an image, so the JNI class lookup happens here on the
        // main thread.
        Screens.initNativeGraphics();
        // A new server per test keeps sessions and request counts from earlier tests out of the
        // counts asserted below.
        server = StubServer.start(0);
        PreplayController.serviceUrl = server.url() + "/preplay/";
        Preplay.adHost = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PreplayActivity startPreview(int currentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreplayActivity.class)
                .putExtra("currentId", currentId);
        // setup() takes the activity through create, start and resume, so the preview begins as it
        // would in an app.
        return Robolectric.buildActivity(PreplayActivity.class, intent).setup().get();
    }

    /**
     * Native graphics makes text measuring and image decoding real, which the width and line-count
     * checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewLoadsTheAppConnectsAndEndsWithTheFinishViewWhoseReplayStartsAgain() throws Exception {
        PreplayActivity activity = startPreview(1002);
        final PreplayView view = activity.findViewById(R.id.preplay_view);
        final LoadingView loading = find(view, LoadingView.class);
        // The loading view is ready once it shows the app name the stub serves for 1002 and its
        // icon has a drawable.
        until("loading view with the app", () -> "Puzzle Garden".contentEquals(find(loading, TextView.class).getText())
                && find(loading, ImageView.class).getDrawable() != null);
        final ArowserView player = find(view, ArowserView.class);
        // Connecting hands the screen from the loading view to the player.
        until("connected", () -> player.getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE);
        // On this 320 dp wide screen every button of the control bar shows, its label on one line.
        ViewGroup bar = (ViewGroup) button(player, "X").getParent();
        // The fifth button ends within the player's width, so none of the five is clipped.
        assertTrue(bar.getChildAt(4).getRight() <= player.getWidth());
        for (int i = 0; i < 5; i++) assertEquals(1, ((Button) bar.getChildAt(i)).getLineCount());
        // latestSession is the session this connection opened on the stub.
        PreviewRoutes.Session session = server.preview.latestSession();
        assertTrue(session.started);

        // With a session running, stop() returns true and brings up the finish view at once, so
        // its visibility is checked without a wait.
        assertTrue(view.stop());
        final FinishView finish = find(view, FinishView.class);
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertTrue(Screens.texts(finish).contains(activity.getString(R.string.finished)));
        // The service sees the close after the view has changed, hence the wait.
        until("session closed on the service", () -> session.closed);

        // find returns the first Button in child order, which in the finish view is replay.
        Button replay = find(finish, Button.class);
        replay.performClick();
        // Replay opens a new session, the second this test's server has seen, and the player shows
        // again.
        until("a second session", () -> server.preview.sessions.size() == 2
                && server.preview.latestSession().started && player.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anAppThatCannotBePlayedEndsWithTheUnplayableMessageAndItsDetailOpensNoOtherApp() throws Exception {
        PreplayActivity activity = startPreview(1002);
        final PreplayView view = activity.findViewById(R.id.preplay_view);
        final ArowserView player = find(view, ArowserView.class);
        until("connected", () -> player.getVisibility() == View.VISIBLE);
        // Ends the 1002 session so the same view can start 1006, which must end on the unplayable
        // message.
        view.stop();
        view.start(1006);
        final FinishView finish = find(view, FinishView.class);
        final String unplayable = NordevelMessage.getMessage(NordevelMessage.Message.unarowsable);
        until("finish view", () -> finish.getVisibility() == View.VISIBLE && Screens.texts(finish).contains(unplayable));
        // Drops the intents started during setup so the assertion below sees only what the detail
        // click starts.
        shadowOf(activity).clearNextStartedActivities();
        button(finish, NordevelMessage.getMessage(NordevelMessage.Message.detail)).performClick();
        // For an app that cannot be played, the detail button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adOpensThePreviewTheAdServiceNamesOnceInsideItsCoolDown() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Preplay.init(host, "demo-developer-key");
        Preplay.showAd(host);
        // The ad answer comes back asynchronously, so the looper is pumped until an intent is
        // queued; peek leaves it in the queue.
        until("ad preview started", () -> shadowOf(host).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so later checks see only new
        // starts.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PreplayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1001, started.getIntExtra("currentId", -1));
        assertTrue(started.getBooleanExtra("isAd", false));

        // Counting requests shows that the second ad call reached the server even though it opens
        // nothing.
        int before = server.requests.size();
        Preplay.showAd(host);
        until("second ad answered", () -> server.requests.size() > before);
        // The pause and a final idle let any answer still in flight post to the main looper before
        // the assertion that no preview started.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());

        // The ad intent, extras included, still builds a preview whose preplay view sits in the
        // layout.
        PreplayActivity ad = Robolectric.buildActivity(PreplayActivity.class, started).setup().get();
        assertNotNull(ad.findViewById(R.id.preplay_view).getParent());
    }

    @Test
    public void showPreplayOpensThePreviewOfTheIdWhichKeepsTheDeveloperKey() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Preplay.init(host, "demo-developer-key");
        Preplay.showPreplay(host, 1003);
        // showPreplay starts the activity without a server round trip, so no wait is needed.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(1003, started.getIntExtra("currentId", -1));
        // Creating the activity from that intent must leave Preplay.developerKey holding the key
        // given to init.
        Robolectric.buildActivity(PreplayActivity.class, started).setup();
        assertEquals("demo-developer-key", Preplay.developerKey);
    }

    @Test
    public void aCallersPreplayLayoutShowsTheIconsOfItsControlBar() throws Exception {
        // PreplayLayout reads its own static server URL, separate from the two set in setUp.
        PreplayLayout.ArowserUrl = server.url();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PreplayLayout layout = new PreplayLayout(host, null, 0, GraphicView.EncodeType.H264);
        host.setContentView(layout);
        // The second child of mainLayout is the control bar.
        final ViewGroup bar = (ViewGroup) layout.mainLayout.getChildAt(1);
        // Passes only once the bar holds five images and each has its drawable; an empty bar keeps
        // failing until its children arrive.
        until("control icons", () -> {
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (((ImageView) bar.getChildAt(i)).getDrawable() == null) return false;
            }
            return bar.getChildCount() == 5;
        });
    }

    /** The button under the root that shows the text, or null. */
    private static Button button(View root, String text) {
        // Depth-first in child order, returning the first match or null; contentEquals lets any
        // CharSequence label match the string.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Button found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
