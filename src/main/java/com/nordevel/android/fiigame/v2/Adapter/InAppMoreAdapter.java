/*
 * Lists in-app items as screenshot thumbnails in a RecyclerView and loads each image
 * asynchronously through AQuery. Landscape shots are turned upright after loading. Tapping a row
 * opens a full screenshot fragment over the activity. The adapter keeps its own copy of the item
 * array and passes it, the tapped position and the search keyword to that fragment.
 */
package com.nordevel.android.fiigame.v2.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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

import trikita.log.Log;

public class InAppMoreAdapter extends RecyclerView.Adapter<InAppMoreAdapter.ViewHolder> {
    private Context context;
    private float[] imagesHeight;
    private AppDetail[] inappDetails = null;
    private String keyword;

    public InAppMoreAdapter(Context context, AppDetail[] inAppDetials,String keyword) {
        this.context = context;
        this.keyword = keyword;
        if(inAppDetials != null) {
            // Cloning an array copies only the references: later changes to the caller's array do
            // not affect the rows, but the AppDetail objects are shared. With a null array the
            // item count is 0.
            this.inappDetails = inAppDetials.clone();
            imagesHeight = new float[inAppDetials.length];
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inapp_more_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.inapp_more_image);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d("in app more", "screen shot load image "+position);
        // Each bind builds a new AQuery and request. The two true flags turn on AQuery's memory
        // and file caching, so a row rebound after scrolling can be served from cache.
        String url = Utility.createScreenShotURL(inappDetails[position].screenshot_url, 200);
        AQuery aQuery = new AQuery(holder.imageView);
        Log.d("in app more","view size:"+holder.imageView.getWidth()+"x"+holder.imageView.getHeight());
        aQuery.id(holder.imageView).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // the bitmap is null when loading fails
                if (bm == null) {
                    return;
                }
                Log.d("in app more size", bm.getWidth() + " x " + bm.getHeight());
                // landscape screenshots are rotated to portrait
                if (bm.getWidth() > bm.getHeight()) {
                    Matrix mat = new Matrix();
                    mat.setRotate(90);
                    // Example: a 300x200 bitmap rotated by 90 degrees becomes 200x300.
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, false);
                }
                iv.setImageBitmap(bm);
                // The border background is set only after a successful load, so a row whose image
                // fails keeps its default look.
                iv.setBackgroundResource(R.drawable.bg_border);
            }
        }).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, and the click uses it both for the
                // logged title and as the fragment's starting page.
                GoogleTracker.saveEvent("InApp更多","進入InApp截圖",inappDetails[position].title);

                // The cast requires the adapter's context to be a FragmentActivity.
                FragmentActivity activity = (FragmentActivity) context;
                // add, not replace, keeps the list beneath the screenshot view, and popping the
                // named back-stack entry removes just that fragment. The same name is recorded in
                // NordevelFragmentTags.
                activity.getSupportFragmentManager().beginTransaction().add(R.id.main_framelayout, InAppScreenShotFragment.newInstance(context, inappDetails, position,keyword))
                    .addToBackStack("inappscreenshot").commit();
                NordevelFragmentTags.add("inappscreenshot");
            }
        });
    }

    @Override
    public int getItemCount() {
        return inappDetails != null? inappDetails.length : 0;
    }

    /**
     * container holds the row's root view; imageView is filled in by onCreateViewHolder, not by
     * the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.container = itemView;
        }
    };
}
