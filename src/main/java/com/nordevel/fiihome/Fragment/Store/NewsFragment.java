/*
 * Shows the store's new apps as a banner strip plus a grid, or the demo-apps list when built in
 * demo mode. getInstance keeps one static instance and replaces it whenever the requested mode
 * differs. That instance keeps its fetched arrays, so a later view is drawn without another
 * request. reloadData shows a progress dialog, picks the demo or regular API call, and stores both
 * arrays before updateUI hands them to the adapter.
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

import com.nordevel.fiihome.Adapter.StoreNewAdapter;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;

import java.util.Arrays;

import trikita.log.Log;

public class NewsFragment extends Fragment {
    final static String TAG = "StoreNewFragment";

    /**
     * Shared by getInstance calls, and taken over by any fragment inflated from a layout.
     */
    private static NewsFragment instance;

    private StoreNewAdapter storeNewAdapter;
    /**
     * Fixed per instance by getInstance; it chooses the API call and whether banner apps are
     * merged into the list.
     */
    private boolean onlyDemoApps;
    private AppDetail[] bannerAppDetails;
    private AppDetail[] appDetails;

    RecyclerView recyclerView;

    public static NewsFragment getInstance(boolean onlyDemoApps) {
        // The same mode reuses the cached fragment. A different mode builds a new one, so the
        // arrays fetched for the old mode are not reused.
        if (instance == null || instance.onlyDemoApps != onlyDemoApps) {
            instance = new NewsFragment();
            instance.onlyDemoApps = onlyDemoApps;
        }
        return instance;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_new, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        storeNewAdapter = new StoreNewAdapter(getActivity());
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return storeNewAdapter.isHeader(position) ? manager.getSpanCount() : 1;
            }
        });
        // The fetch is skipped only when both arrays are cached.
        if (bannerAppDetails != null && appDetails != null) {
            updateUI();
        } else {
            reloadData();
        }
        return view;
    }

    private void reloadData() {
        // The dialog is hidden in the success listener.
        Utility.showProgress(getContext(), null, getString(R.string.loading_data));
        API.BannerListener listener = new API.BannerListener() {
            @Override
            public void onSuccess(AppDetail[] bannerAppDetails, AppDetail[] appDetails) {
                Utility.hideProgress();
                Log.d("API.getStoreNewData", "onSuccess");
                if (onlyDemoApps) {
                    // Demo mode lists banner apps after the regular apps
                    AppDetail[] allAppDetails = Arrays.copyOf(appDetails, bannerAppDetails.length + appDetails.length);
                    int index = appDetails.length;
                    for (AppDetail appDetail : bannerAppDetails) {
                        allAppDetails[index++] = appDetail;
                    }
                    appDetails = allAppDetails;
                }
                // Written to this fragment, which a later getInstance in the same mode reuses
                // while it is the shared instance.
                NewsFragment.this.bannerAppDetails = bannerAppDetails;
                NewsFragment.this.appDetails = appDetails;
                updateUI();
            }
        };
        // Both calls share one listener, so the results are handled the same way apart from the
        // demo merge above.
        if (onlyDemoApps) {
            API.getDemoAppsData(getActivity(), listener);
        } else {
            API.getStoreNewData(getActivity(), listener);
        }
    }

    private void updateUI() {
        // In demo mode the banner array is still passed here, along with the merged list.
        storeNewAdapter.updateData(bannerAppDetails, appDetails);
        recyclerView.setAdapter(storeNewAdapter);
    }
}
