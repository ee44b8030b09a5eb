/* Replacement for the image slider library com.daimajia.slider (not served by any registry here), built on the support ViewPager: image slides with descriptions, clicks, auto-cycling, page listeners. */
package com.daimajia.slider.library.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends the support ViewPager and forwards its page events to this interface's listeners through
 * wrappers, unlike the library's ViewPagerEx, which is a standalone ViewGroup with its own paging
 * code.
 */
public class ViewPagerEx extends ViewPager {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final Map<OnPageChangeListener, ViewPager.OnPageChangeListener> added = new HashMap<>();

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        added.put(listener, pagerListener);
        addOnPageChangeListener(pagerListener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        ViewPager.OnPageChangeListener pagerListener = added.remove(listener);
        if (pagerListener != null) removeOnPageChangeListener(pagerListener);
    }
}
