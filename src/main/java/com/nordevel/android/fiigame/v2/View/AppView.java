/*
 * AppView wraps one card view in a LinearLayout and binds an AppDetail into it. The card is either
 * a view passed in or the inflated main_app layout. setContent fills it through AQuery and sets
 * three click handlers: favorite add, download, and open the detail fragment. The column title
 * goes to Utility.add and the tracker, and falls back to NordevelFragmentTags.getTop() when null.
 * setVisibility and setFavoriteIconLoading change the same wrapped view later.
 */
package com.nordevel.android.fiigame.v2.View;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.Fragment.AppDetailFragment;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.NordevelFragmentTags;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import trikita.log.Log;

public class AppView extends LinearLayout {
    private Context context;
    /**
     * The wrapped card; every id lookup in this class searches inside it.
     */
    private View view;
    /**
     * Recomputed on each setContent, so a recycled view does not keep the previous app's state.
     */
    private boolean isMyApp;
    private AppDetail mAppDetail;
    private String columnTitle;

    /**
     * Wraps an existing view at wrap_content size and binds no AppDetail.
     */
    public AppView(Context context, View view) {
        super(context);
        this.context = context;
        this.view = view;
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                .LayoutParams.WRAP_CONTENT));
    }

    public AppView(Context context, final AppDetail appDetail, final String columnTitle) {
        super(context);
        this.context = context;
        mAppDetail = appDetail;
        this.columnTitle = columnTitle;
        // Inflated with a null parent, so addView below attaches it with this layout's default
        // params.
        view = LayoutInflater.from(context).inflate(R.layout.main_app, null, false);
        isMyApp = false;
        addView(view);
        // With a null appDetail this only logs, leaving the card unbound until setContent is
        // called again.
        setContent(mAppDetail);
    }

    public AppView(Context context, String columnTitle) {
        this(context, null, columnTitle);
    }

    public AppView(Context context, AppDetail appDetail) {
        this(context, appDetail, null);
    }

    public void setContent(final AppDetail appDetail) {
        // A null detail leaves whatever was bound before in place.
        if (appDetail == null) {
            Log.d("setContent@AppView", "app detail is null");
        } else {
            int padding = (int) Utility.dpToPixel(context, 2);
            setPaddingRelative(padding, padding, padding, padding);
            Log.d("setContent@AppView", String.format("title:%s, icon:%s, marketID:%d", appDetail.title, appDetail.appIcon, appDetail.marketID));
            mAppDetail = appDetail;
            isMyApp = API.findMyAppDetail(appDetail);

            int iconSize = Math.round(Utility.dpToPixel(context, 100));

            AQuery aq = new AQuery(view);

            aq.id(R.id.app_image).image(appDetail.appIcon);
            aq.id(R.id.app_title).text(appDetail.title);
            // TextUtils.equals treats two nulls as equal, so the original-title line and its bar
            // show only when the two titles differ.
            if (TextUtils.equals(appDetail.title, appDetail.originalTitle)) {
                aq.id(R.id.app_origin_title).visibility(GONE);
                aq.id(R.id.app_title_bar).visibility(GONE);
            } else {
                aq.id(R.id.app_origin_title).text(appDetail.originalTitle).visibility(VISIBLE);
                aq.id(R.id.app_title_bar).visibility(VISIBLE);
            }
            // Example: favoriteCount 999 with the app already in the user's list passes 1000 to
            // translateNumberToK.
            int num = appDetail.favoriteCount + (isMyApp ? 1 : 0);
            String text = Utility.translateNumberToK(num);
            aq.id(R.id.app_add_count).text(text);
            // A final copy is needed because the anonymous listeners below capture it.
            final String columnTitleFinal;
            if (columnTitle == null) {
                columnTitleFinal = NordevelFragmentTags.getTop();
            } else {
                columnTitleFinal = columnTitle;
            }
            final TextView textView = (TextView) view.findViewById(R.id.app_add_count);
            aq.id(R.id.app_add_relative).clicked(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This view is the clicked app_add_relative, shadowing the field, so the
                    // spinner and add icon are found inside the clicked layout.
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.app_add_loading);
                    ImageView imgAdd = (ImageView) view.findViewById(R.id.app_add);
                    Utility.add(AppView.this.context, view, appDetail, textView, imgAdd, progressBar, columnTitleFinal);
                }
            });
            RelativeLayout relativeAdd = (RelativeLayout) view.findViewById(R.id.app_add_relative);
            relativeAdd.setSelected(isMyApp);

            // Decides both the count text and whether the download button is enabled.
            boolean arowsable = Utility.checkArowsable(appDetail);

            aq.id(R.id.app_arowser_count).text(arowsable ? Utility.translateNumberToK(appDetail.arowserCount) : "Can't play");

            // Not in localAppMap, or installed with an older versionCode, shows the download
            // image; e.g. installed 5 against 7 shows download, 7 against 7 shows play.
            Integer myVersionCode = API.localAppMap.get(appDetail.packageName);
            boolean haveInstall = (myVersionCode == null) || (myVersionCode < appDetail.versionCode);
            aq.id(R.id.app_download).image(haveInstall ? R.drawable.download_button : R.drawable.play_l);

            aq.id(R.id.app_download_relative).enabled(arowsable).clicked(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The download proceeds only when the network check returns false.
                    if (!Utility.checkAndShowNetworkProblem(context)) {
                        GoogleTracker.saveEvent(columnTitleFinal, "下載", appDetail.title);
                        Utility.download(context, appDetail, view);
                    }
                }
            });
            RelativeLayout relativeDownload = (RelativeLayout) view.findViewById(R.id.app_download_relative);
            // Selection is based on the raw arowsable field, separately from the checkArowsable
            // result used above.
            relativeDownload.setSelected(!(appDetail.arowsable == 0 || appDetail.arowsable == -100));

            aq.id(R.id.app_cardview).clicked(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("onClick", appDetail.title);
                    if (!Utility.checkAndShowNetworkProblem(context)) {
                        // Reads the field rather than the captured parameter, so the latest bound
                        // detail opens.
                        Utility.gotoNewFragment(context, R.id.main_framelayout, AppDetailFragment.newInstance(mAppDetail), "appDetail");
                    }
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the add icon's space so the spinner takes its place without shifting the
     * layout; while loading, the spinner is clickable and so consumes taps that land on it.
     */
    public void setFavoriteIconLoading(boolean isEnable) {
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.app_add_loading);
        ImageView imgAdd = (ImageView) view.findViewById(R.id.app_add);
        if (isEnable) {
            imgAdd.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            progressBar.setClickable(true);
        } else {
            imgAdd.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
            progressBar.setClickable(false);
        }

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            case GONE:
                // GONE also shrinks the inner view to 0×0 so it takes no space; VISIBLE restores
                // wrap_content, and INVISIBLE leaves the params as they are.
                view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                break;
            case VISIBLE:
                view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                break;
        }
    }
}
