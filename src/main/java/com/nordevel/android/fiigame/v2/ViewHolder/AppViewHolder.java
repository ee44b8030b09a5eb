/*
 * Holder that forwards binding and visibility to its AppView, so GONE collapses the item through
 * AppView's own override.
 */
package com.nordevel.android.fiigame.v2.ViewHolder;

import android.support.v7.widget.RecyclerView;

import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.View.AppView;

public class AppViewHolder extends RecyclerView.ViewHolder {
    private AppView appView;

    public AppViewHolder(AppView itemView) {
        super(itemView);
        appView = itemView;
    }

    public void setContent(AppDetail appDetail) {
        appView.setContent(appDetail);
    }

    public void setVisibility(int visibility) {
        appView.setVisibility(visibility);
    }
}
