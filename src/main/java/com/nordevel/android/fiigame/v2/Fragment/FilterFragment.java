/*
 * Lists filter choices, either categories or price levels, each with its app count, and on a tap
 * replaces the current search with a new one narrowed by that choice. newInstance stores the
 * search state both in fields and in the arguments. onCreateView restores the state from the
 * arguments when the context field is empty, as it is for a fragment re-created by the system. The
 * chosen row then goes into SearchFragment.newInstance together with the unchanged keyword, type
 * and app arrays.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordevel.android.fiigame.v2.DataStructure.AppCategory;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.NordevelFragmentTags;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import java.util.ArrayList;

import trikita.log.Log;

public class FilterFragment extends NordevelFragment {
    private String keyword;
    private String type;
    private Context context;
    private int category;
    private int price;
    public ListView filterList;
    private AppDetail[] appDetails;
    private AppDetail[] inappDetails;
    /**
     * Each entry gives one row's label and count, and its categoryID is used when a category row
     * is tapped.
     */
    private ArrayList<AppCategory> FilterArray;
    /**
     * Selects the mode: FilterTypeCategory (0) or FilterTypePrice (1).
     */
    private int filterType;
    public static final int FilterTypeCategory = 0;
    public static final int FilterTypePrice = 1;

    /**
     * Both app arrays must be non-null because they are cloned at once. clone copies only the
     * array, so the AppDetail objects are shared with the caller. filterArray is kept by
     * reference.
     */
    public static FilterFragment newInstance(Context context, String type, String keyword,
                                             int FilterType, AppDetail[] appDetails, AppDetail[] inappDetails,
                                             int category, int price, ArrayList<AppCategory> filterArray) {
        FilterFragment filterFragment = new FilterFragment();
        filterFragment.context = context;
        filterFragment.keyword = keyword;
        filterFragment.type = type;
        filterFragment.filterType = FilterType;
        filterFragment.category = category;
        filterFragment.price = price;
        filterFragment.appDetails = appDetails.clone();
        filterFragment.inappDetails = inappDetails.clone();
        filterFragment.FilterArray = filterArray;
        // Kept in the arguments too, so a fragment re-created by the system lists them again.
        Bundle arguments = new Bundle();
        arguments.putString("keyword", keyword);
        arguments.putString("type", type);
        arguments.putInt("filterType", FilterType);
        arguments.putInt("category", category);
        arguments.putInt("price", price);
        arguments.putSerializable("appDetails", filterFragment.appDetails);
        arguments.putSerializable("inappDetails", filterFragment.inappDetails);
        arguments.putSerializable("filterArray", filterArray);
        filterFragment.setArguments(arguments);
        return filterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_layout, container, false);
        // A null context means the fields were not set through newInstance. Every value is then
        // read back from the arguments, and the host activity becomes the context.
        if (context == null) {
            Bundle arguments = getArguments();
            context = getActivity();
            keyword = arguments.getString("keyword");
            type = arguments.getString("type");
            filterType = arguments.getInt("filterType");
            category = arguments.getInt("category");
            price = arguments.getInt("price");
            appDetails = (AppDetail[]) arguments.getSerializable("appDetails");
            inappDetails = (AppDetail[]) arguments.getSerializable("inappDetails");
            FilterArray = (ArrayList<AppCategory>) arguments.getSerializable("filterArray");
        }
        filterList = (ListView) view.findViewById(R.id.filter_list);


        // Each row label is the category name, two spaces and the count in parentheses. Rows
        // follow filterArray order, so a row's position is also its index in filterArray.
        ArrayList<String> arrayList = new ArrayList<>();
        for(int i =0; i<FilterArray.size();i++){
            arrayList.add((FilterArray.get(i).categoryName+"  ("+FilterArray.get(i).amount+")"));
        }
        filterList.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1,arrayList));
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Log.d("Item clicked", "position:"+position+",id:"+id);
                //pop out backstack manually
                ((FragmentActivity)context).getSupportFragmentManager().popBackStack();
                ((FragmentActivity)context).getSupportFragmentManager().popBackStack();

                switch (filterType){
                    // The tapped category replaces the current one, and the price is kept.
                    case FilterTypeCategory:
                        ((FragmentActivity)context).getSupportFragmentManager().beginTransaction()
                                .add(R.id.main_framelayout, SearchFragment.newInstance(keyword,type,FilterArray.get(position).categoryID,price,appDetails,inappDetails,FilterTypeCategory))
                                .addToBackStack("search")
                                .commit();
                        break;

                    // The row position itself is passed as the price, so the third row gives price
                    // 2, and the category is kept.
                    case FilterTypePrice:
                        ((FragmentActivity)context).getSupportFragmentManager().beginTransaction()
                                .add(R.id.main_framelayout, SearchFragment.newInstance(keyword, type,category, position,appDetails, inappDetails,FilterTypePrice))
                                .addToBackStack("search")
                                .commit();
                        break;

                    // For an unknown filterType, both pops have already been queued, but nothing
                    // is added and NordevelFragmentTags is left unchanged.
                    default:
                        return;
                }
                // The tag stack is popped once after a new search is added; a failure here is only
                // printed.
                try {
                    NordevelFragmentTags.pop();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });


        return view;
    }

    @Override
    public String getTitle() {
        // Names the filter currently applied: the price name in price mode, the category name in
        // category mode, else "Filter".
        return filterType == FilterTypePrice ? Utility.getPriceName(context, price) :
                filterType == FilterTypeCategory ? Utility.getCategoryName(context, category) : "Filter";
    }
}
