/*
 * Store search page. It first lists past keywords, newest first. On submit it rejects keywords
 * containing punctuation, saves accepted ones to a comma-separated history in shared preferences,
 * swaps the search box for a title and a search-again button, and replaces the history list with a
 * 4-column grid of results. historyString is loaded in initSearchDefault and then kept in step, in
 * memory and on disk, by saveSearchKeyword, so it must be loaded before the first search. Tapping
 * a past keyword opens a SearchResultFragment on top instead of searching on this page.
 */
package com.nordevel.fiihome.Fragment.Store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevel.fiihome.Adapter.StoreNewAdapter;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import trikita.log.Log;

public class SearchFragment extends Fragment {
    final static String TAG = "StoreSearchFragment";
    /**
     * Name of the shared-preferences file that holds the keyword history.
     */
    final static String SEARCH_HISTORY = "SearchHistory";

    private StoreNewAdapter storeNewAdapter;
    private AppDetail[] appDetails;
    /**
     * In-memory copy of the comma-separated history, rewritten and stored on each accepted search.
     */
    private String historyString;

    SearchView searchView;
    TextView titleTextView;
    Button searchButton;
    RecyclerView recyclerView;

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_search, container, false);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        titleTextView = (TextView) view.findViewById(R.id.search_title);
        searchButton = (Button) view.findViewById(R.id.search_again_button);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        // initSearchDefault must run first, because search relies on historyString being loaded
        // and on the list having a layout manager.
        initSearchDefault();
        initSearchView();
        initRecyclerView();

        return view;
    }

    private void initSearchDefault() {
        // When nothing has been saved yet, the history reads as an empty string.
        historyString = getActivity().getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE).getString("history", "");
        Log.d("historyString", historyString);
        // Saved strings begin with a comma, so splitting ",a,c,b" gives an empty first element
        // followed by "a", "c" and "b".
        String[] historyArray = historyString.split(",");
        HistoryAdapter historyAdapter = new HistoryAdapter(getActivity(), historyArray);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(historyAdapter);
    }

    private void initSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing until the keyword is submitted.
                return false;
            }
        });
        // After a search the button brings the search box back for the next keyword.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleTextView.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initRecyclerView() {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dropping the search box focus on any touch of the list; returning false still
                // lets the list scroll and receive clicks.
                searchView.clearFocus();
                return false;
            }
        });
    }

    private void search(String keyword) {
        // Keywords containing ASCII or full-width punctuation are rejected
        final String limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(limitEx);
        Matcher m = p.matcher(keyword);
        // find succeeds on any single listed character anywhere in the keyword, so one symbol is
        // enough to reject it with a toast and no request.
        if (m.find()) {
            Toast.makeText(getActivity(), getResources().getText(R.string.search_special), Toast.LENGTH_LONG).show();
        } else {
            // The keyword is saved before the request starts, whatever the request's outcome.
            saveSearchKeyword(keyword);
            titleTextView.setText(keyword);
            titleTextView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            Utility.showProgress(getContext(), null, getString(R.string.loading_data));
            API.searchAppDetails(getActivity(), keyword, new API.AppDetailListener() {
                @Override
                public void onSuccess(AppDetail[] appDetails) {
                    Utility.hideProgress();
                    Log.d("API.searchAppDetails", "onSuccess");
                    SearchFragment.this.appDetails = appDetails;
                    // Each result builds a fresh adapter and a grid manager, replacing the history
                    // list's linear layout. The banner array is null, so only the results are
                    // shown.
                    SearchFragment.this.storeNewAdapter = new StoreNewAdapter(getActivity());
                    SearchFragment.this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                    SearchFragment.this.storeNewAdapter.updateData(null, appDetails);
                    SearchFragment.this.recyclerView.setAdapter(storeNewAdapter);
                }
            });
        }
    }

    private void saveSearchKeyword(String keyword) {
        // An earlier entry equal to the keyword is removed so the keyword moves to the end, the
        // newest spot. Collapsing ",," closes the gap, e.g. "a,b,c" then "b" gives ",a,c,b".
        if (historyString.contains(keyword)) {
            // Wrapping the history in commas lets the first and last entries match as whole
            // entries. When the keyword only occurs inside a longer entry, the replace finds
            // nothing and the append below still runs.
            historyString = ("," + historyString + ",").replace("," + keyword + ",", ",");
        }
        historyString = historyString + "," + keyword;
        // A leftover doubled comma, such as one produced by the wrapping above, collapses to one.
        historyString = historyString.replaceAll(",,", ",");
        SharedPreferences mShared = getActivity().getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
        // commit writes synchronously, so the new history is stored before the search request
        // starts.
        mShared.edit().putString("history", historyString).commit();
    }

    /**
     * Lists the split history entries; each row opens that keyword's results.
     */
    class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater layoutInflater;
        private String[] historyArray;

        public HistoryAdapter(Context context, String[] historyArray) {
            this.historyArray = historyArray;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.history_item, parent, false);
            HistoryViewHolder viewHolder = new HistoryViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            // Newest entries first
            viewHolder.updateText(historyArray[historyArray.length - position - 1]);
        }

        @Override
        public int getItemCount() {
            // A null array shows no rows.
            return historyArray != null ? historyArray.length : 0;
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.history_text);
                // A past keyword opens its results page.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Added on top of the store_main container and pushed onto the back stack,
                        // so Back returns to this page.
                        getFragmentManager().beginTransaction()
                                .add(R.id.store_main, SearchResultFragment.newInstance(textView.getText().toString()))
                                .addToBackStack(null).commit();
                    }
                });
            }

            public void updateText(String text) {
                textView.setText(text);
            }
        }
    }
}
