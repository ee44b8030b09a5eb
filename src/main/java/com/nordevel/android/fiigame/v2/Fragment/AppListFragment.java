/*
 * Shows a list of apps in a three-column grid, either for a home-page column or for a title with
 * its own app array. The static factories set fields on a fresh instance. onCreateView then picks
 * the adapter from whichever field was set, and getTitle picks the heading by the same precedence.
 * The two my-app factories set neither field, so their adapter gets a null title and null apps;
 * only the optional search title tells them apart.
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
import android.widget.RelativeLayout;

import com.nordevel.android.fiigame.v2.Adapter.MainColumnAdapter;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.DataStructure.MainColumn;
import com.nordevel.android.fiigame.v2.R;

import trikita.log.Log;

public class AppListFragment extends NordevelFragment {
    private RecyclerView recyclerView;
    private MainColumnAdapter adapter;
    private AppDetail[] appDetails;
    private AppDetail[] myApps;
    private MainColumn mainColumn;
    private String title;
    private boolean emptyState = false;
    private ImageView myAppEmpty;
    private RelativeLayout relativeLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String inMyAppSearchTitle;

    /**
     * Only mainColumn is set, and it takes precedence over every other source in onCreateView,
     * getTitle and getDescription.
     */
    public static AppListFragment newInstance(MainColumn mainColumn) {
        Log.d("AppListFragment", "new instance with mainColumn");
        AppListFragment appListFragment = new AppListFragment();
        appListFragment.mainColumn = mainColumn;
        return appListFragment;
    }

    public static AppListFragment newInstance(String title, AppDetail[] appDetails) {
        Log.d("AppListFragment", "new instance with appDetails");
        AppListFragment appListFragment = new AppListFragment();
        Log.d("title", title);
        appListFragment.title = title;
        appListFragment.appDetails = appDetails;
        return appListFragment;
    }

    public static AppListFragment newMyAppInstance() {
        Log.d("AppListFragment", "new instance with nothing");
        AppListFragment appListFragment = new AppListFragment();
        return appListFragment;
    }

    /**
     * The search title only changes the heading, which becomes the favorite label, a dash and this
     * title.
     */
    public static AppListFragment newMyAppInstance(String title) {
        Log.d("AppListFragment", "new instance with nothing");
        AppListFragment appListFragment = new AppListFragment();
        appListFragment.inMyAppSearchTitle = title;
        return appListFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResumn", "AppListFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("applist", "title:" + getTitle());
        View view = inflater.inflate(R.layout.app_column, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.app_column_recyclerview);
        // This is a fixed three-column grid. Without a column, the adapter gets the title and apps.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = mainColumn != null ? new MainColumnAdapter(getContext(), mainColumn) : new MainColumnAdapter(getContext(), title, appDetails);
        recyclerView.setAdapter(adapter);
        // The column bar is hidden for every kind of list.
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.app_column_bar);
        relativeLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public String getTitle() {
        // Checked in order: the column title, then the plain title, then the favorite label with
        // the search title appended, else the favorite label alone. A search for "abc" gives
        // "<favorite> - abc".
        return mainColumn != null ? mainColumn.title : title != null ? title : inMyAppSearchTitle != null ? getString(R.string.favorite) + " - " + inMyAppSearchTitle :
                getString(R.string.favorite);
    }

    @Override
    public String getDescription() {
        // Only a column carries a description; every other instance returns null.
        return  mainColumn != null ? mainColumn.description : null;
    }
}
