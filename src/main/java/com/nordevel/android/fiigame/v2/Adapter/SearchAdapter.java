/*
 * Shows search results in a RecyclerView: position 0 is a header row with a horizontal list of
 * in-app results, and each later position shows one entry of appDetails, shifted by one.
 * getItemViewType picks the row kind. onCreateViewHolder inflates the matching layout and caches
 * its views in the holder, and onBindViewHolder fills those views and wires their clicks. A click
 * either opens a new fragment in main_framelayout through Utility.gotoNewFragment or passes the
 * app to the OnSearchItemClickListener given to the constructor. The show-more link and the row
 * tap act only when Utility.checkAndShowNetworkProblem returns false.
 */
package com.nordevel.android.fiigame.v2.Adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.Fragment.AppDetailFragment;
import com.nordevel.android.fiigame.v2.Fragment.InAppMoreFragment;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import trikita.log.Log;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    /**
     * Holder for a result row; canPlay and cannotPlay are filled only for the searchItemHolder
     * type and stay null for any other holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public LinearLayout canPlay;
        public LinearLayout cannotPlay;

        public ViewHolder(View v){
            super(v);
            container = v;
        }
    }

    /**
     * Holder for the header row; recyclerView and showMore are looked up in onCreateViewHolder
     * before any bind uses them.
     */
    public static class InAppViewHolder extends SearchAdapter.ViewHolder {
        public RecyclerView recyclerView;
        public TextView showMore;
        public InAppViewHolder(View v){
            super(v);
            container = v;
        }
    }

    /**
     * appDetails feeds the result rows and sets the row count; inAppDetails feeds only the header.
     */
    private AppDetail[] appDetails;
    private AppDetail[] inAppDetails;
    private String keyword;
    private Context context;
    private int categoryID, price;
    private OnSearchItemClickListener listener;
    public interface OnSearchItemClickListener{
        void OnSearchItemClick(AppDetail appDetail);
    }
    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    public final int searchInAppHolder = 0;
    public final int searchItemHolder = 1;
    public final String searchAdapterTag = "SearchAdapter";

    public SearchAdapter(Context context, OnSearchItemClickListener listener, AppDetail[] appDetails,
                         AppDetail[] inAppDetails, String keyword, int CategoryID, int Price) {
        this.context = context;
        this.appDetails = appDetails;
        this.inAppDetails = inAppDetails;
        this.listener = listener;
        this.keyword = keyword;
        this.categoryID = CategoryID;
        this.price = Price;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and every other position is a result row, so a list of 3 apps
        // fills positions 0 to 3.
        int result;
        if (position == 0) {
            result = searchInAppHolder;
        }
        else {
            result = searchItemHolder;
        }
        return result;
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d(searchAdapterTag, "view holder " + String.valueOf(viewType));
        View view;
        SearchAdapter.ViewHolder viewHolder;
        switch (viewType){
            case searchInAppHolder:
                Log.d(searchAdapterTag, "view type 0");
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.search_inapp_recycler, viewGroup, false);
                // The link stays hidden until a bind finds a non-empty inAppDetails.
                viewHolder = new InAppViewHolder(view);
                ((InAppViewHolder)viewHolder).recyclerView = (RecyclerView) view.findViewById(R.id.search_in_app_screenshot);
                ((InAppViewHolder)viewHolder).showMore = (TextView) view.findViewById(R.id.search_in_app_more);
                ((InAppViewHolder)viewHolder).showMore.setVisibility(View.INVISIBLE);
                if (((InAppViewHolder) viewHolder).recyclerView == null) {
                    Log.d("in app search", "on create viewholder's recyclerview null");
                }
                ((InAppViewHolder)viewHolder).recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                break;

            case searchItemHolder:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.search_list_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                viewHolder.canPlay = (LinearLayout) view.findViewById(R.id.search_list_item_can_play);
                viewHolder.cannotPlay = (LinearLayout) view.findViewById(R.id.search_list_item_cannot_play);
                break;

            // getItemViewType returns only 0 or 1, so this adapter's own rows never land here; a
            // holder built here would have null canPlay and cannotPlay.
            default:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.search_list_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SearchAdapter.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case searchInAppHolder:
                InAppViewHolder inAppViewHolder = (InAppViewHolder) viewHolder;
                if (inAppViewHolder.recyclerView == null) {
                    Log.d("in app search", "null");
                    break;
                }
                // The inner adapter is set at most once per holder, so a later bind of the same
                // holder neither rebuilds the list nor changes the link's visibility or text.
                if (inAppViewHolder.recyclerView.getAdapter() == null) {
                    Log.d(searchAdapterTag, "adapter is null");
                    // When inAppDetails is null nothing here runs, so the link keeps the INVISIBLE
                    // state set at creation and the empty inner list stays in place.
                    if (inAppDetails != null) {
                        if (inAppDetails.length != 0) {
                            inAppViewHolder.showMore.setVisibility(View.VISIBLE);
                            inAppViewHolder.recyclerView.setAdapter(new InAppSearchScreenShotAdapter(context, inAppDetails, keyword));
                            // The link text is the search keyword placed between two string
                            // resources.
                            inAppViewHolder.showMore.setText(context.getText(R.string.show_more_front) + keyword + context.getText(R.string.show_more_back));
                            inAppViewHolder.showMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Runs only when the network check returns false; it logs an
                                    // event carrying the keyword and opens InAppMoreFragment over
                                    // main_framelayout with the whole in-app list.
                                    if (!Utility.checkAndShowNetworkProblem(context)) {
                                        Log.d(searchAdapterTag, "show more clicked");
                                        GoogleTracker.saveEvent("搜尋", "進入InApp更多", keyword);
                                        Utility.gotoNewFragment(context, R.id.main_framelayout,
                                                InAppMoreFragment.newInstance(context, inAppDetails, keyword), "inappmore");
                                    }
                                }
                            });
                        } else {
                            // An empty in-app list collapses both header views with GONE, so they
                            // take no space above the results.
                            inAppViewHolder.recyclerView.setVisibility(View.GONE);
                            inAppViewHolder.showMore.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case searchItemHolder:
                // Minus one because position 0 is the header: position 1 shows appDetails[0].
                final AppDetail appDetail = appDetails[position - 1];
                int addLinearID, addTextID, addImageID, loadingID;

                // AQuery resolves each id inside this row's container, so only this row's views
                // are changed.
                AQuery aQuery = new AQuery(viewHolder.container);
                aQuery.id(R.id.search_title).text(appDetail.title);
                aQuery.id(R.id.search_icon).image(appDetail.appIcon);
                // A price of exactly "Free" shows as blank text; any other price string is shown
                // as it is.
                if (!appDetail.price.equals("Free")) {
                    aQuery.id(R.id.search_price).text(appDetail.price);
                } else {
                    aQuery.id(R.id.search_price).text("");
                }
                aQuery.id(R.id.search_developer).text(appDetail.developer);
                aQuery.id(R.id.search_category).text(Utility.getCategoryName(context, appDetail.categoryID));
                // Playable and non-playable apps use separate sub-layouts, each with its own
                // favorite button, count, icon and spinner; the four ids chosen here decide which
                // copy the code below fills and wires. Both visibilities are set on every bind
                // because rows are recycled.
                if (Utility.checkArowsable(appDetail)) {
                    viewHolder.canPlay.setVisibility(View.VISIBLE);
                    viewHolder.cannotPlay.setVisibility(View.INVISIBLE);
                    addLinearID = R.id.search_list_item_add_linear;
                    addTextID = R.id.search_add_time;
                    addImageID = R.id.search_add;
                    loadingID = R.id.search_add_loading;
                    aQuery.id(R.id.search_play_time).text(Utility.translateNumberToK(appDetail.arowserCount));
                    // The play area opens AppDetailFragment in ONLY_AROWSER mode, and it is
                    // enabled by the same check that chose this branch.
                    aQuery.id(R.id.search_list_item_play_linear).enabled(Utility.checkArowsable(appDetail)).
                            clicked(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    GoogleTracker.saveEvent("搜尋","試玩",appDetail.title);
                                    Utility.gotoNewFragment(view.getContext(), R.id.main_framelayout,
                                            AppDetailFragment.newInstance(appDetail,
                                                    AppDetailFragment.ArowserMode.ONLY_AROWSER), "appDetail");

                                }
                            });
                } else {
                    viewHolder.canPlay.setVisibility(View.INVISIBLE);
                    viewHolder.cannotPlay.setVisibility(View.VISIBLE);
                    addLinearID = R.id.search_list_item_cannot_play_add_linear;
                    addTextID = R.id.search_add_cannot_play_time;
                    addImageID = R.id.search_add_cannot_play;
                    loadingID = R.id.search_add_cannot_play_loading;
                }

                // When API.findMyAppDetail reports the app as already added, the shown count is
                // one above the server count (favoriteCount 41 is shown as translateNumberToK(42))
                // and the button is drawn selected.
                boolean myApp = API.findMyAppDetail(appDetail);
                if(myApp){
                    aQuery.id(addTextID).text(Utility.translateNumberToK(appDetail.favoriteCount + 1));
                }else{
                    aQuery.id(addTextID).text(Utility.translateNumberToK(appDetail.favoriteCount));
                }
                // Set on every bind, true or false, so a recycled row does not keep the selected
                // state of the app it showed before.
                viewHolder.container.findViewById(addLinearID).setSelected(myApp);
                final TextView addTimeView = (TextView) viewHolder.container.findViewById(addTextID);
                final ImageView addImageView = (ImageView) viewHolder.container.findViewById(addImageID);
                final ProgressBar loadingBar = (ProgressBar) viewHolder.container.findViewById(loadingID);

                // The count, icon and spinner found above are passed to Utility.add on each click,
                // along with the label of this screen.
                aQuery.id(addLinearID).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.add(context, view, appDetail, addTimeView, addImageView, loadingBar, "搜尋");
                    }
                });

                LinearLayout starLayout = (LinearLayout) viewHolder.container.findViewById(R.id.search_star_layout);
                // Rows are recycled, so the old stars are cleared before five new ones are added;
                // without this, each bind would append five more.
                starLayout.removeAllViews();
                // A rating missing from the JSON arrives as NaN, which fails both comparisons
                // below and shows five empty stars.
                double stars = appDetail.apprank;
                // Star i (from 0) is full when rating > i + 0.5, half when i < rating <= i + 0.5,
                // and empty otherwise. For example, 3.3 gives 3 full, 1 half and 1 empty, and 4.0
                // gives 4 full and 1 empty.
                for (int i = 0; i < 5; i++) {
                    ImageView star = new ImageView(context);
                    if (stars - i > 0.5) {
                        star.setImageResource(R.drawable.result_star_full);
                    } else if (stars - i > 0) {
                        star.setImageResource(R.drawable.result_star_half);
                    } else {
                        star.setImageResource(R.drawable.result_star);
                    }
                    starLayout.addView(star);
                }
                // Tapping elsewhere in the row logs an event with the app title and passes the app
                // to the listener, only when the network check returns false.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utility.checkAndShowNetworkProblem(context)) {
                            GoogleTracker.saveEvent("搜尋", "進入APP資訊", appDetail.title);
                            listener.OnSearchItemClick(appDetail);
                        }
                    }
                });
                break;
            default:
                Log.d(searchAdapterTag, "viewholder is null");
        }
    }

    @Override
    public int getItemCount() {
        // A null appDetails gives no rows at all, not even the header; an empty array gives the
        // header alone.
        return (appDetails != null)? appDetails.length + 1: 0;
    }
}
