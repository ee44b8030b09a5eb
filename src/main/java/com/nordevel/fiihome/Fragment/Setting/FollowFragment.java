/*
 * Builds a checklist page that serves two settings, followed categories or area, chosen by the
 * button id given to newInstance. initTitleArray builds the row titles, either from
 * Category.categoryList or from the countries of the device's available locales, and sets the page
 * title. onCreateView restores the saved checked indexes into CheckAdapter.checkArray. Rows toggle
 * their flag on tap, and onStop writes the checked indexes back to the FollowItem preferences as a
 * space-separated string under "category" or "area".
 */
package com.nordevel.fiihome.Fragment.Setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevel.fiihome.DataStructure.Category;
import com.nordevel.fiihome.R;

import java.util.ArrayList;
import java.util.Locale;

public class FollowFragment extends SettingFragment {

    private static final String TAG = "FollowFragment";

    /**
     * Name of the SharedPreferences file; the "category" and "area" keys hold the checked row
     * indexes.
     */
    private static final String FOLLOW_ITEM = "FollowItem";

    /**
     * Row titles; null until initTitleArray runs.
     */
    private String[] titleArray;
    private int buttonResource;

    /**
     * Kept so onStop can reach the adapter's check state.
     */
    RecyclerView recyclerView;

    public static FollowFragment newInstance(int buttonResource) {
        FollowFragment fragment = new FollowFragment();
        fragment.buttonResource = buttonResource;
        // Kept in the arguments too, so a fragment the system re-creates builds the same page.
        Bundle arguments = new Bundle();
        arguments.putInt("buttonResource", buttonResource);
        fragment.setArguments(arguments);

        // Only the follow and area ids are handled; for any other id, titleArray and titleResource
        // are left unset.
        initTitleArray(fragment);

        return fragment;
    }

    private static void initTitleArray(FollowFragment fragment) {
        if (fragment.buttonResource == R.id.setting_button_follow) {
            fragment.titleArray = new String[Category.categoryList.length];

            for (int i = 0; i < fragment.titleArray.length; i++) {
                fragment.titleArray[i] = Category.categoryList[i].twName;
            }

            fragment.titleResource = R.string.following;
        } else if (fragment.buttonResource == R.id.setting_button_area) {
            // Each available locale with a country contributes its country name, so one country
            // listed under several languages (en_US and es_US, say) appears more than once, and
            // the list order depends on the device.
            Locale[] locales = Locale.getAvailableLocales();
            ArrayList<String> titleList = new ArrayList<>();

            for (Locale locale : locales) {
                if (!locale.getCountry().equals("")) {
                    titleList.add(locale.getDisplayCountry());
                }
            }

            fragment.titleArray = new String[titleList.size()];

            titleList.toArray(fragment.titleArray);

            fragment.titleResource = R.string.area;
        }
    }

    @Override public void onStop() {
        super.onStop();

        // Builds the checked indexes into one string; for example, rows 0 and 3 checked give "0 3
        // " with a trailing space.
        CheckAdapter adapter = (CheckAdapter) recyclerView.getAdapter();
        String itemsChecked = "";

        for (int i = 0; i < adapter.checkArray.length; i++) {
            if (adapter.checkArray[i]) {
                itemsChecked += i + " ";
            }
        }

        SharedPreferences sp = getActivity().getSharedPreferences(FOLLOW_ITEM, Activity.MODE_PRIVATE);

        // The key depends on which page this is; commit() writes synchronously before onStop
        // returns.
        if (buttonResource == R.id.setting_button_follow) {
            sp.edit().putString("category", itemsChecked).commit();
        } else if (buttonResource == R.id.setting_button_area) {
            sp.edit().putString("area", itemsChecked).commit();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_following, container, false);
        // When the fields set by newInstance are absent, as on an instance created without it,
        // they are rebuilt from the arguments.
        if (titleArray == null) {
            buttonResource = getArguments().getInt("buttonResource");
            initTitleArray(this);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CheckAdapter adapter = new CheckAdapter();

        SharedPreferences sp = getActivity().getSharedPreferences(FOLLOW_ITEM, Activity.MODE_PRIVATE);
        // Any id other than the follow button reads the "area" key.
        String itemsChecked = sp.getString(
                buttonResource == R.id.setting_button_follow ? "category" : "area",
                null);

        if (itemsChecked != null && !itemsChecked.isEmpty()) {
            // split drops trailing empty strings, so "0 3 " gives "0" and "3"; each index must be
            // below titleArray.length or the assignment throws.
            String[] idxStrings = itemsChecked.split(" ");

            for (String s : idxStrings) {
                int idx = Integer.parseInt(s);
                adapter.checkArray[idx] = true;
            }
        }

        recyclerView.setAdapter(adapter);

        return view;
    }

    class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.CheckItem> {

        /**
         * Sized when the adapter is constructed, so titleArray must already be set; one flag per
         * row, all false at first.
         */
        public boolean[] checkArray = new boolean[titleArray.length];

        @Override public CheckItem onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.setting_check, parent, false);

            CheckItem checkItem = new CheckItem(view);

            return checkItem;
        }

        @Override public void onBindViewHolder(CheckItem holder, int position) {
            holder.setTitle(titleArray[position]);
            // The holder records its position so its click listener updates the right flag after
            // the view is recycled.
            holder.index = position;
            holder.setSelected(checkArray[position]);
        }

        @Override public int getItemCount() {
            return titleArray.length;
        }

        class CheckItem extends RecyclerView.ViewHolder {

            TextView titleView;
            ImageView checkImage;
            public int index;

            public CheckItem(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.check_title);
                checkImage = (ImageView) itemView.findViewById(R.id.check_image);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Flips the view's selected state, then copies it into checkArray;
                        // onBindViewHolder reapplies it when the view is reused for a row.
                        setSelected(!v.isSelected());
                        checkArray[index] = v.isSelected();
                    }
                });
            }

            public void setTitle(String title) {
                titleView.setText(title);
            }

            public void setSelected(boolean selected) {
                itemView.setSelected(selected);
                // INVISIBLE hides the check icon but keeps its space, so the row layout does not
                // shift.
                checkImage.setVisibility(itemView.isSelected() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

}
