/*
 * A session runs across three threads. The single worker executor makes every REST call in turn
 * and opens the socket. The single sender executor writes each outgoing frame in call order. One
 * reader thread per channel decodes incoming frames and calls the listener. start leads to
 * openChannel and then to read. end, fail and stopArowser each clear active and close the channel,
 * and stopArowser also asks the service to close the session. The volatile active flag and the
 * current socket are shared across these threads, and they decide whether a late reply or a
 * dropped connection still reaches the listener.
 */
package com.nordevel.preplay.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nordevel.preplay.NordevelMessage;
import com.nordevel.preplay.Preplay;
import com.nordevel.preplay.rest.NordevelService;
import com.nordevel.preplay.structure.AppDetail;
import com.nordevel.preplay.structure.Arowser;
import com.nordevel.preplay.view.PreplayView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Runs one preview session for a PreplayView: asks the preview service for the app
 * (sdk/arowser), starts it (action/init), then keeps a socket to the session's urlArowserBase.
 * Frames on that socket are one type byte, a 4-byte length and the payload: video, audio,
 * rotation, delay, scale, finish and error come down; hello, touch, back, resolution, audio on/off
 * and Facebook Live go up.
 */
public class PreplayController {
    private static final String TAG = "PreplayController";
    /** The preview service; a setting that starts and tests point at the stand-in. */
    public static String serviceUrl = "https://preplay.service.example/service/";

    /**
     * These are the type bytes of the frame header. HELLO and 10 to 14 are only sent, and 1 to 7
     * are only read; any other value that arrives is read and skipped.
     */
    public static final int FRAME_HELLO = 0, FRAME_VIDEO = 1, FRAME_AUDIO = 2, FRAME_ROTATION = 3,
            FRAME_DELAY = 4, FRAME_SCALE = 5, FRAME_FINISH = 6, FRAME_ERROR = 7, FRAME_TOUCH = 10,
            FRAME_BACK = 11, FRAME_RESOLUTION = 12, FRAME_AUDIO_ENABLE = 13, FRAME_FACEBOOK_LIVE = 14;

    /**
     * The worker thread sets this once the sdk request succeeds, and start clears it. Other
     * methods copy it to a local before use, because a new start may replace it.
     */
    public Arowser.SdkResponse.SdkResult sdkResult;
    private final Context context;
    private final PreplayControllerListener listener;
    private final NordevelService service;
    /**
     * This has one thread, so REST calls run strictly in the order they were queued. The separate
     * sender thread keeps socket writes from queuing behind a slow request.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String token;
    /**
     * This is written and read on several threads. Once it is false, start drops whatever its
     * pending requests return.
     */
    private volatile boolean active;
    private volatile Socket socket;
    private volatile DataOutputStream out;
    private volatile boolean audioEnabled = true;
    /**
     * The first audio frame creates this lazily and closeChannel releases it; both do so under
     * this object's lock.
     */
    private AudioController audioController;

    public PreplayController(Context context, PreplayControllerListener listener) {
        this.context = context;
        this.listener = listener;
        // serviceUrl is read only here, so changing it affects controllers built afterwards, not
        // this one.
        service = new Retrofit.Builder().baseUrl(serviceUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(NordevelService.class);
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns at once while the requests run on the worker. Every failure ends in fail, which
     * reports onError and then onFinish.
     */
    public void start(final int currentId) {
        active = true;
        sdkResult = null;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<Arowser.SdkResponse> sdk = service.getSdk(currentId, Locale.getDefault().toString(),
                            "480x800", context.getPackageName(), Preplay.developerKey).execute();
                    // stopArowser may have run while the request blocked. In that case the reply
                    // is dropped and nothing is reported.
                    if (!active) return;
                    // A failed status, an empty body and a body without a result all count as an
                    // app that can't be previewed.
                    if (!sdk.isSuccessful() || sdk.body() == null || sdk.body().result == null) {
                        fail(PreplayView.PreplayError.arowser, NordevelMessage.Message.unarowsable);
                        return;
                    }
                    sdkResult = sdk.body().result;
                    // showLoadingView is posted to the main thread, while onStart below is called
                    // directly on the worker thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.showLoadingView();
                        }
                    });
                    listener.onStart(sdkResult.appDetail);
                    String key = sdkResult.accessKey;
                    // With a token the three-argument init is used; without one, the key-only one.
                    Response<Arowser.InitResponse> init = (token != null
                            ? service.init(key, token, "false") : service.init(key)).execute();
                    if (!active) return;
                    if (!init.isSuccessful()) {
                        fail(PreplayView.PreplayError.arowser, NordevelMessage.Message.busy);
                        return;
                    }
                    // openChannel runs here on the worker, so the connect and the hello step hold
                    // up any REST call queued after this task.
                    openChannel(key);
                } catch (IOException e) {
                    Log.e(TAG, "start", e);
                    fail(PreplayView.PreplayError.network, NordevelMessage.Message.network);
                }
            }
        });
    }

    /**
     * socket and out are set before the hello frame, because send reads out and drops the frame
     * when it is null.
     */
    private void openChannel(String key) {
        try {
            Uri base = Uri.parse(sdkResult.urlArowserBase);
            final Socket channel = new Socket(base.getHost(), base.getPort());
            socket = channel;
            out = new DataOutputStream(channel.getOutputStream());
            // The first frame carries the access key as UTF-8 bytes. onConnect follows once that
            // frame is queued, not once it is written.
            send(FRAME_HELLO, key.getBytes(StandardCharsets.UTF_8));
            final DataInputStream in = new DataInputStream(new BufferedInputStream(channel.getInputStream()));
            listener.onConnect();
            // Each channel gets its own reader thread, which is handed the channel so it can later
            // tell whether it still owns the current socket.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    read(channel, in);
                }
            }, "preplay-stream").start();
        } catch (IOException e) {
            Log.e(TAG, "channel", e);
            fail(PreplayView.PreplayError.socket, NordevelMessage.Message.disconnect);
        }
    }

    /**
     * Loops until a finish or error frame arrives or the stream throws. The throw is also how
     * closeChannel stops it: closing the socket makes the blocked read fail.
     */
    private void read(Socket channel, DataInputStream in) {
        try {
            while (true) {
                // The header is one unsigned type byte and then a big-endian int length. The
                // payload is read whole before it is decoded, so an unknown type skips exactly its
                // own bytes.
                int type = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                // ByteBuffer is big-endian by default, matching DataInputStream. Rotation and
                // scale read a 4-byte float, and delay reads an 8-byte long, from the start of the
                // payload; for example, bytes 00 00 00 00 00 00 00 FA give a delay of 250.
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                switch (type) {
                    case FRAME_VIDEO:
                        listener.onVideo(payload);
                        break;
                    case FRAME_AUDIO:
                        onAudio(payload);
                        break;
                    case FRAME_ROTATION:
                        listener.onOrientationChange(buffer.getFloat());
                        break;
                    case FRAME_DELAY:
                        listener.onDelay(buffer.getLong());
                        break;
                    case FRAME_SCALE:
                        listener.onResolutionChange(buffer.getFloat());
                        break;
                    // The payload is the UTF-8 message handed to onFinish, and returning ends this
                    // reader thread.
                    case FRAME_FINISH:
                        end(new String(payload, StandardCharsets.UTF_8));
                        return;
                    // The error frame's payload is ignored, and the user sees the generic error
                    // message.
                    case FRAME_ERROR:
                        fail(PreplayView.PreplayError.arowser, NordevelMessage.Message.error);
                        return;
                }
            }
        } catch (IOException e) {
            // A channel that stop closed, even if a new session has started since, fails nothing.
            if (active && socket == channel) fail(PreplayView.PreplayError.socket, NordevelMessage.Message.disconnect);
        }
    }

    /**
     * Shares the lock with closeChannel, so creating or feeding audioController never overlaps its
     * release. Frames that come while audio is off are dropped, not buffered.
     */
    private synchronized void onAudio(byte[] payload) {
        if (!audioEnabled) return;
        if (audioController == null) {
            audioController = new AudioController();
            audioController.initAudio(44100, 2);
        }
        audioController.putInputBuffer(payload);
    }

    /**
     * Each step checks for null, so a second call does nothing more. Nulling out makes later sends
     * return false.
     */
    private synchronized void closeChannel() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
        if (audioController != null) {
            audioController.finishAudio();
            audioController = null;
        }
    }

    /**
     * This is the normal end after a finish frame: onFinish gets the server's text and onError is
     * not called.
     */
    private void end(String message) {
        active = false;
        closeChannel();
        listener.onFinish(message);
    }

    /**
     * onError comes first, then onFinish with the localized text for message, both on whichever
     * thread hit the failure.
     */
    private void fail(PreplayView.PreplayError error, NordevelMessage.Message message) {
        active = false;
        closeChannel();
        listener.onError(error);
        listener.onFinish(NordevelMessage.getMessage(message));
    }

    /**
     * out is copied first, so a channel closed in the meantime can't null the stream under the
     * queued write. Returns false only when no channel is open, and true even if the later write
     * fails, which is only logged.
     */
    private boolean send(final int type, final byte[] payload) {
        final DataOutputStream stream = out;
        if (stream == null) return false;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locking the stream keeps the type, length and payload of one frame together.
                    // With a single sender thread, frames also leave in the order send was called.
                    synchronized (stream) {
                        stream.writeByte(type);
                        stream.writeInt(payload.length);
                        stream.write(payload);
                        stream.flush();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "send", e);
                }
            }
        });
        return true;
    }

    /**
     * Returns false when the session already ended or never started, so only the first of repeated
     * stops calls onFinish.
     */
    public boolean stopArowser(String message) {
        if (!active) return false;
        active = false;
        // The session is copied because the close request runs later on the worker, after start
        // may have set a new sdkResult. It queues behind any REST call already waiting there.
        final Arowser.SdkResponse.SdkResult session = sdkResult;
        if (session != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        service.close(session.accessKey).execute();
                    } catch (IOException e) {
                        Log.e(TAG, "close", e);
                    }
                }
            });
        }
        // Unlike end and fail, this passes the caller's message to onFinish as given.
        closeChannel();
        listener.onFinish(message);
        return true;
    }

    public boolean sendBack() {
        // Only this sender checks active; the others rely on send refusing when out is null.
        return active && send(FRAME_BACK, new byte[0]);
    }

    public void sendTouchEvent(int action, ArrayList<Integer> pointerList) {
        // The payload is the action, then pointerList.size() / 2 as a count, then every value as
        // an int. Four values give a count of 2 and a payload of 8 + 16 = 24 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(8 + 4 * pointerList.size());
        buffer.putInt(action).putInt(pointerList.size() / 2);
        for (int value : pointerList) buffer.putInt(value);
        send(FRAME_TOUCH, buffer.array());
    }

    public void setResolution() {
        send(FRAME_RESOLUTION, new byte[0]);
    }

    public void setAudioEnable(boolean enable) {
        // The local flag changes even when no channel is open, and while it is false incoming
        // audio frames are dropped.
        audioEnabled = enable;
        send(FRAME_AUDIO_ENABLE, new byte[]{(byte) (enable ? 1 : 0)});
    }

    public void sendFacebookLive(String rtmpUrl, int orientation, boolean vertical) {
        byte[] url = rtmpUrl.getBytes(StandardCharsets.UTF_8);
        // The payload is a 4-byte orientation, one byte that is 1 for vertical, then the URL in
        // UTF-8; a 20-byte URL gives 25 bytes.
        send(FRAME_FACEBOOK_LIVE, ByteBuffer.allocate(5 + url.length).putInt(orientation)
                .put((byte) (vertical ? 1 : 0)).put(url).array());
    }

    public void getFavorite() {
        // This runs on the worker after any queued session calls. A null body reports nothing, and
        // a network failure reports onError from the worker thread.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AppDetail> favorites = service.getFavorite().execute().body();
                    if (favorites != null) listener.onFavorite(favorites.toArray(new AppDetail[0]));
                } catch (IOException e) {
                    listener.onError(PreplayView.PreplayError.network);
                }
            }
        });
    }

    /** Hands what the user copies to the running app. */
    public void initClipboardListener() {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each call adds another listener to the system clipboard.
        clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipData clip = clipboard.getPrimaryClip();
                final Arowser.SdkResponse.SdkResult session = sdkResult;
                // Clip changes outside an active session, before the sdk reply arrives, or with no
                // items are ignored.
                if (!active || session == null || clip == null || clip.getItemCount() == 0) return;
                // Only the first item is sent, coerced to text.
                final String text = String.valueOf(clip.getItemAt(0).coerceToText(context));
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the key captured when the clip changed, not the current
                            // sdkResult.
                            service.setClipboard(session.accessKey, text).execute();
                        } catch (IOException e) {
                            Log.e(TAG, "clipboard", e);
                        }
                    }
                });
            }
        });
    }
}
