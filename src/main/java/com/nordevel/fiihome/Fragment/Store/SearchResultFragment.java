/*
 * Shows the apps returned by a keyword search in a four-column grid, under a title that shows the
 * keyword. newInstance puts the keyword both on the fragment and in its arguments. onCreateView
 * recovers it from the arguments when the field is empty, builds the views and the adapter, and
 * starts the search. The search listener stores the result, fills the adapter and only then
 * attaches it to the list, so the grid has no adapter until a result arrives.
 */
package com.nordevel.fiihome.Fragment.Store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevel.fiihome.Adapter.StoreNewAdapter;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;

import trikita.log.Log;

public class SearchResultFragment extends Fragment {
    private String keyword;
    private AppDetail[] appDetails;
    private StoreNewAdapter storeNewAdapter;

    RecyclerView recyclerView;
    TextView titleTextView;

    /**
     * Keyword is stored straight on the new fragment, and in the arguments for a fragment the
     * system re-creates; onCreateView shows it as the title and searches with it.
     */
    public static SearchResultFragment newInstance(String keyword) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.keyword = keyword;
        Bundle arguments = new Bundle();
        arguments.putString("keyword", keyword);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_store_search_result, container, false);
        // A fragment that the system re-creates is built without newInstance, so the field is null
        // and the keyword comes back from the "keyword" argument.
        if (keyword == null)
            keyword = getArguments().getString("keyword");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        titleTextView = (TextView) view.findViewById(R.id.search_title);

        titleTextView.setText(keyword);
        // The adapter must exist before search is called, because updateUI uses it as soon as the
        // listener delivers a result.
        storeNewAdapter = new StoreNewAdapter(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        search(keyword);
        return view;
    }

    /**
     * 搜索app
     *
     * @param keyword
     */
    private void search(String keyword) {
        API.searchAppDetails(getActivity(), keyword, new API.AppDetailListener() {
            @Override
            public void onSuccess(AppDetail[] result) {
                Log.d("API.searchAppDetails", "onSuccess");
                appDetails = result;
                updateUI();
            }
        });
    }

    private void updateUI() {
        // Each result replaces the stored array and is pushed to the adapter before the adapter is
        // attached to the list.
        storeNewAdapter.updateData(null, appDetails);
        recyclerView.setAdapter(storeNewAdapter);
    }
}
