/*
 * Shows the apps of one column as AppView rows, optionally capped at a number of items. Each
 * holder gets a fresh AppView built with the column title, and binding hands the matching
 * AppDetail to AppViewHolder.setContent.
 */
package com.nordevel.android.fiigame.v2.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.DataStructure.MainColumn;
import com.nordevel.android.fiigame.v2.View.AppView;
import com.nordevel.android.fiigame.v2.ViewHolder.AppViewHolder;

import trikita.log.Log;

public class MainColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * How many rows to show; a negative value means all of them.
     */
    private final int numAppsShow;
    private Context context;
    private String title;
    private AppDetail[] appDetails;

    /**
     * Passes -1, so every app is shown.
     */
    public MainColumnAdapter(Context c, String _title, AppDetail[] _appDetails) {
        this(c,_title,_appDetails,-1);
    }

    public MainColumnAdapter(Context c, String _title, AppDetail[] _appDetails, int numAppsShow){
        super();

        context = c;
        title = _title;
        appDetails = _appDetails;
        this.numAppsShow = numAppsShow;
    }

    public MainColumnAdapter(Context c, MainColumn mainColumn) {
        this(c, mainColumn.title, mainColumn.appDetails);
    }

    public MainColumnAdapter(Context c, MainColumn mainColumn, int numAppsShow) {
        this(c, mainColumn.title, mainColumn.appDetails, numAppsShow);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                   final int viewType) {
        return new AppViewHolder(new AppView(context, title));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        Log.d("onBind@mainCol adapter",position+"");
        AppViewHolder appVH = (AppViewHolder) vh;
        appVH.setContent(appDetails[position]);
    }

    @Override
    public int getItemCount() {
        Log.d("getItemCount", numAppsShow+"");
        // Shows all apps when numAppsShow is negative or larger than the array, and otherwise
        // shows the cap. With 10 apps, a cap of 4 gives 4 rows, 20 gives 10 and -1 gives 10.
        return (numAppsShow >appDetails.length || numAppsShow<0 )?
                appDetails.length:
                numAppsShow ;
    }
}
