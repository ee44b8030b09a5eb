/*
 * Builds the end screen in code unless a host layout id is given. With one, only that layout is
 * inflated and the built-in views are never made, so loadView and setMessage do nothing. onClick
 * sends replay, share and download to the FinishViewListener and handles detail itself by finding
 * the enclosing PreplayView.
 */
package com.nordevel.preplay.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nordevel.preplay.NordevelMessage;
import com.nordevel.preplay.structure.AppDetail;

/**
 * The end screen of a preview: the app's icon and title, the finish message, and replay, share,
 * download and detail buttons. A host layout given as finishLayoutId replaces the built-in one.
 */
public class FinishView extends LinearLayout implements View.OnClickListener {
    public interface FinishViewListener {
        void onPlay();

        void onShare();

        void onDownload();
    }

    private FinishViewListener listener;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private Button replayButton, shareButton, downloadButton, detailButton;

    public FinishView(Context context, int finishLayoutId) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        // Clickable so touches on the end screen don't pass to the views under it.
        setClickable(true);
        // -1 means no host layout.
        if (finishLayoutId != -1) {
            inflate(context, finishLayoutId, this);
            return;
        }
        // This is 72 dp in pixels; at density 2.0 the icon is 144 by 144.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        // text adds each view to this layout, so the order of these calls sets the order on
        // screen: icon, title, message, then buttons.
        titleView = text(context, 20);
        messageView = text(context, 14);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        replayButton = button(buttons, NordevelMessage.Message.replay);
        shareButton = button(buttons, NordevelMessage.Message.share);
        downloadButton = button(buttons, NordevelMessage.Message.download);
        detailButton = button(buttons, NordevelMessage.Message.detail);
        addView(buttons);
    }

    private TextView text(Context context, int size) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        addView(view);
        return view;
    }

    private Button button(LinearLayout parent, NordevelMessage.Message label) {
        Button button = new Button(getContext());
        button.setText(NordevelMessage.getMessage(label));
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    public void setListener(FinishViewListener listener) {
        this.listener = listener;
    }

    public void loadView(AppDetail appDetail) {
        // Returns early when the built-in views weren't made or there is no app detail.
        if (titleView == null || appDetail == null) return;
        titleView.setText(appDetail.title);
        // A null or empty icon URL leaves the icon view as it is.
        if (appDetail.appIcon != null && !appDetail.appIcon.isEmpty()) {
            new AQuery(getContext()).id(iconView).image(appDetail.appIcon);
        }
    }

    public void setMessage(String message) {
        if (messageView != null) messageView.setText(message);
    }

    @Override
    public void onClick(View v) {
        // Detail works without a listener: it walks up the parents to the nearest PreplayView and
        // does nothing when there is none.
        if (v == detailButton) {
            for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof PreplayView) {
                    ((PreplayView) parent).detail();
                    return;
                }
            }
            return;
        }
        // The other buttons need a listener; without one, the tap is ignored.
        if (listener == null) return;
        if (v == replayButton) listener.onPlay();
        else if (v == shareButton) listener.onShare();
        else if (v == downloadButton) listener.onDownload();
    }
}
