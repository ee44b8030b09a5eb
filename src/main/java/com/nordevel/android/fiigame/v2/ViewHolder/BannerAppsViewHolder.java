/*
 * Fills an image slider with one slide per map entry. Each key is an app id, used as the slide
 * description and formatted into the image URL. A slide click checks the network and then opens
 * the detail fragment for that entry's AppDetail.
 */
package com.nordevel.android.fiigame.v2.ViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.Fragment.AppDetailFragment;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import java.util.Map;

import trikita.log.Log;

public class BannerAppsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Both templates take the app id in place of %s; appUrlTemplate is used only in the click log.
     */
    private static final String imageUrlTemplate = "https://www.appstore.example/static/images/games-ads/%s.png";
    private static final String appUrlTemplate = "https://www.appstore.example/app/c/%s";
    private Context context;
    private SliderLayout slider;

    public BannerAppsViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        slider = (SliderLayout) itemView.findViewById(R.id.image_slider);
    }

    public void displayBannerApps(final Map<String, AppDetail> apps) {
        Log.d("display@banner", apps.keySet().toString());
        // Existing slides are cleared first, so binding again replaces them rather than adding
        // more.
        slider.removeAllSliders();
        // Slide order follows the map's key iteration order.
        for (final String appId : apps.keySet()) {
            DefaultSliderView sliderView = new DefaultSliderView(context);
            sliderView
                    .description(appId)
                    .image(String.format(imageUrlTemplate, appId))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView baseSliderView) {
                            Log.d("slider-click", String.format(appUrlTemplate, appId));
                            if(!Utility.checkAndShowNetworkProblem(context)) {
                                // The map is read at click time, so changes made after binding
                                // affect which detail opens.
                                Utility.gotoNewFragment(context, R.id.main_framelayout, AppDetailFragment.newInstance(apps.get(appId)), "appDetail");
                            }
                        }
                    });
            slider.addSlider(sliderView);
            Log.d("display@banner", appId);
        }
    }
}
