/*
 * Decodes an H.264 stream with MediaCodec onto this TextureView's surface and turns touches into
 * points on a 480x800 remote screen. Encoded chunks come in through putInputBuffer; a thread
 * started by startVideo polls for decoded frames about every 17 ms and renders them until
 * stopVideo clears the running flag. The decoder is made 100 ms after the surface texture becomes
 * available and torn down when it is destroyed, and input before that is dropped. The angle from
 * setOrientation drives both the display transform in setupMatrix and the touch mapping in
 * onTouchEvent, and events go to a VideoViewListener.
 */
package com.nordevel.preplay.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoView";
    /**
     * Size given to the decoder format and the coordinate space of the touch points sent to the
     * remote app.
     */
    private static final int VM_WIDTH = 480;
    private static final int VM_HEIGHT = 800;

    private MediaCodec codec;
    /**
     * volatile because the render thread reads it while the UI thread sets it; while paused, input
     * chunks and output frames are both skipped.
     */
    private volatile boolean paused = false;
    private Surface surface;
    private int renderWidth, renderHeight;
    private float angle = 0;

    private volatile boolean running = false;
    /**
     * Set when a decoder starts; the first chunk it accepts clears it, so onResolution fires once
     * per new decoder.
     */
    private boolean waitingForIframe = false;

    private Thread videoThread;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Keeps the render size and transform current; the touch mapping divides by these sizes,
        // so they must be set before touches arrive.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                renderWidth = getWidth();
                renderHeight = getHeight();
                Log.d("onLayoutChange", "renderWidth: " + renderWidth + " renderHeight: " + renderHeight);
                setupMatrix(renderWidth, renderHeight, angle);
            }
        });
        setSurfaceTextureListener(this);
    }

    public void setOrientation(float angle) {
        Log.d(TAG, "setOrientation: " + angle);
        // The matrix is built from the new angle before the field is stored.
        setupMatrix(renderWidth, renderHeight, angle);
        this.angle = angle;
    }

    public void setPaused(boolean paused) {
        Log.d(TAG, "setPaused: " + paused);
        this.paused = paused;
        if (listener != null) {
            listener.onAudioEnable(!paused);
        }
    }

    /**
     * Each call makes a new thread; a thread ends only after running turns false.
     */
    public void startVideo() {
        running = true;

        videoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    if (!paused) {
                        renderVideo();
                        try {
                            // 17 ms between polls gives about 1000 / 17 ≈ 59 polls per second.
                            Thread.sleep(17);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        videoThread.start();
    }

    public void stopVideo() {
        running = false;
    }

    /**
     * Does nothing when a decoder exists. On any failure the partial decoder is released and left
     * null, so putInputBuffer and renderVideo skip until a later call succeeds.
     */
    private void initVideo() {
        Log.d(TAG, "initVideo");
        try {
            if (codec == null) {
                String mime = "video/avc";   // H264
                codec = MediaCodec.createDecoderByType(mime);
                MediaFormat format = MediaFormat.createVideoFormat(mime, VM_WIDTH, VM_HEIGHT);
                surface = new Surface(getSurfaceTexture());
                codec.configure(format, surface, null, 0);

                codec.start();
                waitingForIframe = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (codec != null) codec.release();
            codec = null;
        }
    }

    /**
     * Uses a non-blocking dequeue, so a chunk is dropped when no input buffer is free. Each call
     * queues one chunk with presentation time 0. The codec is set only after the surface becomes
     * available; a chunk that comes before is dropped.
     */
    public void putInputBuffer(byte[] videoBytes) {
        if (!paused && codec != null) {
            int index = codec.dequeueInputBuffer(0);
            if (index >= 0) {
                if (waitingForIframe) {
                    waitingForIframe = false;
                    if (listener != null) {
                        listener.onResolution();
                    }
                }

                ByteBuffer inputBuffer = codec.getInputBuffers()[index];
                inputBuffer.put(videoBytes);
                codec.queueInputBuffer(index, 0, videoBytes.length, 0, 0);
            }
        }
    }

    /**
     * Takes at most one decoded frame per call without blocking and releases it with render set to
     * true, which draws it on the surface; a negative index, meaning no frame is ready, is
     * ignored.
     */
    private void renderVideo() {
        try {
            if (!paused) {
                if (null != codec) {
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int index = codec.dequeueOutputBuffer(bufferInfo, 0);
                    if (index >= 0) codec.releaseOutputBuffer(index, true);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // A decoder in an error state is released, so initVideo makes a new one.
            MediaCodec broken = codec;
            codec = null;
            if (broken != null) broken.release();
            initVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private VideoViewListener listener;

    public interface VideoViewListener {
        void onTouchEvent(int action, ArrayList<Integer> pointerList);

        void onResolution();

        void onAudioEnable(boolean audioEnable);
    }

    /**
     * Only down, move and up are sent; other actions, such as a second finger going down or a
     * cancel, are consumed without sending. Returning true keeps the whole gesture coming to this
     * view. At angle 0 on a 1080x1800 view, a touch at (540, 900) becomes (540*480/1080,
     * 900*800/1800) = (240, 400).
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!running) {
            return true;
        }

        int x = 0, y = 0;
        // 1 while touching, 0 on release
        int action = 1;

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                action = 0;
                break;

            default:
                return true;
        }

        // Coordinates are flattened in pointer order, e.g. two fingers give [x0, y0, x1, y1].
        ArrayList<Integer> pointerList = new ArrayList<>();
        for (int i = 0; i < motionEvent.getPointerCount(); i++) {
            // For an angle other than 0, 90 or 270, x and y are not recomputed and keep the
            // previous pointer's values, 0 for the first pointer.
            if (angle == 0) {
                x = (int) motionEvent.getX(i) * VM_WIDTH / renderWidth;
                y = (int) motionEvent.getY(i) * VM_HEIGHT / renderHeight;
            } else if (angle == 90) {
                // At 90 the view is landscape: on an 1800x1080 view, a touch at (900, 540) becomes
                // ((1080-540)*480/1080, 900*800/1800) = (240, 400), the same remote point as in
                // portrait.
                x = (int) ((renderHeight - motionEvent.getY(i)) * VM_WIDTH / renderHeight);
                y = (int) (motionEvent.getX(i) * VM_HEIGHT / renderWidth);
            } else if (angle == 270) {
                x = (int) (motionEvent.getY(i) * VM_WIDTH / renderHeight);
                y = (int) ((renderWidth - motionEvent.getX(i)) * VM_HEIGHT / renderWidth);
            }
            pointerList.add(x);
            pointerList.add(y);
        }
        if (listener != null) {
            listener.onTouchEvent(action, pointerList);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
        // Decoder setup is delayed 100 ms on this thread's Handler; setPaused(false) also tells
        // the listener to turn audio on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initVideo();
                setPaused(false);
                setupMatrix(renderWidth, renderHeight, angle);
            }
        }, 100);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged: " + width + " " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        // Pausing first makes putInputBuffer and the render loop skip the decoder from here on.
        setPaused(true);
        try {
            if (null != codec) {
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public void setListener(VideoViewListener listener) {
        this.listener = listener;
    }

    public void setupMatrix() {
        setupMatrix(renderWidth, renderHeight, angle);
    }

    /**
     * For 90 and 270 the texture is rotated about the origin, moved back into view, then scaled so
     * its swapped sides fill the view. At 90 on an 1800x1080 view, texture point (0, 0) rotates to
     * (0, 0), moves to (0, 1800) and scales to (0, 1080), the bottom-left corner. Any angle other
     * than 0, 90 or 270 leaves the current transform unchanged.
     */
    private void setupMatrix(float renderWidth, float renderHeight, float angle) {
        Matrix matrix = new Matrix();
        if (angle == 90) {
            matrix.postRotate(270, 0f, 0f);
            matrix.postTranslate(0, renderWidth);
            matrix.postScale(renderWidth / renderHeight, renderHeight / renderWidth);
            this.setTransform(matrix);
        } else if (angle == 0) {
            this.setTransform(matrix);
        } else if (angle == 270) {
            matrix.postRotate(90, 0f, 0f);
            matrix.postTranslate(renderHeight, 0);
            matrix.postScale(renderWidth / renderHeight, renderHeight / renderWidth);
            this.setTransform(matrix);
        }
    }
}
