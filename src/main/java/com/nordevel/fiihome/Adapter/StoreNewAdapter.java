/*
 * Builds a store page as a RecyclerView list: an optional image slider of banner apps as the first
 * row, then one row per app. updateData swaps both arrays and refreshes the whole list. Whether
 * bannerAppDetails is null decides everything about the first row, since isHeader, getItemCount
 * and the offset in onBindViewHolder all test it. Tapping a slide opens AppStreamingActivity for
 * that app. Paging through the slider writes that app's play, download, add and playing counts
 * into the banner's text views.
 */
package com.nordevel.fiihome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.nordevel.fiihome.Activity.AppStreamingActivity;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.Utility;
import com.nordevel.fiihome.ViewHolder.AppViewHolder;

public class StoreNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "StoreNewAdapter";

    private Context context;
    private LayoutInflater layoutInflater;

    private AppDetail[] bannerAppDetails;
    private AppDetail[] appDetails;

    public StoreNewAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Both arrays replace the old ones as given, and the whole list is redrawn. Passing null
     * banners drops the slider row. appDetails must not be null once the list is laid out, because
     * getItemCount reads its length.
     */
    public void updateData(AppDetail[] bannerAppDetails, AppDetail[] appDetails) {
        this.bannerAppDetails = bannerAppDetails;
        this.appDetails = appDetails;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == StoreViewType.Slider.ordinal()) {
            View view = layoutInflater.inflate(R.layout.slider_ad, parent, false);
            // The slider row is forced to a third of the screen height whatever its layout says,
            // for example 640 on a screen 1920 pixels high.
            view.getLayoutParams().height = Utility.getScreenHeight(context) / 3;
            viewHolder = new BannerViewHolder(context, view);
        } else if (viewType == StoreViewType.AppList.ordinal()) {
            View view = layoutInflater.inflate(R.layout.app_view, parent, false);
            AppViewHolder appViewHolder = new AppViewHolder(context, view);
            view.setOnLongClickListener(appViewHolder);
            view.setOnClickListener(appViewHolder);
            viewHolder = appViewHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With banners present the slider takes position 0 and app rows start at 1, so position p
        // shows appDetails[p - 1]. Without banners the offset stays 0, and position p shows
        // appDetails[p].
        int offset = 0;
        if (bannerAppDetails != null) {
            offset = 1;
        }
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.displayBannerApps(bannerAppDetails);
        } else if (holder instanceof AppViewHolder) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            appViewHolder.displayView(appDetails[position - offset]);
        }
    }

    @Override
    public int getItemCount() {
        // The slider counts as a single row however many banners it holds; for example, three
        // banners and ten apps give eleven rows.
        return (bannerAppDetails != null ? appDetails.length + 1 : appDetails.length);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ?
                StoreViewType.Slider.ordinal() : StoreViewType.AppList.ordinal();
    }

    public boolean isHeader(int position) {
        return bannerAppDetails != null && position == 0;
    }

    private enum StoreViewType {
        Slider,
        AppList
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private SliderLayout sliderLayout;
        private TextView playTextView;
        private TextView downloadTextView;
        private TextView addTextView;
        private TextView playingTextView;
        private ViewPagerEx.OnPageChangeListener pageChangeListener;

        public BannerViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            initView(view);
        }

        private void initView(View view) {
            sliderLayout = (SliderLayout) view.findViewById(R.id.slider);
            playTextView = (TextView) view.findViewById(R.id.banner_play);
            downloadTextView = (TextView) view.findViewById(R.id.banner_download);
            addTextView = (TextView) view.findViewById(R.id.banner_add);
            playingTextView = (TextView) view.findViewById(R.id.banner_playing);
        }

        public void displayBannerApps(final AppDetail[] appDetails) {
            // Clearing the slides first keeps a rebind from stacking new slides onto the old ones.
            sliderLayout.removeAllSliders();
            for (final AppDetail appDetail : appDetails) {
                DefaultSliderView sliderView = new DefaultSliderView(context);
                sliderView.image(appDetail.gameImagePath)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        Intent intent = new Intent(context, AppStreamingActivity.class);
                        // putExtra takes an object only as Serializable or Parcelable, so
                        // AppDetail has to be one of these for this call to compile. The receiving
                        // screen must ask for the key "app_detail".
                        intent.putExtra("app_detail", appDetail);
                        context.startActivity(intent);
                        sliderLayout.startAutoCycle();
                    }
                });
                sliderLayout.addSlider(sliderView);
            }

            // The listener of an earlier bind reads an earlier array, so it goes.
            sliderLayout.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = new ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The page position indexes the banner array passed to this bind, so slide n
                    // shows the counts of bannerAppDetails[n].
                    AppDetail appDetail = appDetails[position];
                    // Appending "" makes the count a String. setText then shows the number itself
                    // and never takes an int as a string resource id.
                    playTextView.setText(appDetail.playCount + "");
                    downloadTextView.setText(appDetail.downloadCount + "");
                    addTextView.setText(appDetail.addCount + "");
                    playingTextView.setText(appDetail.playingCount + "");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            sliderLayout.addOnPageChangeListener(pageChangeListener);

            // The transformer, the description animation and the duration of 4000 are applied
            // again on every bind, along with the fresh slides.
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
            sliderLayout.setCustomAnimation(new DescriptionAnimation());
            sliderLayout.setDuration(4000);
        }

    }

}
