/*
 * Shows one MainColumn as a vertical list, with a header holding its title and description at
 * position 0 and then one row for each entry of its appDetails array. getItemViewType picks the
 * header type only for position 0, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder shifts every later position back by one to index the array. The column is fixed
 * at construction and there is no update method, so the shown content changes only with a new
 * adapter.
 */
package com.nordevel.fiihome.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevel.fiihome.DataStructure.MainColumn;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.ViewHolder.AppViewHolder;

public class StoreMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;

    private MainColumn mainColumn;

    public StoreMoreAdapter(Context context, MainColumn mainColumn) {
        this.context = context;
        this.mainColumn = mainColumn;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Click and long-click handling is wired once here, with the AppViewHolder as the listener for
     * both. A recycled row therefore keeps its listeners, and only its displayed data changes in
     * onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == StoreViewType.Header.ordinal()) {
            View view = layoutInflater.inflate(R.layout.applist_header, parent, false);
            viewHolder = new HeaderViewHolder(context, view);
        } else if (viewType == StoreViewType.AppList.ordinal()) {
            View view = layoutInflater.inflate(R.layout.app_view, parent, false);
            AppViewHolder appViewHolder = new AppViewHolder(context, view);
            view.setOnLongClickListener(appViewHolder);
            view.setOnClickListener(appViewHolder);
            viewHolder = appViewHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.displayView(mainColumn);
        } else if (holder instanceof AppViewHolder) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            // Position 0 is the header, so row p shows appDetails[p - 1]. For a column of three
            // apps, positions 1 to 3 show indices 0 to 2.
            appViewHolder.displayView(mainColumn.appDetails[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the header, so an empty appDetails array still yields one item: the
        // header alone.
        return mainColumn.appDetails.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ?
                StoreViewType.Header.ordinal() : StoreViewType.AppList.ordinal();
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    private enum StoreViewType {
        Header,
        AppList
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private RelativeLayout relativeLayout;
        private TextView titleTextView;
        private TextView descriptionTextView;
        private TextView moreTextView;

        public HeaderViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            initView(view);

            // This header only describes the column the list already shows, so its layout takes no
            // clicks and displayView hides moreTextView.
            relativeLayout.setClickable(false);
        }

        private void initView(View view) {
            relativeLayout =
                    (RelativeLayout) view.findViewById(R.id.applist_header);
            titleTextView = (TextView) view.findViewById(R.id.applist_header_title);
            descriptionTextView = (TextView) view.findViewById(R.id.applist_header_description);
            moreTextView = (TextView) view.findViewById(R.id.applist_header_more);
        }

        public void displayView(final MainColumn mainColumn) {
            titleTextView.setText(mainColumn.title);
            descriptionTextView.setText(mainColumn.description);
            moreTextView.setVisibility(View.INVISIBLE);
        }

    }

}
