/*
 * Pages an app's screenshots in a ViewPager, each page a new ImageView that AQuery loads from the
 * screenshot URL cut at its first "=h" and trimmed. Tapping a page records an analytics event and
 * opens ScreenshotActivity at that index. Each page reports a width of 0.4, so more than one page
 * shows at once.
 */
package com.nordevel.android.fiigame.v2.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.nordevel.android.fiigame.v2.Activity.ScreenshotActivity;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import trikita.log.Log;

public class ScreenshotPagerAdapter extends PagerAdapter {

    Context context;
    /**
     * Holds the view of the most recently instantiated page; each instantiateItem call overwrites
     * it.
     */
    ImageView imageView;
    AppDetail appDetail;

    public ScreenshotPagerAdapter(Context context, AppDetail appDetail) {
        this.context = context;
        this.appDetail = appDetail;
    }

    @Override
    public int getCount() {
        return appDetail.screenshots.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough, and destroyItem relies on the same to remove it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        imageView = new ImageView(context);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //GA
                GoogleTracker.saveEvent("APP資訊", "進入截圖", appDetail.title);

                Intent intent = new Intent(context, ScreenshotActivity.class);
                intent.putExtra("screenshots", appDetail.screenshots);
                intent.putExtra("index", position);
                context.startActivity(intent);

            }
        });

        AQuery aq = new AQuery(context);

        // Drops everything from the first "=h" onward, so "abc=h300" becomes "abc"; a URL without
        // "=h" is only trimmed.
        aq.id(imageView).image(appDetail.screenshots[position].split("=h")[0].trim());


        //add screenshot view into container
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }


    @Override
    public float getPageWidth(int position) {

        Log.d("hello", "width: "+String.valueOf(Utility.getScreenWidth(context)));


        Log.d("hello", "image width"+String.valueOf(imageView.getWidth()));
        // Each page takes 40 percent of the pager width.
        return 0.4f;
    }

}
