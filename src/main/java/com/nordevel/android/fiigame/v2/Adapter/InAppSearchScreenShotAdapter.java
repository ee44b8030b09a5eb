/*
 * Shows one screenshot thumbnail per search group in a RecyclerView, where a group is a run of
 * consecutive AppDetail entries that share the same historyID. The constructor copies the array
 * and builds appIndex, which holds the start index of each run, so row positions map to array
 * indices through it. Binding loads that first entry's screenshot with AQuery. It sizes each
 * ImageView from the container height and the bitmap's aspect ratio, and caches the width per row
 * in imagesWidth so later rebinds reuse it. Tapping a thumbnail adds an InAppScreenShotFragment
 * over the main layout.
 */
package com.nordevel.android.fiigame.v2.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.Fragment.InAppScreenShotFragment;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.NordevelFragmentTags;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import java.util.ArrayList;

import trikita.log.Log;

public class InAppSearchScreenShotAdapter extends RecyclerView.Adapter<InAppSearchScreenShotAdapter.ViewHolder> {

    private Context context;
    /**
     * Maps row position to the index in inappDetails of the first entry of each historyID run. It
     * is null when there are no entries, which makes the list empty.
     */
    private Integer[] appIndex;
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public View container;

        public ViewHolder(View v) {
            super(v);
            container = v;
        }
    }
    private AppDetail [] inappDetails;
    /**
     * Cached thumbnail width in pixels for each row, where 0 means not measured yet. It is sized
     * to all entries, which is never fewer than the number of rows.
     */
    private float [] imagesWidth;
    private String keyword;

    public InAppSearchScreenShotAdapter(Context c, AppDetail [] _appDetails, String keyword) {
        this.context = c;
        this.keyword = keyword;


        // With a null array, appIndex stays null and getItemCount returns 0. The shallow clone
        // means reassigning slots in the caller's array later does not change this adapter.
        if (_appDetails != null) {
            inappDetails = _appDetails.clone();
            imagesWidth = new float [_appDetails.length];

            appIndex = getAppIndexArray();
        }
    }

    @Override
    public InAppSearchScreenShotAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                   final int viewType) {
        log("onCreateViewHolder");
        // create a new view
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.screenshot_layout, parent, false);

        final InAppSearchScreenShotAdapter.ViewHolder vh = new InAppSearchScreenShotAdapter.ViewHolder(v);
        vh.imageView = (ImageView) v.findViewById(R.id.screenshot_image);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        log("load image " + position);

        if (inappDetails != null) {
            // Reuses a width measured on an earlier bind, so the view has its final size before
            // the image loads.
            if (imagesWidth[position] != 0) {
                log("image width " + String.valueOf(imagesWidth[position]));
                holder.imageView.getLayoutParams().width = (int) imagesWidth[position];
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log(String.valueOf(position) + "image Clicked");

                    // Passes the whole array plus the run's start index, and adds the fragment
                    // rather than replacing it, under the back-stack name inappscreenshot. The
                    // same tag is then recorded in NordevelFragmentTags.
                    GoogleTracker.saveEvent("搜尋", "進入InApp截圖", inappDetails[appIndex[position]].title);

                    ((FragmentActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.main_framelayout, InAppScreenShotFragment.newInstance(context, inappDetails, appIndex[position], keyword)).addToBackStack("inappscreenshot").commit();
                    NordevelFragmentTags.add("inappscreenshot");

                }
            });

            //get url
            String url = Utility.createScreenShotURL(inappDetails[appIndex[position]].screenshot_url, 150);

            //load screen shot
            AQuery aq = new AQuery(holder.imageView);

            // Memory cache is off, file cache is on, and there is no target width or fallback
            // image. Because callback is overridden, it must set the bitmap itself, which it does
            // at its end.
            aq.id(holder.imageView).image(url, false, true, 0, 0, new BitmapAjaxCallback() {

                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                    // A width already cached for this row wins over measuring again.
                    if (imagesWidth[position] != 0) {
                        iv.getLayoutParams().width = (int) imagesWidth[position];
                        log(String.valueOf(position) + " screen shot image width" + String.valueOf((int) imagesWidth[position]));
                    } else {
                        //image view getHeight will return 0, use parent's height instead
                        float imageViewHeight = holder.container.getHeight();
                        // The width keeps the bitmap's aspect ratio at the container height: a
                        // 480x800 bitmap in a 300-pixel container gives 300/800 = 0.375 and a
                        // width of 180.
                        float bitmapHeight = bm.getHeight();
                        float quotient = imageViewHeight/bitmapHeight;
                        float imageViewWidth = bm.getWidth() * quotient;
                        log("bm width:" + bm.getWidth() + " container height " + holder.container.getHeight());
                        iv.getLayoutParams().width = (int) imageViewWidth;
                        log(String.valueOf(position) + " original screen shot image width" + String.valueOf((int) imageViewWidth));
                        // Stores the width only once per row, so later binds and loads reuse it.
                        if (imagesWidth[position] == 0) {
                            imagesWidth[position] = imageViewWidth;
                        }
                    }
                    iv.setImageBitmap(bm);
                    iv.setBackgroundResource(R.drawable.bg_border);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return appIndex != null ? appIndex.length : 0;
    }

    /**
     * Collects the start index of every run of equal consecutive historyID values. For IDs
     * 7,7,9,9,9,7 it returns 0,2,5, because a later return to 7 starts a new run. An empty array
     * gives null.
     */
    private Integer[] getAppIndexArray() {
        Integer[] result = null;
        if (inappDetails.length == 0)
            result =  null;
        else {
            ArrayList<Integer> appIndexArray = new ArrayList<>();
            int historyID = inappDetails[0].historyID;
            appIndexArray.add(0);
            for (int i = 1 ; i < inappDetails.length ; i++) {
                if (inappDetails[i].historyID != historyID) {
                    historyID = inappDetails[i].historyID;
                    appIndexArray.add(i);
                }
            }
            result = appIndexArray.toArray(new Integer[appIndexArray.size()]);
        }
        return result;
    }

    /**
     * Writes debug output under one tag. Any exception from the logger is caught, and a
     * placeholder line is logged instead.
     */
    private void log(String string) {
        try {
            Log.d("in app search sadp", string);
        }catch (Exception e) {
            Log.d("in app search sadp", "null log");
            e.printStackTrace();
        }
    }
}
