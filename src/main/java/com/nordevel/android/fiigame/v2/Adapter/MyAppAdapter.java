/*
 * Builds the My Apps list as one flat RecyclerView sequence: a header for the updated apps, the
 * updated apps, a header for the installed apps, then the installed apps. Both columns take their
 * arrays from the static API.updatedAppDetails and API.installedAppDetails fields, so updateMyApps
 * must be called after those change to refresh the list. isHeader decides the view type, and
 * onBindViewHolder maps every other position back to a column and an array index.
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
import com.nordevel.android.fiigame.v2.View.AppView;
import com.nordevel.android.fiigame.v2.ViewHolder.AppHeaderViewHolder;
import com.nordevel.android.fiigame.v2.ViewHolder.AppViewHolder;

import org.json.JSONObject;

import trikita.log.Log;

public class MyAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private LayoutInflater layoutInflater;

    private MainColumn installedColumn;
    private MainColumn updatedColumn;

    /**
     * The ordinals of these constants are the integer view types returned by getItemViewType and
     * checked in onCreateViewHolder.
     */
    private enum MyAppViewType{
        AppHeader,
        AppCell
    };


    public MyAppAdapter(Context c) {
        super();
        this.context = c;
        layoutInflater = LayoutInflater.from(context);

        // Both columns start from empty JSON and only get their titles from string resources;
        // their app arrays come from API.
        installedColumn = new MainColumn(new JSONObject());
        updatedColumn = new MainColumn(new JSONObject());

        installedColumn.title = this.context.getString(R.string.installed_apps);
        updatedColumn.title = this.context.getString(R.string.updated_apps);

        updateMyApps();
    }

    public void updateMyApps(){

        // Both arrays must be non-null once this runs, since getItemCount and binding read their
        // lengths.
        installedColumn.appDetails = API.installedAppDetails;
        updatedColumn.appDetails = API.updatedAppDetails;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                   final int viewType) {
        View cellView;

        if (viewType == MyAppViewType.AppHeader.ordinal()) {
            cellView = layoutInflater.inflate(R.layout.home_page_header, parent, false);

            return new AppHeaderViewHolder(context, cellView);
        } else if (viewType == MyAppViewType.AppCell.ordinal()) {
            cellView = layoutInflater.inflate(R.layout.main_app, parent, false);
            AppView appView = new AppView(context, cellView);

            return new AppViewHolder(appView);
        }else {
            // Any other view type falls back to a header cell.
            cellView = layoutInflater.inflate(R.layout.home_page_header, parent, false);

            return new AppHeaderViewHolder(context, cellView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        Log.d("onBind@my app adapter",position+"");

        if(vh instanceof AppHeaderViewHolder){
            MainColumn mainColumn ;

            // There are only two header positions, so any header not at position 0 is the
            // installed header.
            mainColumn = (position==0)? updatedColumn : installedColumn  ;

            ( (AppHeaderViewHolder) vh).displayApps(mainColumn, null);
        }else if(vh instanceof AppViewHolder) {

            MainColumn mainColumn;
            // With 3 updated apps, positions 1 to 3 map to updated indices 0 to 2, and position 4
            // is the installed header. Position 5 then maps to installed index 5 - 3 - 2 = 0.
            mainColumn = (position > updatedColumn.appDetails.length) ? installedColumn : updatedColumn;
            int index = (position > updatedColumn.appDetails.length) ?
                        position - updatedColumn.appDetails.length - 2 :
                        position - 1;
            AppDetail appDetail = mainColumn.appDetails[index];

            AppViewHolder appVH = (AppViewHolder) vh;
            appVH.setContent(appDetail);
        }
    }

    public boolean isHeader(int position){
        // Header positions are 0 and the one just after the last updated app.
        return (position == 0 || position == updatedColumn.appDetails.length +1 );
    }

    @Override
    public int getItemCount() {
        Log.d("getItemCount", "" + updatedColumn.appDetails.length + installedColumn.appDetails.length+  "2");


        // Adds two for the two headers, so two empty lists still show both headers.
        return updatedColumn.appDetails.length + installedColumn.appDetails.length + 2;
    }

    @Override
    public int getItemViewType(int position) {

        if(isHeader(position))
            return MyAppViewType.AppHeader.ordinal();
        else
            return MyAppViewType.AppCell.ordinal();
    }



}
