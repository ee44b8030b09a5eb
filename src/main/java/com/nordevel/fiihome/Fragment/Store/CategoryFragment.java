/*
 * Shows the ranking lists of one store category as a 4-column grid. getInstance hands out a single
 * static instance: switching to another category clears its cached columns so that onCreateView
 * fetches again, while the same category is redrawn from the cache. reloadData turns up to three
 * ranking arrays into titled columns, caches them and passes them to the adapter through updateUI.
 */
package com.nordevel.fiihome.Fragment.Store;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordevel.fiihome.Adapter.StoreTopAdapter;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.DataStructure.Category;
import com.nordevel.fiihome.DataStructure.MainColumn;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;

import trikita.log.Log;

public class CategoryFragment extends Fragment {
    final static String TAG = "StoreCategoryFragment";
    /**
     * Shared by every getInstance call, and taken over by any fragment inflated from a layout.
     */
    private static CategoryFragment instance;

    private Category category;
    /**
     * Result of the last fetch; null tells onCreateView to fetch.
     */
    private MainColumn[] mainColumns;
    private StoreTopAdapter storeTopAdapter;

    RecyclerView recyclerView;

    /**
     * The category check compares references, so an equal but distinct Category object still
     * resets the cached columns.
     */
    public static CategoryFragment getInstance(Category category) {
        Log.d(TAG, "getInstance");
        if (instance == null) {
            instance = new CategoryFragment();
        }
        if (category != instance.category) {
            instance.category = category;
            instance.mainColumns = null;
        }
        return instance;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // A fragment inflated from a layout becomes the shared instance, and later getInstance
        // calls return it.
        instance = this;
    }

    /**
     * The category is kept in the saved state, for a fragment the system re-creates.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("category", category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_top, container, false);
        // A re-created fragment has no category field and takes the one written in
        // onSaveInstanceState.
        if (category == null)
            category = (Category) savedInstanceState.getSerializable("category");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        // The adapter is rebuilt with each view, so cached columns must be pushed into the new
        // adapter through updateUI.
        storeTopAdapter = new StoreTopAdapter(getActivity());
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header row spans all 4 columns; every other item takes one cell.
                return storeTopAdapter.isHeader(position) ? manager.getSpanCount() : 1;
            }
        });
        if (this.mainColumns == null) {
            reloadData();
        } else {
            updateUI();
        }

        return view;
    }

    public void reloadData() {
        // The category id is read directly, so the category must be set before this call.
        API.getStoreCategoryData(getActivity(), this.category.id, new API.CategoryAppsListener() {
            @Override
            public void onSuccess(AppDetail[] weeklyAppDetails, AppDetail[] dailyAppDetails, AppDetail[] topAppDetails) {
                Log.d("getStoreCategoryData", "onSuccess");
                // There is one column per non-empty list, e.g. weekly 5, daily 0 and top 10 give 2
                // columns, top first and then weekly.
                int count = 0;
                count += weeklyAppDetails.length == 0 ? 0 : 1;
                count += dailyAppDetails.length == 0 ? 0 : 1;
                count += topAppDetails.length == 0 ? 0 : 1;
                final MainColumn[] mainColumns = new MainColumn[count];
                int index = 0;
                Resources resources = getActivity().getResources();
                // Columns are ordered top, weekly, daily, whatever order the listener's arguments
                // come in. Empty lists are skipped, so index never passes the count computed
                // above.
                if (topAppDetails.length > 0) {
                    mainColumns[index] = new MainColumn();
                    mainColumns[index].title = resources.getString(R.string.top_ranking);
                    mainColumns[index].appDetails = topAppDetails;
                    index++;
                }
                if (weeklyAppDetails.length > 0) {
                    mainColumns[index] = new MainColumn();
                    mainColumns[index].title = resources.getString(R.string.weekly_ranking);
                    mainColumns[index].appDetails = weeklyAppDetails;
                    index++;
                }
                if (dailyAppDetails.length > 0) {
                    mainColumns[index] = new MainColumn();
                    mainColumns[index].title = resources.getString(R.string.daily_ranking);
                    mainColumns[index].appDetails = dailyAppDetails;
                    index++;
                }
                // Cached on the shared instance, so that instance's next onCreateView redraws
                // without fetching.
                instance.mainColumns = mainColumns;
                updateUI();
            }
        });
    }

    private void updateUI() {
        // The columns go to the adapter with 8, where the detail page passes 4.
        storeTopAdapter.updateData(mainColumns, 8);
        recyclerView.setAdapter(storeTopAdapter);
    }
}
