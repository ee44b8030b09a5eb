/* Replacement for the image slider library com.daimajia.slider (not served by any registry here), built on the support ViewPager: image slides with descriptions, clicks, auto-cycling, page listeners. */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class BaseSliderView {
    public static final String DESCRIPTION_TAG = "slider_description";

    public enum ScaleType {
        CenterInside, Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context context;
    private String description;
    private String url;
    private int res;
    private ScaleType scaleType = ScaleType.Fit;
    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView image(int res) {
        this.res = res;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        onSliderClickListener = listener;
        return this;
    }

    public String getDescription() {
        return description;
    }

    /** The page view of this slide. */
    public abstract android.view.View getView();

    /** Loads the slide's image into the target and makes a tap on the page reach the listener. */
    protected void bindEventAndShow(android.view.View page, ImageView target) {
        page.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (onSliderClickListener != null) onSliderClickListener.onSliderClick(BaseSliderView.this);
            }
        });
        // Only a url or a resource is loaded here, with no placeholder, error image, file source
        // or load callbacks, all of which the library's slider provides.
        RequestCreator request;
        if (url != null && !url.isEmpty()) {
            request = Picasso.with(context).load(url);
        } else if (res != 0) {
            request = Picasso.with(context).load(res);
        } else {
            return;
        }
        switch (scaleType) {
            case Fit:
                request.fit();
                break;
            case CenterInside:
                request.fit().centerInside();
                break;
        }
        request.into(target);
    }
}
