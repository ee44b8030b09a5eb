/*
 * Shows one store app's detail page: a collapsing header with title, header image and icon, an
 * HTML description, four live counters, a horizontal screenshot strip, a grid of related apps, and
 * play, share, add and download buttons. onCreateView binds every view first, then wires the
 * buttons and the related-apps grid. After that it starts three API requests, each with a listener
 * that fills its own part of the page. The appDetail field is shared by all of these: the
 * full-detail listener replaces it, and the button clicks and onResume read whatever value it
 * holds at that moment.
 */
package com.nordevel.fiihome.Fragment.Store;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevel.fiihome.Activity.AppStreamingActivity;
import com.nordevel.fiihome.Adapter.ScreenshotAdapter;
import com.nordevel.fiihome.Adapter.StoreTopAdapter;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.DataStructure.MainColumn;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;
import com.squareup.picasso.Picasso;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import trikita.log.Log;

public class AppDetailFragment extends Fragment {
    final static String TAG = "StoreAppDetailFragment";

    /**
     * Starts as the detail given to newInstance, or as the one read back from the arguments, and
     * is then replaced by element zero of the getAppDetails result.
     */
    private AppDetail appDetail;
    /**
     * Created in initRecyclerView and filled only when the related-apps listener fires; the span
     * lookup reads it to tell header rows apart.
     */
    private StoreTopAdapter storeTopAdapter;

    CollapsingToolbarLayout toolBarLayout;
    AppBarLayout appBarLayout;
    ImageView imageView;
    ImageView iconImageView;
    TextView descriptionTextView;
    TextView playTextView;
    TextView downloadTextView;
    TextView addTextView;
    TextView playingTextView;
    RecyclerView screenshotsRecyclerView;
    FloatingActionButton playButton;
    Button shareButton;
    Button addButton;
    Button downloadButton;
    RecyclerView recyclerView;

    /**
     * The detail is set straight on the field, and in the arguments for a fragment the system
     * re-creates. The first getAppDetails result later replaces it.
     */
    public static AppDetailFragment newInstance(AppDetail appDetail) {
        AppDetailFragment fragment = new AppDetailFragment();
        fragment.appDetail = appDetail;
        Bundle arguments = new Bundle();
        arguments.putSerializable("appDetail", appDetail);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume so that, after returning to this page, the label follows
        // the current API.isMyApp answer.
        updateAddButton();
    }

    /**
     * Chooses the "added" or "add" string by asking API.isMyApp about the current detail. It needs
     * addButton to be bound, so it only works after onCreateView has run.
     */
    private void updateAddButton() {
        Resources resources = getActivity().getResources();
        addButton.setText(resources.getString(API.isMyApp(appDetail) ? R.string.added : R.string.add));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_detail, container, false);
        // A fragment built by newInstance already has the field set. One the system re-creates has
        // only the arguments bundle, so the detail is read back from there.
        if (appDetail == null)
            appDetail = (AppDetail) getArguments().getSerializable("appDetail");
        toolBarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        imageView = (ImageView) view.findViewById(R.id.detail_image);
        iconImageView = (ImageView) view.findViewById(R.id.detail_icon);
        descriptionTextView = (TextView) view.findViewById(R.id.detail_description);
        playTextView = (TextView) view.findViewById(R.id.detail_play);
        downloadTextView = (TextView) view.findViewById(R.id.detail_download);
        addTextView = (TextView) view.findViewById(R.id.detail_add);
        playingTextView = (TextView) view.findViewById(R.id.detail_playing);
        screenshotsRecyclerView = (RecyclerView) view.findViewById(R.id.detail_screenshots);
        playButton = (FloatingActionButton) view.findViewById(R.id.detail_play_button);
        shareButton = (Button) view.findViewById(R.id.detail_share_button);
        addButton = (Button) view.findViewById(R.id.detail_add_button);
        downloadButton = (Button) view.findViewById(R.id.detail_download_button);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        // Both helpers use the views found above, so they must come after every lookup.
        initButton();
        initRecyclerView();

        // The header image gets a third of the display height, e.g. a 1920 px display gives 640
        // px. It is set on the layout params before the first layout pass.
        imageView.getLayoutParams().height = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;

        screenshotsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Element zero of the result replaces the field, then fills the title, description, header
        // image (its first screenshot) and icon, and is handed to the screenshot strip. Both
        // element zero of the result and screenshot zero are read without a length check.
        API.getAppDetails(getActivity(), appDetail, new API.AppDetailListener() {
            @Override
            public void onSuccess(AppDetail[] appDetails) {
                appDetail = appDetails[0];
                toolBarLayout.setTitle(appDetail.title);
                // The description is HTML, and the link movement method makes its links tappable.
                descriptionTextView.setText(Html.fromHtml(appDetail.description));
                descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
                Picasso.with(getActivity()).load(appDetail.screenshots[0]).into(imageView);
                Picasso.with(getActivity()).load(appDetail.appIcon).into(iconImageView);
                screenshotsRecyclerView.setAdapter(new ScreenshotAdapter(getActivity(), appDetail));
            }
        });
        // Live counters come from a separate request. Its result only fills the four counter
        // labels and does not replace the field.
        API.getLiveAppDetail(getActivity(), appDetail, new API.AppDetailListener() {
            @Override
            public void onSuccess(AppDetail[] appDetails) {
                AppDetail liveDetail = appDetails[0];
                // Each count is joined to an empty string so that setText receives text rather
                // than a number.
                playTextView.setText("" + liveDetail.playCount);
                downloadTextView.setText("" + liveDetail.downloadCount);
                addTextView.setText("" + liveDetail.addCount);
                playingTextView.setText("" + liveDetail.playingCount);
            }
        });
        // The related columns go to the adapter with 4. The adapter is attached only once this
        // data has arrived, so the grid stays empty until then.
        API.getRelatedAppDetails(getActivity(), appDetail, new API.MainColumnListener() {
            @Override
            public void onSuccess(MainColumn[] mainColumns) {
                storeTopAdapter.updateData(mainColumns, 4);
                recyclerView.setAdapter(storeTopAdapter);
            }
        });

        // State changes are only logged here.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                Log.d("STATE", state.name());
            }
        });
        return view;
    }

    private void initButton() {
        // One listener serves all four buttons and tells them apart by comparing the clicked view
        // with the fields.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == playButton) {
                    Intent intent = new Intent(getContext(), AppStreamingActivity.class);
                    // The streaming screen receives whichever detail the field holds at tap time,
                    // which is the refreshed one once getAppDetails has answered.
                    intent.putExtra("app_detail", appDetail);
                    startActivity(intent);
                } else if (v == shareButton) {
                    Utility.share(getActivity(), appDetail);
                } else if (v == addButton) {
                    // Nothing happens when API.isMyApp already reports the app. On success the
                    // label is refreshed and a toast confirms the add.
                    if (!API.isMyApp(appDetail)) {
                        Utility.add(getContext(), appDetail, new API.CallbackListener() {
                            @Override
                            public void onSuccess() {
                                updateAddButton();
                                Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.add_success), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else if (v == downloadButton) {
                    Utility.download(getContext(), appDetail);
                }
            }
        };

        playButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);
        addButton.setOnClickListener(onClickListener);
        downloadButton.setOnClickListener(onClickListener);
    }

    /**
     * Related apps use a 4-column grid.
     */
    private void initRecyclerView() {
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
    }

    /**
     * App bar states as seen by AppBarStateChangeListener, where IDLE covers any partly scrolled
     * position.
     */
    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    // Reports only transitions between expanded, collapsed and intermediate app bar states
    public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

        /**
         * Starts as IDLE, so the first callback at offset 0 or at full collapse counts as a change
         * and is reported.
         */
        private State mCurrentState = State.IDLE;

        /**
         * Maps the offset to a state and calls onStateChanged only when it differs from the last
         * one. An offset of 0 means expanded; an absolute offset at or beyond the total scroll
         * range means collapsed, e.g. -300 with a range of 300; anything between means IDLE. The
         * method is final, so subclasses only implement onStateChanged.
         */
        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset == 0) {
                if (mCurrentState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);
                }
                mCurrentState = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                mCurrentState = State.COLLAPSED;
            } else {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);
                }
                mCurrentState = State.IDLE;
            }
        }

        /**
         * Receives each state once per transition, not once per offset callback.
         */
        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
    }
}
