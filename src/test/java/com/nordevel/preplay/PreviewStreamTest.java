/*
 * Streams a preview from the StubServer through a PreplayView built by hand in a plain Activity,
 * with ShadowMediaCodec decoders counting the buffers each handles. setUp wires the listener and
 * hands the video view a surface texture as a window would. Only then does it start app 1001, so
 * the decoder has a surface from the first frame. The tests check decoding, rotation, the delay
 * display, how touches map back to the service, release of audio and surface once the session
 * ends, and the socket error when the stream breaks.
 */
package com.nordevel.preplay;

import static com.nordevel.testing.Waits.find;
import static com.nordevel.testing.Waits.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.nordevel.preplay.controller.PreplayController;
import com.nordevel.preplay.view.ArowserView;
import com.nordevel.preplay.view.FinishView;
import com.nordevel.preplay.view.PreplayView;
import com.nordevel.preplay.view.PreplayViewListener;
import com.nordevel.preplay.view.VideoView;
import com.nordevel.stubserver.PreviewRoutes;
import com.nordevel.stubserver.StubServer;
import com.nordevel.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PreviewStreamTest {
    private StubServer server;
    /**
     * Written from decoder callbacks and read in until conditions, hence atomic.
     */
    private final AtomicInteger videoDecoded = new AtomicInteger();
    private final AtomicInteger audioDecoded = new AtomicInteger();
    /**
     * The last error the listener reported; null until one arrives.
     */
    private final AtomicReference<PreplayView.PreplayError> error = new AtomicReference<>();
    private Activity activity;
    private PreplayView view;
    private ArowserView player;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        PreplayController.serviceUrl = server.url() + "/preplay/";
        // The device's decoders belong to the host: Robolectric's stand in for them here.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024,
                (in, out) -> videoDecoded.incrementAndGet()));
        // Each callback counts one buffer that the decoder processed.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1024, 4096,
                (in, out) -> audioDecoded.incrementAndGet()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PreplayView(activity);
        // Only onError matters here; the other callbacks are left empty.
        view.setListener(new PreplayViewListener() {
            public void onClick(PreplayView.PreplayClick click) {
            }

            public void onConnected(PreplayView preplayView) {
            }

            public void onDisconnected(PreplayView preplayView) {
            }

            public void onDelay(PreplayView preplayView, long milliSeconds) {
            }

            public void onOrientationChange(float angle) {
            }

            public void onError(PreplayView preplayView, PreplayView.PreplayError e) {
                error.set(e);
            }
        });
        activity.setContentView(view);
        player = find(view, ArowserView.class);
        // The window hands the video view its surface.
        VideoView video = player.videoView;
        SurfaceTexture texture = new SurfaceTexture(0);
        video.setSurfaceTexture(texture);
        // 480x800 is the size the touch mapping checked below is computed against.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 800);
        // Lets work posted by the surface callback run before the stream starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.start(1001);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void streamFeedsTheDecodersTurnsTheViewShowsTheDelayAndTakesTouchesAndBack() throws Exception {
        // At least three video buffers and one audio buffer show that both decoders are fed.
        until("frames decoded", () -> videoDecoded.get() >= 3 && audioDecoded.get() >= 1);
        until("rotation", () -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        view.showDelay(true);
        // With the delay shown, the player's texts include the measured value, 42 ms against this
        // server.
        until("delay", () -> Screens.texts(player).contains("42 ms"));

        VideoView video = player.videoView;
        float w = video.getWidth(), h = video.getHeight();
        long now = SystemClock.uptimeMillis();
        // A press a quarter in from the top left of the video view.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w / 4, h / 4, 0));
        // The session the view opened in setUp, which logs the touches the client sends.
        PreviewRoutes.Session session = server.preview.latestSession();
        until("touch on the stand-in", () -> !session.touches.isEmpty());
        // Turned by 90 degrees, a quarter in from the top left is (360, 200) in the 480x800 space.
        assertArrayEquals(new int[]{1, 360, 200}, session.touches.get(0));

        // Reaches the AudioTrack through private fields before back(), since the ended session may
        // drop these references.
        Object audio = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "preplayController"), "audioController");
        AudioTrack track = ReflectionHelpers.getField(audio, "audioTrack");
        // back() ends the session and brings up the finish view with the message the service
        // sends.
        view.back();
        final FinishView finish = find(view, FinishView.class);
        until("finish view", () -> finish.getVisibility() == View.VISIBLE);
        assertTrue(Screens.texts(finish).contains(PreviewRoutes.FINISH_MESSAGE));
        // The ended session has let its audio go, and a window that takes the surface away its
        // decoder's surface too.
        until("audio released", () -> track.getState() == AudioTrack.STATE_UNINITIALIZED);
        // Held before the texture goes, so its validity can be checked afterwards.
        Surface surface = ReflectionHelpers.getField(video, "surface");
        video.getSurfaceTextureListener().onSurfaceTextureDestroyed(video.getSurfaceTexture());
        assertFalse(surface.isValid());
    }

    @Test
    public void aBrokenStreamGivesTheSocketError() throws Exception {
        // Waiting for exactly three frames sent makes sure the stream is running before it is cut.
        until("connected", () -> server.preview.latestSession() != null
                && server.preview.latestSession().videoFramesSent == 3);
        server.preview.latestSession().drop();
        // The listener must report the broken stream as the socket error.
        until("socket error", () -> error.get() == PreplayView.PreplayError.socket);
    }
}
