/*
 * Shows the user's own apps in a pull-to-refresh grid whose header rows span a whole row. Each
 * load calls API.getUpdatedApps, and on success the adapter refreshes its data and the grid is
 * rebuilt with the column count from API.appCountPerRow. The first load runs in onActivityCreated
 * and later ones on a pull-to-refresh. The two factories differ in type, which decides the title,
 * and the search one also fetches the keyword's matches into myApps.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordevel.android.fiigame.v2.Adapter.MyAppAdapter;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.APIHandler;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;

public class MyAppFragment extends NordevelFragment {
    private MyAppAdapter myAppAdapter;
    private AppDetail[] myApps;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView emptyMyAppImageView;
    private String title;
    /**
     * Stays null when the system re-creates the fragment, so getTitle then falls back to the
     * favorite string.
     */
    private Type type;

    public static MyAppFragment newInstance() {
        MyAppFragment fragment = new MyAppFragment();
        fragment.type = Type.ALL;
        return fragment;
    }

    public static MyAppFragment newInstance(String searchKeyword) {
        MyAppFragment fragment = new MyAppFragment();
        fragment.type = Type.SEARCH;
        fragment.title = searchKeyword;
        // Runs once, when the factory is called.
        fragment.myApps = API.getMyAppDetailsByKeyword("A", searchKeyword);
        return fragment;
    }

    public MyAppFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView and swipeRefreshLayout are already set when
        // reloadData's callbacks use them.
        myAppAdapter = new MyAppAdapter(getContext());
        reloadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_app, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_app_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.my_app_swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        return view;
    }

    public void reloadData() {
        API.getUpdatedApps(getContext(), new APIHandler() {
            @Override
            public void callback() {
                // Stops the pull-to-refresh spinner whether the load started from a swipe or from
                // onActivityCreated.
                swipeRefreshLayout.setRefreshing(false);
                myAppAdapter.updateMyApps();
                // A new layout manager is built on each successful load, so the column count
                // follows the latest API.appCountPerRow.
                final GridLayoutManager manager = new GridLayoutManager(getActivity(), API.appCountPerRow);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // A header spans every column and other items take one. With 4 columns, a
                        // header uses all 4 spans and each app uses 1.
                        return myAppAdapter.isHeader(position) ? manager.getSpanCount() : 1;
                    }
                });
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(myAppAdapter);
            }
            @Override
            public void onFailed() {
                // The grid keeps whatever it showed before, and only the spinner is stopped.
                Utility.showNetworkProblem(getActivity());
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public String getTitle() {
        return type == Type.SEARCH ? title : getString(R.string.favorite);
    }

    public enum Type {
        ALL, SEARCH;
    }

    @Override
    public void trackScreen() {
        GoogleTracker.saveScreen("我的APP");
    }
}
