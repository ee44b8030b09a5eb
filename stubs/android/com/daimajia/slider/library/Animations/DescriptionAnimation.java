/* Replacement for the image slider library com.daimajia.slider (not served by any registry here), built on the support ViewPager: image slides with descriptions, clicks, auto-cycling, page listeners. */
package com.daimajia.slider.library.Animations;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/** Fades the description of the page that comes into sight. */
public class DescriptionAnimation implements BaseAnimationInterface {
    @Override
    public void onNextItemAppear(View view) {
        View description = view.findViewWithTag(BaseSliderView.DESCRIPTION_TAG);
        if (description != null) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(400);
            description.startAnimation(fade);
        }
    }
}
