/*
 * Shows an app's screenshots in a RecyclerView, one ImageView per screenshot URL. Each bind loads
 * the image with AQuery and sets the view's width from the container height and the bitmap's
 * aspect ratio. The computed width is cached per position in imagesWidth, so rebinding the same
 * position applies it at once. Tapping a screenshot records an analytics event and starts
 * ScreenshotActivity with the full URL array and the tapped index.
 */
package com.nordevel.android.fiigame.v2.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.nordevel.android.fiigame.v2.Activity.ScreenshotActivity;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;

import trikita.log.Log;

public class ScreenShotAdapter  extends RecyclerView.Adapter<ScreenShotAdapter.ViewHolder> {

    /**
     * Static, so its constructor can call the static log method. container is the inflated root,
     * whose height drives image sizing.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public View container;

        public ViewHolder(View v) {
            super(v);
            log("viewholer constructor");
            container = v;
        }
    }
    private AppDetail appDetail;
    /**
     * Width in pixels for each screenshot position, where 0 means not measured yet.
     */
    private float [] imagesWidth;
    private Context context;
    private static final String screenShotAdapterTag = "screen shot adapter";

    /**
     * Debug logging under a shared tag. Exceptions from the logger are caught, and a placeholder
     * line is logged instead.
     */
    private static void log(String string) {
        try {
            Log.d(screenShotAdapterTag, string);
        }catch (Exception e) {
            Log.d(screenShotAdapterTag, "string null");
            e.printStackTrace();
        }
    }

    private static void log(int number) {
        Log.d(screenShotAdapterTag, String.valueOf(number));
    }

    /**
     * appDetail must be non-null with a screenshots array, since that array's length sizes the
     * width cache.
     */
    public ScreenShotAdapter(Context context, AppDetail appDetail) {
        log("Constructor");
        this.appDetail = appDetail;
        imagesWidth = new float [appDetail.screenshots.length];
        if (imagesWidth== null)
            log("image width array null");
        else if (imagesWidth.length == 0)
            log("image width array length 0");
        this.context = context;
    }

    @Override
    public ScreenShotAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                         final int viewType) {
        log("onCreateViewHolder "+String.valueOf(viewType));
        // create a new view
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.screenshot_layout, parent, false);

        final ScreenShotAdapter.ViewHolder vh = new ScreenShotAdapter.ViewHolder(v);
        vh.imageView = (ImageView) v.findViewById(R.id.screenshot_image);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ScreenShotAdapter.ViewHolder vh, final int position) {
        Log.d("screen shot adapters", "position:" + position);

        String imageURL = appDetail.screenshots[position];

        Log.d("ScreenShotAdapter", "position:"+position+" ,ImageView Height:"+vh.container.getHeight());

        // Applies a width from an earlier load, so the view is sized before the image arrives.
        if (imagesWidth[position] != 0) {
            log(String.valueOf(position) + " got width " + String.valueOf(imagesWidth[position]));
            vh.imageView.getLayoutParams().width = (int)imagesWidth[position];
        }

        vh.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //GA
                GoogleTracker.saveEvent("APP資訊", "進入截圖", appDetail.title);

                // ScreenshotActivity receives the whole URL array and the start position as the
                // screenshots and index extras.
                Intent intent = new Intent(
                        context,
                        ScreenshotActivity.class);

                intent.putExtra("screenshots",appDetail.screenshots);
                intent.putExtra("index",position);
                context.startActivity(intent);
            }
        });

        AQuery aq = new AQuery(vh.imageView);
        Log.d("screen shot adapter", imageURL);
        // Memory cache is off, file cache is on, and there is no target width or fallback. The
        // overriding callback sets the bitmap and the border itself.
        aq.id(vh.imageView).image(imageURL, false, true, 0, 0, new BitmapAjaxCallback() {

            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                Log.d("ScreenShotAdapter", "width:" + bm.getWidth() + ",and height:" + bm.getHeight());
                if (imagesWidth[position] != 0) {
                    iv.getLayoutParams().width = (int)imagesWidth[position];
                } else {
                    //image view getHeight will return 0, use parent's height instead
                    float imageViewHeight = vh.container.getHeight();
                    Log.d("ScreenShotAdapter", "container height:" + iv.getHeight());
                    // The width follows the bitmap's aspect ratio at the container height: a
                    // 1080x1920 bitmap in a 400-pixel container gives 400/1920 ≈ 0.208 and a width
                    // of 225.
                    float bitmapHeight = bm.getHeight();
                    float quotient = imageViewHeight/bitmapHeight;
                    float imageViewWidth = bm.getWidth() * quotient;
                    iv.getLayoutParams().width = (int) imageViewWidth;
                    // Caches the first width measured for this position.
                    if (imagesWidth[position] == 0) {
                        imagesWidth[position] = imageViewWidth;
                    }
                }
                iv.setImageBitmap(bm);
                iv.setBackgroundResource(R.drawable.bg_border);
                Log.d("ScreenShotAdapter", "Imageview width:" + iv.getWidth() + ", height:" + iv.getHeight());
            }
        });
    }

    @Override
    public int getItemCount() {
        // There are no rows when appDetail is null.
        return appDetail != null ? appDetail.screenshots.length : 0;

    }


}
