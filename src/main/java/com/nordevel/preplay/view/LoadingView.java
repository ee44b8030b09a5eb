/*
 * Builds the loading screen in code unless a host layout id is given. With one, only that layout
 * is inflated and loadView leaves it unchanged, because the built-in title and icon views are
 * never made.
 */
package com.nordevel.preplay.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nordevel.preplay.NordevelMessage;
import com.nordevel.preplay.structure.AppDetail;

/**
 * Shown while a preview connects: the app's icon and title, and the preparing text. A host layout
 * given as loadingLayoutId replaces the built-in one.
 */
public class LoadingView extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;

    public LoadingView(Context context, int loadingLayoutId) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        // Clickable so touches don't reach the views underneath while the preview connects.
        setClickable(true);
        if (loadingLayoutId != -1) {
            inflate(context, loadingLayoutId, this);
            return;
        }
        // This is 72 dp in pixels, for example 108 at density 1.5.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        TextView preparingView = new TextView(context);
        preparingView.setTextColor(Color.LTGRAY);
        preparingView.setGravity(Gravity.CENTER);
        // The preparing text is set once here and never changes.
        preparingView.setText(NordevelMessage.getMessage(NordevelMessage.Message.preparing) + "...");
        addView(preparingView);
    }

    public void loadView(AppDetail appDetail) {
        if (titleView == null || appDetail == null) return;
        titleView.setText(appDetail.title);
        // Skipped for a null or empty icon URL; otherwise the image loads into the icon view.
        if (appDetail.appIcon != null && !appDetail.appIcon.isEmpty()) {
            new AQuery(getContext()).id(iconView).image(appDetail.appIcon);
        }
    }
}
