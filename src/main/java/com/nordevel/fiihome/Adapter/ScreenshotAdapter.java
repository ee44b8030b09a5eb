/*
 * Shows one cell per screenshot URL of an AppDetail. Each image is loaded with Picasso into a
 * Target and scaled to the cell's height, keeping its aspect ratio. Tapping a cell opens
 * ScreenshotActivity with the full URL list and the tapped index. Each holder remembers its last
 * Target so that a recycled cell can cancel the load of its former screenshot.
 */
package com.nordevel.fiihome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordevel.fiihome.Activity.ScreenshotActivity;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ViewHolder> {

    private Context context;
    private AppDetail appDetail;
    /**
     * Picasso holds a Target only weakly, so every Target is kept here to stay alive until its
     * image arrives.
     */
    private List<Target> targets;

    public ScreenshotAdapter(Context context, AppDetail appDetail) {
        this.context = context;
        this.appDetail = appDetail;
        this.targets = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.screenshot_layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        String imageURL = appDetail.screenshots[position];

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ScreenshotActivity.class);

                intent.putExtra("screenshots", appDetail.screenshots);
                // position is captured at bind time, so the viewer opens at the screenshot this
                // cell shows.
                intent.putExtra("index", position);

                context.startActivity(intent);
            }
        });

        // A load still pending for the recycled holder would put its old screenshot here.
        if (viewHolder.target != null)
            Picasso.with(context).cancelRequest(viewHolder.target);
        final Target target = new Target() {

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Posted so the container height is read after layout has measured it.
                viewHolder.container.post(new Runnable() {

                    @Override
                    public void run() {
                        int height = viewHolder.container.getHeight();
                        // Width follows the bitmap's aspect ratio at the container height, e.g.
                        // 1080 by 1920 in a 400 px cell gives 1080 * 400 / 1920 = 225 px; double
                        // math avoids int overflow and early truncation.
                        int width = (int)((double) bitmap.getWidth() * height / bitmap.getHeight());
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                        // Setting the layout width lets the cell take the scaled width.
                        viewHolder.imageView.getLayoutParams().width = width;
                        viewHolder.imageView.setImageBitmap(newBitmap);
                    }
                });
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        Picasso.with(context)
                .load(imageURL)
                .into(target);

        targets.add(target);
        viewHolder.target = target;
    }

    @Override
    public int getItemCount() {
        // A null AppDetail gives an empty list; otherwise screenshots must be non-null.
        return appDetail != null ? appDetail.screenshots.length : 0;
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public ImageView imageView;
        /**
         * Target of this holder's latest load, cancelled when the holder is bound again.
         */
        public Target target;

        public ViewHolder(View v) {
            super(v);

            container = v;
            imageView = (ImageView) v.findViewById(R.id.screenshot_image);
        }
    }
}
