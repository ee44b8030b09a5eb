/*
 * Binds one AppDetail to a RecyclerView row that shows its icon and title, and reacts to presses
 * on that row. displayView stores the detail that both press handlers later read, so it must run
 * before either handler fires. A long press opens a popup with download and add entries; the add
 * entry reads as already added when API.isMyApp says so. A plain click pushes an AppDetailFragment
 * for the detail into the store_main container. The constructor does not attach the holder as a
 * click or long-click listener, so the caller has to do that.
 */
package com.nordevel.fiihome.ViewHolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.Fragment.Store.AppDetailFragment;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;
import com.squareup.picasso.Picasso;

public class AppViewHolder extends RecyclerView.ViewHolder
        implements View.OnLongClickListener, View.OnClickListener{
    TextView textView;
    ImageView imageView;
    private Context context;
    private AppDetail appDetail;
    /**
     * Kept so that displayView reapplies the chosen colour each time the holder is rebound to
     * another detail.
     */
    private int textColor = Color.BLACK;

    public AppViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        initView(itemView);
    }

    private void initView(View itemView) {
        imageView = (ImageView)itemView.findViewById(R.id.app_icon);
        textView = (TextView)itemView.findViewById(R.id.app_name);
    }

    /**
     * Applies the colour at once and also stores it, so later binds keep it.
     */
    public void setTextColor(int color) {
        textColor = color;
        textView.setTextColor(textColor);
    }

    public void displayView(final AppDetail appDetail) {
        this.appDetail = appDetail;
        textView.setText(appDetail.title);
        textView.setTextColor(textColor);
        // The icon box is 60 dp converted to pixels by Utility.dpToPixel and rounded; centerInside
        // fits the image within that square without cropping.
        int iconSize = Math.round(Utility.dpToPixel(context, 60));
        // An empty icon URL cancels a load still pending for this view and clears its icon.
        if (!appDetail.appIcon.equals("")) {
            Picasso.with(context).load(appDetail.appIcon)
                    .resize(iconSize, iconSize).centerInside()
                    .into(imageView);
        } else {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        final Resources res = context.getResources();
        Utility.vibrate(context);
        // Read once when the menu opens, so the label shown and the action taken on selection
        // agree even if the state changes while the menu is up.
        final boolean added = API.isMyApp(appDetail);
        PopupMenu popup = new PopupMenu(context, v);
        // Item ids 0 and 1 are the values onMenuItemClick tests to tell the two entries apart.
        popup.getMenu().add(0, 0, 0, res.getString(R.string.download));
        popup.getMenu().add(0, 1, 1,
                res.getString(added ? R.string.added : R.string.add));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    Utility.download(context, appDetail);
                } else if (item.getItemId() == 1) {
                    // Choosing the add entry for an app already added does nothing.
                    if (!added)
                        Utility.add(context, appDetail);
                }
                return true;
            }
        });
        popup.show();
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        // The context given to the constructor must be a FragmentActivity, or this cast throws
        // ClassCastException.
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fragmentManager =
                activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        // add rather than replace keeps the current fragment under the detail page, and
        // addToBackStack lets Back pop the detail off again.
        fragmentTransaction.add(R.id.store_main,
                AppDetailFragment.newInstance(appDetail));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
