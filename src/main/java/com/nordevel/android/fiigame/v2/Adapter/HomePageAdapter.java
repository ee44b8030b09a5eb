/*
 * Lays out the home page as a flat list in which each main column takes a header row followed by
 * API.appCountPerColumn app rows. Row position alone gives the column and the app slot by division
 * and remainder, so no index table is kept. Data arrives through updateData, which swaps in the
 * banner map and column list and refreshes every row. Header rows receive the more-button listener
 * so a click can report its column.
 */
package com.nordevel.android.fiigame.v2.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.DataStructure.MainColumn;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.Utility;
import com.nordevel.android.fiigame.v2.View.AppView;
import com.nordevel.android.fiigame.v2.ViewHolder.AppHeaderViewHolder;
import com.nordevel.android.fiigame.v2.ViewHolder.AppViewHolder;
import com.nordevel.android.fiigame.v2.ViewHolder.BannerAppsViewHolder;

import java.util.List;
import java.util.Map;

public class HomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The ordinals of these constants are the view-type ids shared by getItemViewType and
     * onCreateViewHolder, so reordering the constants changes which layout each id inflates.
     */
    private enum HomePageViewType {
        TopAppSlider,
        AppHeader,
        AppCategory
    }

    private Context context;
    private List<MainColumn> mainColumns;
    private Map<String, AppDetail> bannerApps;
    private OnMoreButtonClickListener listener;
    private LayoutInflater layoutInflater;

    public HomePageAdapter(Context context, OnMoreButtonClickListener listener) {
        this.context = context;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(this.context);
    }

    public void updateData(Map<String, AppDetail> bannerApps, List<MainColumn> newData) {
        this.bannerApps = bannerApps;
        mainColumns = newData;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if(viewType == HomePageViewType.TopAppSlider.ordinal()) {
            View view = layoutInflater.inflate(R.layout.home_page_app_slider, parent, false);
            // The banner row is sized to a third of the screen height before its holder is built.
            view.getLayoutParams().height = Utility.getScreenHeight(context)/3;
            vh = new BannerAppsViewHolder(context, view);
        }
        else if(viewType == HomePageViewType.AppHeader.ordinal()) {
            View view = layoutInflater.inflate(R.layout.home_page_header, parent, false);
            vh = new AppHeaderViewHolder(context, view);
        }
        else if(viewType == HomePageViewType.AppCategory.ordinal()) {
            View view = layoutInflater.inflate(R.layout.main_app, parent, false);
            AppView appView = new AppView(context, view);
            vh = new AppViewHolder(appView);
        }

        // An id that matches none of the constants returns null.
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof BannerAppsViewHolder) { //Top App Slider
            ((BannerAppsViewHolder)viewHolder).displayBannerApps(bannerApps);
        }
        else if(viewHolder instanceof AppHeaderViewHolder) {
            // Example with appCountPerColumn of 4: each column spans 5 rows, so row 10 is the
            // header of column 2.
            MainColumn mainColumn = mainColumns.get(position / (API.appCountPerColumn + 1));
            ((AppHeaderViewHolder)viewHolder).displayApps(mainColumn, listener);
        }
        else if(viewHolder instanceof AppViewHolder) {
            final int columnIndex = position / (API.appCountPerColumn + 1);
            MainColumn mainColumn = mainColumns.get(columnIndex);
            // Continuing that example, row 7 is column 1 and slot 7 % 5 - 1 = 1, the second app.
            // The slot is never -1 here, because rows with remainder 0 are headers.
            final int appIndex = position % (API.appCountPerColumn + 1) - 1;
            // Columns with fewer apps than the fixed slot count keep their rows but hide the
            // extras with GONE, so every column occupies the same number of positions.
            if(appIndex < mainColumn.appDetails.length) {
                AppDetail appDetail = mainColumn.appDetails[appIndex];
                ((AppViewHolder)viewHolder).setContent(appDetail);
                ((AppViewHolder)viewHolder).setVisibility(View.VISIBLE);
            }
            else {
                ((AppViewHolder)viewHolder).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // mainColumns is set only in updateData, so this count needs updateData to have run first.
        return mainColumns.size() * (API.appCountPerColumn + 1);
    }

    public boolean isHeader(int position) {
        return position % (API.appCountPerColumn + 1) == 0;
    }

    @Override
    public int getItemViewType(int position) {
        if(isHeader(position))
            return HomePageViewType.AppHeader.ordinal();
        else
            return HomePageViewType.AppCategory.ordinal();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Implemented by the host and passed to each header holder, so its more button can hand back
     * the MainColumn it shows.
     */
    public interface OnMoreButtonClickListener {
        void onButtonClick(MainColumn mainColumn);
    }
}
