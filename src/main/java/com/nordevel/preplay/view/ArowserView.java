/*
 * Builds the player in code by stacking four children in one FrameLayout: the video at the bottom,
 * then the control bar, the delay text and the full-screen close view on top. Taps land in
 * onClick, which handles the close view itself and forwards the rest to the ArowserViewListener.
 * Video work is passed straight to the VideoView and its own listener.
 */
package com.nordevel.preplay.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevel.preplay.NordevelMessage;

/**
 * The player: the streamed app in a VideoView, a control bar over it (back, share, download,
 * problem, close), the delay text, and the close view that asks before the preview is left.
 */
public class ArowserView extends FrameLayout implements View.OnClickListener {
    /**
     * These are the callbacks for the control bar and the close view; onStop fires only after the
     * user confirms with OK.
     */
    public interface ArowserViewListener {
        void onStop();

        void onBack();

        void onShare();

        void onDownload();

        void onProblem();
    }

    /**
     * This is public, so callers can reach the VideoView directly; the wrapper methods below only
     * forward to it.
     */
    public VideoView videoView;
    private ArowserViewListener listener;
    private LinearLayout controlBar;
    private TextView delayView;
    private LinearLayout closeView;
    private Button backButton, shareButton, downloadButton, problemButton, closeButton, okButton, cancelButton;

    public ArowserView(Context context) {
        this(context, null);
    }

    public ArowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        controlBar = new LinearLayout(context);
        // Half-transparent black, so the video shows through the bar.
        controlBar.setBackgroundColor(0x80000000);
        backButton = button(controlBar, "<");
        shareButton = button(controlBar, NordevelMessage.getMessage(NordevelMessage.Message.share));
        downloadButton = button(controlBar, NordevelMessage.getMessage(NordevelMessage.Message.download));
        problemButton = button(controlBar, "?");
        closeButton = button(controlBar, "X");
        // It is added after the video so it draws on top of it.
        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        delayView = new TextView(context);
        delayView.setTextColor(Color.YELLOW);
        // Stays hidden until showDelay(true); setDelay only updates the text.
        delayView.setVisibility(GONE);
        addView(delayView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        closeView = new LinearLayout(context);
        closeView.setOrientation(LinearLayout.VERTICAL);
        closeView.setGravity(Gravity.CENTER);
        closeView.setBackgroundColor(0xC0000000);
        // Clickable so taps on the dim overlay are consumed and don't reach the video beneath it.
        closeView.setClickable(true);
        TextView question = new TextView(context);
        question.setTextColor(Color.WHITE);
        question.setText(NordevelMessage.getMessage(NordevelMessage.Message.finish_preplay));
        closeView.addView(question);
        LinearLayout answers = new LinearLayout(context);
        okButton = button(answers, NordevelMessage.getMessage(NordevelMessage.Message.ok));
        cancelButton = button(answers, NordevelMessage.getMessage(NordevelMessage.Message.cancel));
        closeView.addView(answers);
        closeView.setVisibility(GONE);
        // It is added last so it also covers the bar and the delay text.
        addView(closeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private Button button(LinearLayout parent, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(this);
        // One-character buttons take only their own width and the worded ones share the rest, so
        // that every label shows whole on a narrow screen.
        boolean symbol = label.length() == 1;
        if (symbol) {
            button.setMinWidth(0);
            button.setMinimumWidth(0);
        }
        // For example, the bar's three symbol buttons get weight 0 and the two worded ones weight
        // 1 each, so those two split the leftover width evenly.
        parent.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, symbol ? 0 : 1));
        return button;
    }

    public void setListener(ArowserViewListener listener, VideoView.VideoViewListener videoViewListener) {
        this.listener = listener;
        videoView.setListener(videoViewListener);
    }

    public void setControlBar(boolean show) {
        controlBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void onData(byte[] data) {
        videoView.putInputBuffer(data);
    }

    public void startVideo() {
        videoView.startVideo();
    }

    public void stopVideo() {
        videoView.stopVideo();
    }

    public void setOrientation(float angle) {
        videoView.setOrientation(angle);
    }

    public void setDelay(long milliSeconds) {
        // Shows the value as given, so 250 becomes "250 ms".
        delayView.setText(milliSeconds + " ms");
    }

    public void showDelay(boolean show) {
        delayView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showCloseView(boolean show) {
        closeView.setVisibility(show ? VISIBLE : GONE);
    }

    public void refresh() {
        // Recomputes the video matrix, then asks for a new layout pass.
        videoView.setupMatrix();
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Close and cancel only toggle the overlay, so they work before a listener is set; the
        // other buttons do nothing without one.
        if (v == closeButton) {
            showCloseView(true);
        } else if (v == cancelButton) {
            showCloseView(false);
        } else if (listener == null) {
            return;
        } else if (v == okButton) {
            // Hides the overlay first, then reports the confirmed stop.
            showCloseView(false);
            listener.onStop();
        } else if (v == backButton) {
            listener.onBack();
        } else if (v == shareButton) {
            listener.onShare();
        } else if (v == downloadButton) {
            listener.onDownload();
        } else if (v == problemButton) {
            listener.onProblem();
        }
    }
}
