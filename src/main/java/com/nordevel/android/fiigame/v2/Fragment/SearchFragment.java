/*
 * Shows search results for a keyword as app and in-app lists in one RecyclerView, with header
 * buttons for category and price filters. A fragment built by the two-argument factory fetches
 * results through API.search once its activity exists. One built by the filter factory receives
 * arrays already fetched and filters them locally. The org arrays keep the full result set, and
 * every filter pass, count and FilterFragment starts from them, while appDetails and inappDetails
 * hold what SearchAdapter shows. Tapping a header counts results per choice and opens
 * FilterFragment; tapping a row opens AppDetailFragment.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevel.android.fiigame.v2.Activity.MainActivity;
import com.nordevel.android.fiigame.v2.Adapter.SearchAdapter;
import com.nordevel.android.fiigame.v2.DataStructure.AppCategory;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.APIHandler;
import com.nordevel.android.fiigame.v2.Tools.NordevelFragmentTags;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import java.util.ArrayList;

import trikita.log.Log;

/**
 * Implements the adapter's click listener so that taps on result rows come back here.
 */
public class SearchFragment extends NordevelFragment implements SearchAdapter.OnSearchItemClickListener {

    /**
     * Chooses the path in onActivityCreated: fromSearch fetches over the network, and fromFilter
     * filters the arrays handed in by the factory.
     */
    public static final int
            fromSearch = 0,
            fromFilter = 1;
    /**
     * Selection values for category and price. PriceFree and PricePaid are 1 and 2, so price-count
     * index i maps to ID i + PriceFree.
     */
    public static final int
            CategoryAll = -1,
            PriceAll = 0,
            PriceFree = 1,
            PricePaid = 2;

    /**
     * keyword and type are passed unchanged to API.search and FilterFragment; keyword also serves
     * as the title and the screen label.
     */
    private String keyword, type;
    /**
     * The org arrays hold the full unfiltered result set and are the input to every filter pass
     * and to FilterFragment. appDetails and inappDetails hold what the list currently shows.
     */
    private AppDetail[] appDetails, inappDetails, orgAppDetails, orgInAppDetails;
    /**
     * Rebuilt by setAppCategories on each header tap; each entry pairs an ID with a label and a
     * result count.
     */
    private ArrayList<AppCategory> appCategories, priceCategories;

    //Views
    private RecyclerView recyclerView;
    private TextView categoryFilter, priceFilter;
    private ImageView noResultImage;
    private ArrayList<String> categoryArray, priceArray;

    // Filter Settings
    private int from, filterType, category, price;

    /**
     * Completion flags for the two result lists; the empty-result image is checked only when both
     * are true. The filter factory sets both to true because its data is already loaded.
     */
    private boolean appFinished, inappFinished;


    /**
     * Used when returning from a filter screen. The arrays are cloned so that later changes to the
     * caller's arrays do not alter this fragment's originals. Both arrays must be non-null or
     * clone throws.
     */
    public static SearchFragment newInstance(String keyword, String type, int category, int price, AppDetail[] appDetails, AppDetail[] inappDetails, int filterType) {
        SearchFragment searchFragment = new SearchFragment();

        searchFragment.keyword = keyword;
        searchFragment.type = type;
        searchFragment.category = category;
        searchFragment.price = price;
        searchFragment.from = fromFilter;
        searchFragment.filterType = filterType;
        searchFragment.orgAppDetails = appDetails.clone();
        searchFragment.orgInAppDetails = inappDetails.clone();
        searchFragment.appFinished = true;
        searchFragment.inappFinished = true;
        return searchFragment;
    }

    /**
     * Used for a fresh search: no filter is applied, and data is fetched later by reloadData.
     */
    public static SearchFragment newInstance(String keyword, String type) {
        SearchFragment searchFragment = new SearchFragment();

        searchFragment.keyword = keyword;
        searchFragment.type = type;
        searchFragment.from = fromSearch;
        searchFragment.category = CategoryAll;
        searchFragment.price = PriceAll;
        searchFragment.appFinished = false;
        searchFragment.inappFinished = false;
        return searchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_layout, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.search_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        priceFilter = (TextView) view.findViewById(R.id.search_header_price);
        // The header labels show the current selection, so a fragment built from a filter displays
        // the category and price it was built with.
        priceFilter.setText(Utility.getPriceName(getActivity(), price));
        priceFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(FilterFragment.FilterTypePrice);
            }
        });

        categoryFilter = (TextView) view.findViewById(R.id.search_header_type);
        categoryFilter.setText(Utility.getCategoryName(getActivity(), category));
        categoryFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(FilterFragment.FilterTypeCategory);
            }
        });

        noResultImage = (ImageView) view.findViewById(R.id.search_no_result);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The filter path needs no network call: it reapplies category and price to the originals
        // and shows the result at once.
        if (from == fromFilter) {
            appDetails = Utility.filterCategoryAndPrice(category, price, orgAppDetails);
            inappDetails = Utility.filterCategoryAndPrice(category, price, orgInAppDetails);
            showNoResultImageIfEmpty();
            recyclerView.setAdapter(new SearchAdapter(getActivity(), this, appDetails, inappDetails, keyword, category, price));
        } else {
            reloadData();
        }
    }

    /**
     * Runs API.search and, on success, takes the results from API's static appDetails and
     * inappDetails arrays. The displayed and original copies are separate clones, so filtering the
     * displayed array never touches the originals or API's shared arrays.
     */
    private void reloadData() {
        ((MainActivity) getActivity()).showLoading(true);
        // Captured when the request starts and used to hide the loading indicator when the request
        // ends.
        final Context context = getActivity();
        API.search(getActivity(), keyword, type, new APIHandler() {
            @Override
            public void callback() {
                appDetails = API.appDetails.clone();
                orgAppDetails = API.appDetails.clone();
                inappDetails = API.inappDetails.clone();
                orgInAppDetails = API.inappDetails.clone();
                // Both flags are set to true on success, so the empty check below always runs on
                // this path.
                inappFinished = true;
                recyclerView.setAdapter(new SearchAdapter(getActivity(), SearchFragment.this, appDetails, inappDetails, keyword, category, price));
                ((MainActivity) context).showLoading(false);
                appFinished = true;
                if (appFinished && inappFinished) {
                    showNoResultImageIfEmpty();
                }
            }

            @Override
            public void onFailed() {
                GoogleTracker.saveNetworkProblemEvent(GoogleTracker.QUERY_SEARCH);
                ((MainActivity) context).showLoading(false);
                Utility.showNetworkProblem(getActivity());
                appFinished = true;
                if (appFinished && inappFinished) {
                    showNoResultImageIfEmpty();
                }

            }
        });
    }

    @Override
    public void OnSearchItemClick(AppDetail appDetail) {
        // Pushes the detail screen into main_framelayout under the AppDetail tag.
        Utility.gotoNewFragment(getFragmentManager(), R.id.main_framelayout, AppDetailFragment.newInstance(appDetail), NordevelFragmentTags.AppDetail);
    }

    @Override
    public String getTitle() {
        return keyword;
    }

    @Override
    public void trackScreen() {
        // Records a screen named SEARCH + " - " + keyword.
        GoogleTracker.saveScreen(GoogleTracker.SEARCH, keyword);
    }

    /**
     * Counts are recomputed on each tap so they reflect the current category and price. A
     * filterType other than category or price returns without opening a screen. FilterFragment
     * gets the originals rather than the filtered arrays, so it can filter from the full set.
     */
    private void addFragment(int filterType) {
        ArrayList<AppCategory> categories;
        setAppCategories(filterType);
        if (filterType == FilterFragment.FilterTypeCategory) {
            categories = appCategories;
        } else if (filterType == FilterFragment.FilterTypePrice) {
            categories = priceCategories;
        } else {
            return;
        }

        Fragment filterFragment = FilterFragment.newInstance(getActivity(), type, keyword, filterType, orgAppDetails, orgInAppDetails, category, price, categories);
        Utility.gotoNewFragment(getActivity(), R.id.main_framelayout, filterFragment, NordevelFragmentTags.Filter);
    }

    /**
     * Only ever makes the image visible; nothing here hides it again. A null array or view throws
     * inside the try and is only printed, leaving the image as it was.
     */
    private void showNoResultImageIfEmpty() {
        try {
            if (appDetails.length == 0 && inappDetails.length == 0) {
                noResultImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each list is counted against the other filter's current selection. Category counts use the
     * chosen price across all categories, and price counts use the chosen category across all
     * prices. Each count is therefore what the user would see after picking that entry.
     */
    private void setAppCategories(int filterType) {
        appCategories = new ArrayList<>();
        String[] categoryArray = Utility.getCategoryStringArray(getActivity());
        Integer[] categoryCount = new Integer[categoryArray.length];
        AppDetail[] filterAppDetails;
        AppDetail[] filterInappDetails;
        if (filterType == FilterFragment.FilterTypeCategory) {
            filterAppDetails = Utility.filterCategoryAndPrice(CategoryAll, this.price, this.orgAppDetails).clone();
            filterInappDetails = Utility.filterCategoryAndPrice(CategoryAll, this.price, this.orgInAppDetails).clone();
            Log.d("setCategories", "category " + filterAppDetails.length + " " + filterInappDetails.length);
        } else if (filterType == FilterFragment.FilterTypePrice) {
            filterAppDetails = Utility.filterCategoryAndPrice(this.category, PriceAll, this.orgAppDetails).clone();
            filterInappDetails = Utility.filterCategoryAndPrice(this.category, PriceAll, this.orgInAppDetails).clone();
            Log.d("setCategories", "price " + filterAppDetails.length + " " + filterInappDetails.length);
        } else {
            filterAppDetails = Utility.filterCategoryAndPrice(CategoryAll, PriceAll, this.orgAppDetails).clone();
            filterInappDetails = Utility.filterCategoryAndPrice(CategoryAll, PriceAll, this.orgInAppDetails).clone();
            Log.d("setCategories", "other " + filterAppDetails.length + " " + filterInappDetails.length);
        }

        appCategories.add(new AppCategory(CategoryAll, getActivity().getString(R.string.all_category), getTotal(filterAppDetails, filterInappDetails)));
        // categoryCount is Integer[], whose slots start null; zeroing them first keeps the ++
        // below from unboxing null.
        for (int i = 0; i < categoryCount.length; i++) {
            categoryCount[i] = 0;
        }

        // translateCategoryIDforArray turns a category ID into the index of its name in
        // categoryArray, and both lists add to the same counts. Example: categories A, A, B among
        // apps and A, C among in-app items give All 5, A 3, B 1, C 1.
        for (int i = 0; i < filterAppDetails.length; i++) {
            int pos = Utility.translateCategoryIDforArray(filterAppDetails[i].categoryID);
            categoryCount[pos]++;
        }
        for (int i = 0; i < filterInappDetails.length; i++) {
            int pos = Utility.translateCategoryIDforArray(filterInappDetails[i].categoryID);
            categoryCount[pos]++;
        }

        // Categories with no results are left out, so the list offers only choices that return
        // something.
        for (int i = 0; i < categoryCount.length; i++) {
            if (categoryCount[i] > 0)
                appCategories.add(new AppCategory(Utility.translatePositionToCategoryID(i), categoryArray[i], categoryCount[i]));
        }
        //set price
        priceCategories = new ArrayList<>();
        priceCategories.add(new AppCategory(PriceAll, getString(R.string.all_price), getTotal(filterAppDetails, filterInappDetails)));
        // Index 0 counts items whose price string equals exactly "Free"; every other price string
        // counts as paid.
        int priceCount[] = {0, 0};
        for (int i = 0; i < filterAppDetails.length; i++) {
            if (filterAppDetails != null) {
                if (filterAppDetails[i].price.equals("Free"))
                    priceCount[0]++;
                else
                    priceCount[1]++;
            }
        }

        for (int i = 0; i < filterInappDetails.length; i++) {
            if (filterInappDetails != null) {
                if (filterInappDetails[i].price.equals("Free"))
                    priceCount[0]++;
                else
                    priceCount[1]++;
            }
        }

        // Both price entries are added even at count zero, unlike categories. i + PriceFree gives
        // IDs 1 and 2, and the names come by the same index from getPriceNameArray.
        for (int i = 0; i < priceCount.length; i++) {
            priceCategories.add(new AppCategory(i + PriceFree, Utility.getPriceNameArray(getActivity()).get(i), priceCount[i]));
        }
    }

    /**
     * Sums the lengths, treating a null array as empty.
     */
    private int getTotal(AppDetail[] filterAppDetails, AppDetail[] filterInappDetails) {
        if (filterAppDetails != null && filterInappDetails != null) {
            return filterAppDetails.length + filterInappDetails.length;
        } else if (filterAppDetails != null) {
            return filterAppDetails.length;
        } else if (filterInappDetails != null) {
            return filterInappDetails.length;
        } else {
            return 0;
        }
    }
}
