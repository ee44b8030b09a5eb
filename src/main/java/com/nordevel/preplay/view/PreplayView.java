/*
 * Hosts one remote app session as a RelativeLayout: it reads its XML attributes, inflates its
 * layout, stacks a finish view and a loading view over the streaming ArowserView, and hands the
 * session to a PreplayController. The controller reports back through the
 * PreplayControllerListener callbacks, which switch which of the three views is shown and pass
 * video bytes on to the ArowserView. Buttons, touches and settings from the child views go back to
 * the controller through the ArowserView, FinishView and VideoView listener methods. A
 * Ready/Connecting/Playing state guards start(). Most callbacks cast the context to Activity to
 * post view changes, so the view must be created with an Activity.
 */
package com.nordevel.preplay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordevel.preplay.GraphicView;
import com.nordevel.preplay.Preplay;
import com.nordevel.preplay.R;
import com.nordevel.preplay.controller.PreplayController;
import com.nordevel.preplay.controller.PreplayControllerListener;
import com.nordevel.preplay.structure.AppDetail;
import com.nordevel.preplay.tool.NordevelAnalysis;

import java.util.ArrayList;

public class PreplayView extends RelativeLayout implements PreplayControllerListener, ArowserView.ArowserViewListener, FinishView.FinishViewListener, VideoView.VideoViewListener {
    private final String TAG = "PreplayView";
    private PreplayViewListener listener;
    private PreplayController preplayController;
    private Handler repeatHandler;

    /**
     * currentId is the id handed to PreplayController.start; it comes from the current_id
     * attribute or from start(int).
     */
    private int historyId, currentId, loadingCount = 0;

    /**
     * autoConnect makes init() call start() as its last step, controlBar is passed to the
     * ArowserView in init(), and touchable set to false makes onInterceptTouchEvent take every
     * touch away from the children.
     */
    private boolean autoConnect = false, controlBar = true, touchable = true;

    private GraphicView.EncodeType encodeType = GraphicView.EncodeType.H264;

    /**
     * Layout ids for custom loading and finish views, filled from the loading_layout and
     * finish_layout attributes; -1 means none was given.
     */
    private int loadingLayoutId = -1, finishLayoutId = -1;

    private ArowserView arowserView;
    private FinishView finishView;

    /**
     * Moves Ready to Connecting in start(), Connecting to Playing in onConnect(), and any state
     * back to Ready in onFinish().
     */
    private PreplayState preplayState = PreplayState.Ready;

    private RelativeLayout preplayLayout;
    private LoadingView loadingView;

    private Context context;

    private boolean autoRotate = true;

    private String token;

    /**
     * Last angle from onOrientationChange, cut to an int; it stays 0 until the first change and is
     * sent by setFacebookLive.
     */
    private int orientation;

    public enum PreplayClick {
        download, problem, share
    }

    private enum PreplayState {
        Ready, Connecting, Playing;
    }

    public enum PreplayError {
        network, arowser, socket
    }

    public void setListener(PreplayViewListener listener) {
        this.listener = listener;
    }

    /**
     * Runs at the end of every constructor, after the attribute fields are set, because the layout
     * ids, controlBar and autoConnect are read here.
     */
    private void init() {
        // A host context that implements the listener is used by default; a later setListener call
        // replaces it.
        if (context instanceof PreplayViewListener) {
            listener = (PreplayViewListener) context;
        }
        NordevelAnalysis.save(context);

        inflate(context, R.layout.preplay_layout, this);

        loadingView = new LoadingView(context, loadingLayoutId);

        finishView = new FinishView(context, finishLayoutId);

        preplayLayout = (RelativeLayout) findViewById(R.id.preplay_layout);
        preplayLayout.addView(finishView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The loading view is added after the finish view, so it draws on top if both are visible.
        preplayLayout.addView(loadingView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        arowserView = (ArowserView) findViewById(R.id.preplay_arowser);
        arowserView.setListener(this, this);

        finishView.setListener(this);

        arowserView.setControlBar(controlBar);

        // The controller must exist before start() can run, which is why the autoConnect check
        // comes last.
        preplayController = new PreplayController(getContext(), this);
        preplayController.initClipboardListener();

        // Both overlays start hidden; onStart, onConnect and onFinish decide later which one
        // shows.
        loadingView.setVisibility(GONE);

        finishView.setVisibility(View.GONE);

        if (autoConnect) start();
    }

    public PreplayView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Used when the view is inflated from XML; attributes are read before init() because init()
     * depends on them.
     */
    public PreplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        currentId = (Integer) getAttributeValue(attrs, R.styleable.PreplayView_current_id, Integer.class);
        // When an attribute is absent, getAttributeValue returns true for booleans, so an
        // XML-inflated view connects on its own and shows the control bar unless the layout sets
        // these to false.
        autoConnect = (Boolean) getAttributeValue(attrs, R.styleable.PreplayView_auto, Boolean.class);
        controlBar = (Boolean) getAttributeValue(attrs, R.styleable.PreplayView_control_bar, Boolean.class);
        // This key is static, so it is shared by all instances and the last inflated view that
        // gives one wins. Without the attribute, the key given to Preplay.init stays.
        String developerKey = (String) getAttributeValue(attrs, R.styleable.PreplayView_developer_key, String.class);
        if (developerKey != null) Preplay.developerKey = developerKey;

        // An absent encode_type gives -1, which matches neither case, so the H264 default stays; 0
        // selects Image and 1 selects H264.
        int encodeType = (Integer) getAttributeValue(attrs, R.styleable.PreplayView_encode_type, Integer.class);
        switch (encodeType) {
            case 0:
                this.encodeType = GraphicView.EncodeType.Image;
                break;
            case 1:
                this.encodeType = GraphicView.EncodeType.H264;
                break;
        }

        // With a null class the helper returns the referenced resource id itself, e.g. a layout
        // id, or -1 when the attribute is absent.
        loadingLayoutId = (Integer) getAttributeValue(attrs, R.styleable.PreplayView_loading_layout, null);
        finishLayoutId = (Integer) getAttributeValue(attrs, R.styleable.PreplayView_finish_layout, null);

        init();
    }

    public PreplayView(Context context, GraphicView.EncodeType encodeType) {
        super(context);
        this.context = context;
        this.encodeType = encodeType;

        init();
    }

    public void start(int currentId) {
        this.currentId = currentId;
        start();
    }

    /**
     * Only a view in Ready state starts a session, so a second call while connecting or playing is
     * logged and ignored. The token is pushed on each start, so setToken must come before start()
     * to take effect.
     */
    public void start() {
        if (preplayState == PreplayState.Ready) {
            preplayState = PreplayState.Connecting;
            if (token != null) {
                preplayController.setToken(token);
            }
            preplayController.start(currentId);
        } else {
            Log.e(TAG, "(wrong state): calling start() in connecting or playing state");
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void onImage(byte[] jpegBytes, int width, int height) {

    }

    @Override
    public void onVideo(byte[] videoBytes) {
        arowserView.onData(videoBytes);
    }

    @Override
    public void onConnect() {
        // State and video start run on the calling thread, while the visibility changes are posted
        // to the UI thread.
        Log.d(TAG, "onConnect");
        preplayState = PreplayState.Playing;
        arowserView.startVideo();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(GONE);
                arowserView.setVisibility(VISIBLE);
                finishView.setVisibility(GONE);
            }
        });
        // The host is told on the calling thread; off the UI thread this can happen before the
        // views have switched.
        if (listener != null) {
            listener.onConnected(this);
        }
    }

    @Override
    public void showLoadingView() {
        // Unlike the other callbacks this sets visibility directly without posting, so it has to
        // be called on the UI thread.
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onStart(final AppDetail appDetail) {
        Log.d(TAG, "onStart");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.loadView(appDetail);
                finishView.loadView(appDetail);
                loadingView.setVisibility(VISIBLE);
                arowserView.setVisibility(INVISIBLE);
                finishView.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onFinish(final String message) {
        Log.d(TAG, "onFinish: ");
        // Only a session that was connecting or playing reports a disconnect, so a finish that
        // arrives in Ready state is not reported twice.
        if (listener != null && preplayState != PreplayState.Ready) {
            listener.onDisconnected(this);
        }
        // Going back to Ready is what lets start() or the finish view's play button open a new
        // session.
        preplayState = PreplayState.Ready;
        arowserView.stopVideo();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(GONE);
                arowserView.setVisibility(INVISIBLE);
                finishView.setVisibility(VISIBLE);
                finishView.setMessage(message);
            }
        });
    }

    @Override
    public void onResolutionChange(float rate) {

    }

    /**
     * Angles 0, 90 and 270 request portrait, landscape and reverse landscape; any other angle,
     * e.g. 180, leaves the requested orientation unchanged but still reaches the ArowserView and
     * the listener.
     */
    @Override
    public void onOrientationChange(final float angle) {
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arowserView.setOrientation(angle);
            }
        });
        if (autoRotate) {
            if (angle == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (angle == 90) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (angle == 270) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
        if (listener != null) {
            listener.onOrientationChange(angle);
        }
        // E.g. 90.0f is stored as 90 and later sent with setFacebookLive.
        orientation = (int) angle;
    }

    @Override
    public void onFavorite(AppDetail[] result) {

    }

    @Override
    public void onDelay(final long milliSeconds) {
        if (listener != null) {
            listener.onDelay(this, milliSeconds);
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arowserView.setDelay(milliSeconds);
            }
        });
    }

    @Override
    public void onError(PreplayError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    public void showDelay(boolean show) {
        arowserView.showDelay(show);
    }

    public boolean back() {
        Log.d(TAG, "back");
        return preplayController.sendBack();
    }

    public void detail() {
        // No session result (the app can't be played, or the id is unknown): no page to open.
        if (preplayController.sdkResult == null) return;
        // Opens the app's detail page through an ACTION_VIEW intent, which the system hands to a
        // browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(preplayController.sdkResult.appDetailUrl));
        context.startActivity(browserIntent);
    }

    /**
     * Always returns true; the pause reaches VideoView.setPaused, which also turns audio off
     * through onAudioEnable(false).
     */
    public boolean setPaused(boolean paused) {
        arowserView.videoView.setPaused(paused);
        return true;
    }

    public void changeOrientation(float angle) {
    }

    public void setAutoRotate(boolean enable) {
        autoRotate = enable;
    }

    /**
     * Asks the controller to end the session with the localized finished message and returns its
     * answer; the video loop is stopped whatever that answer is.
     */
    public boolean stop() {
        boolean result = preplayController.stopArowser(context.getString(R.string.finished));
        arowserView.stopVideo();
        return result;
    }

    public void setControlBar(boolean controlBar) {
        arowserView.setControlBar(controlBar);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    private void getFavorite() {
        preplayController.getFavorite();
    }

    /**
     * Ends the session whenever the view leaves the window, so the stream does not keep running
     * without a view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        stop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
    }

    /**
     * Returning true while touchable is false steals every gesture, so the video view never sends
     * touches to the remote app.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !touchable;
    }

    /**
     * Play from the finish view restarts through start(), which only acts in Ready state.
     */
    @Override
    public void onPlay() {
        start();
    }

    @Override
    public void onStop() {
        stop();
    }

    /**
     * The list holds x,y pairs already mapped to the remote screen by VideoView.
     */
    @Override
    public void onTouchEvent(int action, ArrayList<Integer> pointerList) {
        preplayController.sendTouchEvent(action, pointerList);
    }

    @Override
    public void onResolution() {
        preplayController.setResolution();
    }

    @Override
    public void onAudioEnable(boolean audioEnable) {
        preplayController.setAudioEnable(audioEnable);
    }

    @Override
    public void onShare() {
        if (listener != null) {
            listener.onClick(PreplayClick.share);
        }
    }

    @Override
    public void onDownload() {
        if (listener != null) {
            listener.onClick(PreplayClick.download);
        }
    }

    @Override
    public void onProblem() {
        if (listener != null) {
            listener.onClick(PreplayClick.problem);
        }
    }

    @Override
    public void onBack() {
        preplayController.sendBack();
    }

    /**
     * Reads one PreplayView attribute in two ways: a resource reference is resolved through
     * Resources by the requested type, and any other value is read straight from the TypedArray.
     * Without the attribute, Integer gives -1, String gives null, Boolean gives true and a null
     * class gives -1; with a reference, a null class gives the resource id itself. Any other class
     * gives null.
     */
    private <T> T getAttributeValue(AttributeSet attrs, int id, Class classType) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreplayView);
        int resId = typedArray.getResourceId(id, -1);
        if (resId != -1) {
            if (classType == Integer.class) {
                return (T) Integer.valueOf(context.getResources().getInteger(resId));
            } else if (classType == String.class) {
                return (T) context.getResources().getString(resId);
            } else if (classType == Boolean.class) {
                return (T) Boolean.valueOf(context.getResources().getBoolean(resId));
            } else if (classType == null) {
                return (T) Integer.valueOf(resId);
            }
        } else {
            if (classType == Integer.class) {
                return (T) Integer.valueOf(typedArray.getInteger(id, -1));
            } else if (classType == String.class) {
                return (T) typedArray.getString(id);
            } else if (classType == Boolean.class) {
                return (T) Boolean.valueOf(typedArray.getBoolean(id, true));
            } else if (classType == null) {
                return (T) Integer.valueOf(-1);
            }
        }
        return null;
    }

    public void showCloseView(boolean showCloseView) {
        arowserView.showCloseView(showCloseView);
    }

    public void refresh() {
        arowserView.refresh();
    }

    /**
     * Sends the stream address together with the last orientation angle from onOrientationChange,
     * 0 if none has arrived.
     */
    public void setFacebookLive(String rtmpUrl, boolean vertical) {
        preplayController.sendFacebookLive(rtmpUrl, orientation, vertical);
    }
}
