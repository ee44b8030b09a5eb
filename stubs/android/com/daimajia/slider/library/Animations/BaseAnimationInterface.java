/* Replacement for the image slider library com.daimajia.slider (not served by any registry here), built on the support ViewPager: image slides with descriptions, clicks, auto-cycling, page listeners. */
package com.daimajia.slider.library.Animations;

import android.view.View;

public interface BaseAnimationInterface {
    /** Called with the page view that has just come into sight. */
    void onNextItemAppear(View view);
}
