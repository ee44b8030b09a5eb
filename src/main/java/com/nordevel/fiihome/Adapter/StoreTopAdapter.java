/*
 * Lays out several MainColumns in one list as repeating blocks, each a header row with the
 * column's title and description followed by itemCount app rows from that column. getItemCount,
 * isHeader and onBindViewHolder all map positions to a column and an app by arithmetic on
 * itemCount + 1, the block size. updateData changes both the columns and itemCount and redraws
 * everything. Tapping a header opens a MoreFragment for that column.
 */
package com.nordevel.fiihome.Adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevel.fiihome.Activity.StoreActivity;
import com.nordevel.fiihome.DataStructure.MainColumn;
import com.nordevel.fiihome.Fragment.Store.MoreFragment;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.ViewHolder.AppViewHolder;

public class StoreTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;

    private MainColumn[] mainColumns;
    /**
     * This is the number of rows shown per column. Each column needs at least this many
     * appDetails, since every block binds apps 0 to itemCount - 1.
     */
    private int itemCount = 4;

    public StoreTopAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void updateData(MainColumn[] mainColumns, int itemCount) {
        this.mainColumns = mainColumns;
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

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
            // With the default itemCount of 4 each block is 5 rows, so headers sit at 0, 5 and 10,
            // and position 10 shows column 10 / 5 = 2.
            headerViewHolder.displayView(mainColumns[position / (itemCount + 1)]);
        } else if (holder instanceof AppViewHolder) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            // Subtracting one skips the header. With itemCount 4, position 7 gives column (7 - 1)
            // / 5 = 1 and app (7 - 1) % 5 = 1, the second app of the second column.
            appViewHolder.displayView(mainColumns[(position - 1) / (itemCount + 1)]
                    .appDetails[(position - 1) % (itemCount + 1)]);
        }
    }

    @Override
    public int getItemCount() {
        // Every column contributes a full block whatever its array length, so 3 columns at
        // itemCount 4 give 15 rows. Null columns give an empty list.
        return (mainColumns == null ? 0 : mainColumns.length * (itemCount + 1));
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ?
                StoreViewType.Header.ordinal() : StoreViewType.AppList.ordinal();
    }

    public boolean isHeader(int position) {
        return mainColumns != null && position % (itemCount + 1) == 0;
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
            // The listener is replaced on each bind, so a recycled header opens the column it
            // shows now rather than the one it was first bound to. The click uses context as an
            // activity, either StoreActivity or else a FragmentActivity, so the adapter needs one
            // of these as its context.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // StoreActivity adds the column itself; another store host (DemoAppsStoreActivity)
                    // gets it added on its R.id.store_main the same way.
                    if (context instanceof StoreActivity) {
                        ((StoreActivity) context).addMoreFragment(mainColumn);
                    } else {
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .add(R.id.store_main, MoreFragment.newInstance(mainColumn)).addToBackStack(null).commit();
                    }
                }
            });
        }

    }

}
