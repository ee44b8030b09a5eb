/*
 * Shows a remote screen stream on a SurfaceView and sends touches back. In Image mode, updateFrame
 * queues encoded pieces with their positions. One worker decodes them into an off-screen bitmap at
 * those offsets, and a second worker copies that bitmap to the surface about every 17 ms, scaled
 * or rotated to fit. In H264 mode, putInputBuffer feeds a MediaCodec decoder that draws straight
 * to the view's surface, and a worker releases decoded buffers for display. Touches are mapped
 * into a 480 by 800 space and passed to preplayController. The volatile imageFlag keeps all of
 * these worker loops running.
 */
package com.nordevel.preplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.nordevel.preplay.controller.PreplayController;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implement a surface view to draw image or to decode video data.
 * The field preplayController must be set before using this class.
 *
 */

public class GraphicView extends SurfaceView {
    /**
     * One encoded image piece, plus the top-left point in the off-screen bitmap where it is drawn.
     */
    private class Frame {
        public byte[] image;

        public int x;

        public int y;

        public Frame(byte[] image, int x, int y) {
            this.image = image;
            this.x = x;
            this.y = y;
        }
    }

    public enum EncodeType {
        Image, H264
    }

    private final String TAG = "GraphicView";

    /**
     * View size in pixels, refreshed on layout and after each render; used both to scale output
     * and to map touches back.
     */
    public int renderWidth;

    public int renderHeight;

    public PreplayController preplayController = null;

    /**
     * Exists only from an Image-mode startRendering until its decode loop ends, so updateFrame
     * must be called in that window.
     */
    private LinkedBlockingQueue<Frame> frameQueue;

    /**
     * Off-screen bitmap size: 480 by 800, multiplied by setResolutionScale.
     */
    private int width = 480;

    private int height = 800;

    private Bitmap memoryBitmap;

    private Canvas canvas = null;

    private Canvas render = null;

    /**
     * Only 0 and 90 are handled when drawing and mapping touches.
     */
    private float angle = 0;

    /**
     * Set when the bitmap or the layout changes; renderFrame draws only while it is true.
     */
    private volatile boolean updated = false;

    private Thread imageThread;

    private Thread updateThread;

    private Thread videoThread;

    /**
     * Cleared by stopRendering or a drawing error, which ends every worker loop at its next check.
     */
    private volatile boolean imageFlag = false;

    private volatile boolean paused = false;

    private EncodeType encodeType;

    private MediaCodec codec;

    private LinkedList<byte[]> videoCache = new LinkedList<byte[]>();

    public GraphicView(Context context, EncodeType encodeType) {
        super(context);
        init(encodeType);
    }

    private void init(EncodeType encodeType) {
        this.encodeType = encodeType;

        // Stores the new size and forces a redraw, so the next render fills the resized surface.
        this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                renderWidth = getWidth();
                renderHeight = getHeight();
                updated = true;
                Log.d("onLayoutChange", "renderWidth: " + renderWidth + " renderHeight: " + renderHeight);
            }
        });
    }

    /**
     * Decoding and drawing happen later on the update thread, so this returns at once.
     */
    public void updateFrame(byte[] image, int x, int y) {
        Frame frame = new Frame(image, x, y);
        synchronized (frameQueue) {
            frameQueue.add(frame);
        }
    }

    public void renderFrame() {
        if (updated) {
            try {
                render = this.getHolder().lockCanvas();
                // Without a surface there is nothing to draw on yet; the next update tries again.
                if (render == null)
                    return;
                // At angle 0 the whole bitmap is stretched to the view; for example, 480x800 onto
                // 1080x1920 scales by 2.25 across and 2.4 down.
                if (angle == 0) {
                    Rect srcRect = new Rect(0, 0, memoryBitmap.getWidth(), memoryBitmap.getHeight());
                    Rect desRect = new Rect(0, 0, renderWidth, renderHeight);
                    render.drawBitmap(memoryBitmap, srcRect, desRect, null);
                } else if (angle == 90) {
                    Matrix m = new Matrix();
                    // Pivoting at (w/2, w/2) maps (x, y) to (y, w−x), so the turned image starts
                    // at the origin: for 480x800, the corner (480,0) goes to (0,0) and (0,800) to
                    // (800,480). The scale then stretches that 800 by 480 area to the view.
                    m.postRotate(-90, memoryBitmap.getWidth() / 2, memoryBitmap.getWidth() / 2);
                    m.postScale((float)renderWidth / memoryBitmap.getHeight(), (float)renderHeight / memoryBitmap.getWidth());
                    render.drawBitmap(memoryBitmap, m, null);
                }
                this.getHolder().unlockCanvasAndPost(render);
            } catch (Exception e) {
                e.printStackTrace();
                // Any drawing failure stops rendering by ending both Image workers.
                imageFlag = false;
            } finally {
                // Also runs on the early return above, so the size is refreshed even when no
                // surface was available.
                updated = false;
                renderWidth = getWidth();
                renderHeight = getHeight();
            }
        }
    }

    public void startRendering() {
        imageFlag = true;
        if (encodeType == EncodeType.Image) {
            // Kept in a local so the cleanup below can tell whether a later start has replaced it.
            final LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<Frame>();
            synchronized (this) {
                frameQueue = queue;
            }
            // Recreated on every start, so earlier drawn content is discarded.
            memoryBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(memoryBitmap);

            imageThread = new Thread(new Runnable() {
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
                    while (imageFlag) {
                        if (!paused) {
                            renderFrame();
                            try {
                                // 17 ms gives roughly 58 redraw checks per second.
                                Thread.sleep(17);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            imageThread.start();
            updateThread = new Thread(new Runnable() {
                public void run() {
                    while (imageFlag) {
                        // Drains every queued piece before checking imageFlag again.
                        while (frameQueue.size() > 0) {
                            Frame frame;
                            synchronized (frameQueue) {
                                frame = frameQueue.poll();
                            }
                            try {
                                byte[] data = frame.image;
                                int x = frame.x;
                                int y = frame.y;
                                // decodeByteArray returns null for bytes it cannot decode; the
                                // failure that follows is caught below, and only that piece is
                                // lost.
                                Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);
                                // canvas draws into memoryBitmap; both are made together here
                                // or in setResolutionScale.
                                canvas.drawBitmap(img, x, y, null);
                                // Tells the render thread the bitmap changed.
                                updated = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The queue is dropped once imageFlag is cleared, unless a later
                    // startRendering has already made a new one.
                    synchronized (GraphicView.this) {
                        if (frameQueue == queue) frameQueue = null;
                    }
                }
            });
            updateThread.start();
        } else {
            // The decoder must be created before the loop starts calling renderVideo.
            initVideo();
            videoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (imageFlag) {
                        if (!paused) {
                            renderVideo();
                            try {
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
    }

    /**
     * For example, a scale of 0.5 gives 240x400. The new bitmap starts blank, and touch mapping
     * stays at 480 by 800 whatever the scale.
     */
    public void setResolutionScale(float scale) {
        width = (int) (480f * scale);
        height = (int) (800f * scale);
        memoryBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(memoryBitmap);
    }

    /**
     * Angles other than 0 or 90 draw nothing and send every touch as (0, 0).
     */
    public void setOrientation(float angle) {
        Log.d(TAG, "setOrientation: " + angle);
        this.angle = angle;
    }

    /**
     * Halts work in both render loops, and putInputBuffer drops incoming data while paused.
     */
    public void setPaused(boolean paused) {
        Log.d("setPaused", "" + paused);
        this.paused = paused;
    }

    /**
     * The assignment cannot throw, so this returns true. The workers exit at their next flag
     * check, and the decoder stays alive until finishVideo.
     */
    public boolean stopRendering() {
        Log.d(TAG, "stopRendering");
        memoryBitmap = null;
        boolean b = false;
        try {
            imageFlag = false;
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public boolean onTouchEvent(MotionEvent e) {
        // When not rendering, touches are still consumed but nothing is sent.
        if (imageFlag) {
            int x, y;
            // 1 while the pointer is down or moving, 0 when it is lifted
            int number = 1;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    number = 0;
                    Log.d("ACTION_UP", e.toString());
                    break;
                default:
                    // Other actions, such as a second finger going down, are consumed without
                    // being sent.
                    return true;
            }
            ArrayList<Integer> xy = new ArrayList<Integer>();
            // Example at angle 0 on a 1080x1920 view: a touch at (540, 960) gives x = 540·480/1080
            // = 240 and y = 960·800/1920 = 400. At angle 90 on a 1920x1080 view, (960, 270) gives
            // x = (1080−270)·480/1080 = 360 and y = 400.
            for (int i = 0; i < e.getPointerCount(); i++) {
                if (angle == 0) {
                    x = (int) e.getX(i) * 480 / renderWidth;
                    y = (int) e.getY(i) * 800 / renderHeight;
                } else if (angle == 90) {
                    x = (int) ((renderHeight - e.getY(i)) * 480 / renderHeight);
                    y = (int) ((e.getX(i)) * 800f / renderWidth);
                } else {
                    x = 0;
                    y = 0;
                }
                xy.add(x);
                xy.add(y);
            }
            // Sends the down/up state and a flat list of x, y pairs, one pair per pointer.
            preplayController.sendTouchEvent(number, xy);
        }
        return true;
    }

    /**
     * Configures an AVC decoder for 480x800 output onto this view's surface, then asks the
     * controller for a resolution update.
     */
    private void initVideo() {
        Log.d(TAG, "initVideo");
        try {
            String MIME_TYPE = "video/avc";
            codec = MediaCodec.createDecoderByType(MIME_TYPE);
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, 480, 800);
            codec.configure(format, this.getHolder().getSurface(), null, 0);
            codec.start();
            preplayController.setResolution();
        } catch (Exception e) {
            e.printStackTrace();
            // A decoder that could not be made or started is dropped.
            finishVideo();
        }
    }

    /**
     * The decoder is created on demand, for example after finishVideo has released it.
     */
    public void putInputBuffer(byte[] data) {
        if (!paused) {
            if (codec == null)
                initVideo();
            if (codec == null)
                return;
            // A timeout of 0 does not wait, so data that arrives when no input buffer is free is
            // dropped.
            int inputBufferId = codec.dequeueInputBuffer(0);
            if (inputBufferId >= 0) {
                // fill input buffer
                ByteBuffer inputBuffer = codec.getInputBuffers()[inputBufferId];
                inputBuffer.put(data);
                // queue filled input buffer
                codec.queueInputBuffer(inputBufferId, 0, data.length, 0, 0);
            }
        }
    }

    /**
     * Handles at most one decoded buffer per call; negative ids such as "try again later" are
     * ignored until the next pass.
     */
    private void renderVideo() {
        try {
            Log.d(TAG, "renderVideo " + this.getHolder().getSurface().isValid());
            if (this.getHolder().getSurface().isValid()) {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 0);
                if (outputBufferId >= 0) {
                    codec.releaseOutputBuffer(outputBufferId, true);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // An IllegalStateException makes the controller resend its resolution.
            preplayController.setResolution();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field lets putInputBuffer build a new decoder on its next call.
     */
    public void finishVideo() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }
}
