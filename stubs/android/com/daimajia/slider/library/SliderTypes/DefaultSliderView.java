/* Replacement for the image slider library com.daimajia.slider (not served by any registry here), built on the support ViewPager: image slides with descriptions, clicks, auto-cycling, page listeners. */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** An image filling the page, with its description along the bottom when it has one. */
public class DefaultSliderView extends BaseSliderView {
    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout page = new FrameLayout(context);
        ImageView image = new ImageView(context);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (getDescription() != null) {
            TextView description = new TextView(context);
            description.setTag(DESCRIPTION_TAG);
            description.setText(getDescription());
            description.setTextColor(Color.WHITE);
            description.setBackgroundColor(Color.argb(128, 0, 0, 0));
            description.setPadding(16, 8, 16, 8);
            page.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        bindEventAndShow(page, image);
        return page;
    }
}
