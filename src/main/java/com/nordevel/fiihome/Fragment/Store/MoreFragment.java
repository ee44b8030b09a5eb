/*
 * Shows every app of one column in a 4-column grid whose header rows span the full width. It uses
 * a StoreMoreAdapter built from that column when the view is created.
 */
package com.nordevel.fiihome.Fragment.Store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordevel.fiihome.Adapter.StoreMoreAdapter;
import com.nordevel.fiihome.DataStructure.MainColumn;
import com.nordevel.fiihome.R;

public class MoreFragment extends Fragment {
    final static String TAG = "StoreMoreAdapter";

    /**
     * Set by newInstance, or read back from the arguments in onCreateView.
     */
    private MainColumn mainColumn;
    private StoreMoreAdapter storeMoreAdapter;

    RecyclerView recyclerView;

    /**
     * The column is held in a field, and in the arguments for a fragment the system re-creates.
     */
    public static MoreFragment newInstance(MainColumn mainColumn) {
        MoreFragment fragment = new MoreFragment();
        fragment.mainColumn = mainColumn;
        Bundle arguments = new Bundle();
        arguments.putSerializable("mainColumn", mainColumn);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_more, container, false);
        // A fragment the system re-creates has only the arguments, so the column comes from there.
        if (mainColumn == null)
            mainColumn = (MainColumn) getArguments().getSerializable("mainColumn");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        storeMoreAdapter = new StoreMoreAdapter(getActivity(), this.mainColumn);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(storeMoreAdapter);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header row spans all 4 columns; every other item takes one cell.
                return storeMoreAdapter.isHeader(position) ? manager.getSpanCount() : 1;
            }
        });

        return view;
    }
}
