/*
 * Shows the store's top columns in a four-column grid where header items span a whole row. A
 * single instance is kept in a static field, set by getInstance or by onInflate when the fragment
 * comes from a layout. Because the instance is reused, the fetched columns survive when its view
 * is rebuilt. onCreateView builds the grid and then either fetches the columns, with a progress
 * dialog shown until the listener fires, or reuses the columns it already has. updateUI hands the
 * columns to the adapter and attaches it.
 */
package com.nordevel.fiihome.Fragment.Store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordevel.fiihome.Adapter.StoreTopAdapter;
import com.nordevel.fiihome.DataStructure.MainColumn;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;

import trikita.log.Log;

public class TopFragment extends Fragment {
    static final String TAG = "TopFragment";

    private static TopFragment instance;
    private StoreTopAdapter storeTopAdapter;
    private MainColumn[] mainColumns;

    RecyclerView recyclerView;

    public static TopFragment getInstance() {
        if (null == instance) {
            instance = new TopFragment();
        }
        return instance;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // A fragment inflated from layout XML replaces the one getInstance made, so later
        // getInstance calls return the fragment declared in the layout.
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_top, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        storeTopAdapter = new StoreTopAdapter(getActivity());
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with a span count of 4, a header position returns 4 and fills its own
                // row, while every other position returns 1, so four ordinary items share a row.
                return storeTopAdapter.isHeader(position) ? manager.getSpanCount() : 1;
            }
        });

        // 检测是否已经查询过
        if (mainColumns == null) {
            // Only the first view built for this instance sends a request; later views reuse the
            // columns stored on the fragment.
            reloadData();
        } else {
            updateUI();
        }
        return view;
    }

    /**
     * 刷新数据
     */
    private void reloadData() {
        Utility.showProgress(getContext(), null, getString(R.string.loading_data));
        API.getStoreTopData(getActivity(), new API.MainColumnListener() {
            @Override
            public void onSuccess(MainColumn[] result) {
                Utility.hideProgress();
                Log.d("API.getStoreNewData", "onSuccess");
                mainColumns = result;
                updateUI();
            }
        });
    }

    /**
     * 更新界面
     */
    public void updateUI() {
        // Relies on the adapter and the list created in onCreateView, so it must not run before
        // the view exists.
        storeTopAdapter.updateData(mainColumns, 8);
        recyclerView.setAdapter(storeTopAdapter);
    }
}
