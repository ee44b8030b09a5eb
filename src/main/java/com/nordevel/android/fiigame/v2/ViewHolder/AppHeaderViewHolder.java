/*
 * Binds one column header in the RecyclerView: the title, an optional description and a "more"
 * button. The button shows only when a listener is supplied and the column holds more apps than
 * API.appCountPerColumn. A click hands the whole MainColumn back to the listener. appDetails must
 * be non-null, since its length is read for the log and the button rule.
 */
package com.nordevel.android.fiigame.v2.ViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordevel.android.fiigame.v2.Adapter.HomePageAdapter;
import com.nordevel.android.fiigame.v2.DataStructure.MainColumn;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;

import trikita.log.Log;

public class AppHeaderViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private TextView titleTextView;
    private TextView descTextView;
    private Button moreButton;

    public AppHeaderViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        titleTextView = (TextView) itemView.findViewById(R.id.app_column_title);
        descTextView = (TextView) itemView.findViewById(R.id.app_column_description);
        moreButton = (Button) itemView.findViewById(R.id.app_column_more);
    }

    public void displayApps(final MainColumn mainCol, final HomePageAdapter.OnMoreButtonClickListener listener) {
        Log.d("display@app column", mainCol.title + ": " + mainCol.appDetails.length);
        titleTextView.setText(mainCol.title);
        // A null or empty description is set to GONE, so it takes no space in the header.
        if (mainCol.description != null && mainCol.description.length() > 0) {
            descTextView.setText(mainCol.description);
            descTextView.setVisibility(View.VISIBLE);
        } else {
            descTextView.setVisibility(View.GONE);
        }
        if (listener != null) {
            // Example: with appCountPerColumn 6, a column of 8 apps shows the button and a column
            // of 6 hides it.
            moreButton.setVisibility(mainCol.appDetails.length > API.appCountPerColumn ? View.VISIBLE : View.GONE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(mainCol);
                }
            });
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }
}
