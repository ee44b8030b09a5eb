/*
 * Shows the home page: a banner area and app columns in a grid that can be refreshed by swiping.
 * reloadData fetches the content through API into static fields. It then feeds them to the adapter
 * and sets a grid layout sized by API.appCountPerRow, and a successful load also runs
 * checkVersion. Tapping a column's more button opens an AppListFragment for that column.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.app.DownloadManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nordevel.android.fiigame.v2.Adapter.HomePageAdapter;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.DataStructure.MainColumn;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.APIHandler;
import com.nordevel.android.fiigame.v2.Tools.DownloadAPK;
import com.nordevel.android.fiigame.v2.Tools.NordevelFragmentTags;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import trikita.log.Log;

public class HomePageFragment extends NordevelFragment implements HomePageAdapter.OnMoreButtonClickListener {
    private RecyclerView recyclerView;
    /**
     * One shared instance, held for the life of the process.
     */
    private static HomePageFragment HOME_PAGE_FRAGMENT;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HomePageAdapter homePageAdapter;
    private DownloadManager mDownloadManager;
    /**
     * Static and never reset in this class, so the update download starts at most once per
     * process.
     */
    private static boolean downloading = false;
    /**
     * Returns the same instance on every call after the first.
     */
    public static HomePageFragment newInstance() {
        if (HOME_PAGE_FRAGMENT == null)
            HOME_PAGE_FRAGMENT = new HomePageFragment();
        return HOME_PAGE_FRAGMENT;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views used by reloadData already exist. The adapter is
        // created before the first load and reused by every later refresh.
        homePageAdapter = new HomePageAdapter(getActivity(), this);
        reloadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        return view;
    }

    public void reloadData() {
        API.getHomePageContent(getActivity(), new APIHandler() {
            @Override
            public void callback() {
                // A null column list after a reply is treated as a server-side problem rather than
                // a network failure.
                if (API.homepageAppColumns != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    homePageAdapter.updateData(API.bannerApps, API.homepageAppColumns);
                    // Header rows span the whole row and every app takes one cell. With
                    // appCountPerRow 4, a header gets span 4 and four apps share a row.
                    final GridLayoutManager manager = new GridLayoutManager(getActivity(), API.appCountPerRow);
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return homePageAdapter.isHeader(position) ? manager.getSpanCount() : 1;
                        }
                    });
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setAdapter(homePageAdapter);
                    // Only a successful load checks for a newer version.
                    checkVersion();
                } else {
                    Log.d("reloadData", "showNetworkProblem");
                    swipeRefreshLayout.setRefreshing(false);
                    Utility.showServerBusy(getContext());
                }

            }

            @Override
            public void onFailed() {
                Utility.showNetworkProblem(getActivity());
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    // Downloads the newer app version when the server reports one above this build (61)
    private void checkVersion() {
        Log.d("newest version code", "" + API.latestVersion);
        Log.d("version code", "61");
        if (API.latestVersion > 61 && !downloading) {
            downloading = true;
            Toast.makeText(getActivity(), getString(R.string.updating), Toast.LENGTH_LONG).show();
            AppDetail ad = new AppDetail();
            ad.packageName = getContext().getPackageName();
            ad.version = "" + API.latestVersion;
            ad.title = "Xplay";
            DownloadAPK.download(getContext(), ad);
        }
    }

    @Override
    public void onButtonClick(MainColumn mainColumn) {
        // Only type 0 columns react to the button; for any other type the tap does nothing.
        if (mainColumn.type == 0) {
            if (!Utility.CheckInternet(getActivity()))
                Utility.showNetworkProblem(getActivity());
            else {
                // Records the tap under the current top fragment tag with the column title before
                // opening the list.
                GoogleTracker.saveEvent(NordevelFragmentTags.getTop(), "更多", mainColumn.title);
                Utility.gotoNewFragment(getActivity(), R.id.main_framelayout,
                        AppListFragment.newInstance(mainColumn), "appList");
            }
        }
    }
}
