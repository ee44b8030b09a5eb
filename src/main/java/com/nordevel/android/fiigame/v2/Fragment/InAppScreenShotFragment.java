/*
 * Shows a swipeable, full-screen gallery of app screenshots with one page per AppDetail, plus an
 * overlay for the current app's icon, title, group counter and exit, detail, play and add buttons.
 * newInstance puts the data both in fields and in the arguments. onCreateView reads the arguments
 * back when the system has re-created the fragment, then computes the per-group counters, builds
 * the pager and binds the overlay to the starting page. A page change rebinds the overlay and
 * updates the shared position field. A single tap on the pager shows or hides the overlay, and
 * ImageFragment pages load the screenshots themselves.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.nordevel.android.fiigame.v2.Activity.MainActivity;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.APIHandler;
import com.nordevel.android.fiigame.v2.Tools.NordevelFragmentTags;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import trikita.log.Log;

public class InAppScreenShotFragment extends NordevelFragment {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private AppDetail[] inappDetails;
    /**
     * Index of the page the overlay currently describes; onPageSelected updates it, and the detail
     * listener reads it.
     */
    private int position;
    /**
     * Parallel to inappDetails: appIndex[i] is the 1-based rank of item i within its run of equal
     * historyID values, and appTotal[i] is that run's length.
     */
    private int[] appIndex, appTotal;
    private Context context;
    private String keyword;
    /**
     * Whether the overlay is showing, as the tap handler last set it; it starts false, so the
     * first tap makes the overlay visible.
     */
    private boolean showButtons;
    private RelativeLayout relativeLayout;

    /**
     * Fields are set directly, and kept in the arguments for a fragment that the system
     * re-creates. onCreateView reads
     * inappDetails[position], so it needs a non-null array and a valid position. context must be a
     * FragmentActivity for the exit button's cast.
     */
    public static InAppScreenShotFragment newInstance(Context context, AppDetail[] appDetails, int position, String keyword) {
        InAppScreenShotFragment fragment = new InAppScreenShotFragment();
        fragment.inappDetails = appDetails;
        if (appDetails != null) {
            fragment.initAppCountAndAppTotal();
        }

        fragment.position = position;
        fragment.context = context;
        fragment.showButtons = false;
        fragment.keyword = keyword;
        Bundle arguments = new Bundle();
        arguments.putSerializable("inappDetails", appDetails);
        arguments.putInt("position", position);
        arguments.putString("keyword", keyword);
        fragment.setArguments(arguments);
        return fragment;
    }

    public InAppScreenShotFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d("in app search fragment", "onCreate View");
        final View view = inflater.inflate(R.layout.screenshot_in_app_layout, container, false);
        // context is null only when the fragment was built through the empty constructor, as on
        // system re-creation, so everything newInstance set directly must be restored from the
        // arguments.
        if (context == null) {
            context = getActivity();
            inappDetails = (AppDetail[]) getArguments().getSerializable("inappDetails");
            position = getArguments().getInt("position");
            keyword = getArguments().getString("keyword");
            initAppCountAndAppTotal();
        }

        mPager = (ViewPager) view.findViewById(R.id.screenshot_in_app_viewpager);
        mPagerAdapter = new ScreenshotPagerAdapter(getActivity().getSupportFragmentManager(), context);
        mPager.setAdapter(mPagerAdapter);
        // The page-change listener is only attached further down, so this call triggers no
        // onPageSelected, and the overlay for the starting page is bound by hand below.
        mPager.setCurrentItem(position);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.screenshot_in_app_item);
        final AQuery aQuery = new AQuery(relativeLayout);
        aQuery.id(R.id.screenshot_icon).image(inappDetails[position].appIcon);
        aQuery.id(R.id.screenshot_title).text(inappDetails[position].title);

        aQuery.id(R.id.screenshot_exit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity fragmentActivity = (FragmentActivity) context;
                if (fragmentActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    fragmentActivity.getSupportFragmentManager().popBackStack();
                }
                NordevelFragmentTags.topEqualThenPop("inappscreenshot");
            }
        });

        // Shows the rank within the group, for example "2/3" for the second of three consecutive
        // items sharing a historyID.
        aQuery.id(R.id.screenshot_app_count_text).text(appIndex[position] + "/" + appTotal[position]);

        // Every page's detail button runs this listener, for the page in the field position.
        final View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continues only when checkAndShowNetworkProblem returns false. The loading
                // indicator is shown before the request starts.
                if (!Utility.checkAndShowNetworkProblem(context)) {
                    GoogleTracker.saveEvent("InApp截圖", "進入APP資訊", inappDetails[position].title);
                    ((MainActivity) getActivity()).showLoading(true);
                    API.getAppDetailByHistoryAppID(context, inappDetails[position], new APIHandler() {
                        @Override
                        public void callback() {
                            Utility.gotoNewFragment(context, R.id.main_framelayout,
                                    AppDetailFragment.newInstance(API.appDetail), "appDetail");
                        }

                        @Override
                        public void onFailed() {
                            ((MainActivity) getActivity()).showLoading(false);
                            Utility.showNetworkProblem(getActivity());
                        }
                    });
                }
            }
        };
        aQuery.id(R.id.screenshot_detail).clicked(detailListener);

        // The play button appears only when checkArowsable passes, and is enabled only for a
        // non-zero arowsable. INVISIBLE keeps its space in the layout.
        if (Utility.checkArowsable(inappDetails[position])) {
            aQuery.id(R.id.screenshot_play).enabled(inappDetails[position].arowsable != 0).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleTracker.saveEvent("InApp截圖", "試玩", inappDetails[position].title);
                    API.showArowser(context, inappDetails[position]);

                }
            });
        } else {
            LinearLayout play = (LinearLayout) view.findViewById(R.id.screenshot_play);
            play.setVisibility(View.INVISIBLE);
        }

        final ImageView addImage = (ImageView) view.findViewById(R.id.screenshot_add_image);
        final ProgressBar loading = (ProgressBar) view.findViewById(R.id.screenshot_add_loading);

        aQuery.id(R.id.screenshot_add).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.add(getActivity(), v, inappDetails[position], null, addImage, loading, "InApp截圖");
            }
        });

        RelativeLayout AddApp = (RelativeLayout) view.findViewById(R.id.screenshot_add);
        // Marks the add button as selected when the starting page's app is already found by
        // findMyAppDetail.
        if (API.findMyAppDetail(inappDetails[position])) {
            AddApp.setSelected(true);
        } else {
            AddApp.setSelected(false);
        }

        // onSingleTapConfirmed fires only once the detector is sure no double tap follows, so the
        // overlay does not flicker on a double tap.
        final GestureDetector tapGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                GoogleTracker.saveEvent("InApp截圖", "點擊");


                if (!showButtons) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    showButtons = true;
                } else {
                    relativeLayout.setVisibility(View.INVISIBLE);
                    showButtons = false;
                }
                return true;
            }
        });

        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the ViewPager, so swiping keeps working
                // while the detector watches for taps.
                return false;
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Rebinds the overlay to the newly selected page. This parameter shadows the field,
            // which follows it for the detail button.
            @Override
            public void onPageSelected(final int position) {
                // Keeps the field in step so the shared detailListener acts on the newly selected
                // app.
                InAppScreenShotFragment.this.position = position;
                final AQuery aQuery = new AQuery(relativeLayout);
                aQuery.id(R.id.screenshot_icon).image(inappDetails[position].appIcon);
                aQuery.id(R.id.screenshot_title).text(inappDetails[position].title);

                aQuery.id(R.id.screenshot_exit).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentActivity fragmentActivity = (FragmentActivity) context;
                        if (fragmentActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            fragmentActivity.getSupportFragmentManager().popBackStack();
                        }
                        NordevelFragmentTags.topEqualThenPop("inappscreenshot");
                    }
                });

                aQuery.id(R.id.screenshot_app_count_text).text(appIndex[position] + "/" + appTotal[position]);

                aQuery.id(R.id.screenshot_detail).clicked(detailListener);

                if (Utility.checkArowsable(inappDetails[position])) {
                    // A page shown earlier may have hidden the button, so it is made visible again
                    // before binding.
                    view.findViewById(R.id.screenshot_play).setVisibility(View.VISIBLE);
                    aQuery.id(R.id.screenshot_play).enabled(inappDetails[position].arowsable != 0).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On pages reached by swiping, play opens AppDetailFragment in
                            // ONLY_AROWSER mode instead of calling API.showArowser as the starting
                            // page does.
                            Utility.gotoNewFragment(context, R.id.main_framelayout,
                                    AppDetailFragment.newInstance(inappDetails[position], AppDetailFragment.ArowserMode.ONLY_AROWSER), "appDetail");
                        }
                    });
                } else {
                    LinearLayout play = (LinearLayout) view.findViewById(R.id.screenshot_play);
                    play.setVisibility(View.INVISIBLE);
                }

                final ImageView addImage = (ImageView) view.findViewById(R.id.screenshot_add_image);
                final ProgressBar loading = (ProgressBar) view.findViewById(R.id.screenshot_add_loading);

                aQuery.id(R.id.screenshot_add).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This position is the final parameter captured for this page, not the
                        // field.
                        Utility.add(getActivity(), v, inappDetails[position], null, addImage, loading, "InApp截圖");
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public String getTitle() {
        // Falls back to an empty title when no keyword was given.
        return keyword != null ? keyword : "";
    }

    /**
     * Splits inappDetails into runs of consecutive equal historyID and numbers each run. For IDs
     * [5,5,7,7,7,5] it gives appIndex [1,2,1,2,3,1] and appTotal [2,2,3,3,3,1]. Equal IDs that are
     * not adjacent start separate runs.
     */
    private void initAppCountAndAppTotal() {

        appIndex = new int[inappDetails.length];
        appTotal = new int[inappDetails.length];

        // Reads element 0 to seed the first run, so the array must hold at least one element.
        int current_ID = inappDetails[0].historyID;
        int index = 0, total = 0;
        for (int i = 0; i < inappDetails.length; i++) {
            if (current_ID != inappDetails[i].historyID) {
                // When a run ends, its length is written once for each of its members, filling
                // appTotal in order from index total.
                for (int j = 0; j < index; j++) {
                    appTotal[total++] = index;
                }
                index = 0;
                current_ID = inappDetails[i].historyID;
            }
            appIndex[i] = ++index;
        }

        // The last run has no following ID change to close it, so its total is written after the
        // loop.
        for (int i = 0; i < index; i++) {
            appTotal[total++] = index;
        }
        logAppCountAndAppTotal();
    }

    private void logAppCountAndAppTotal() {
        for (int i = 0; i < inappDetails.length; i++) {
            Log.d("InAppScreenShotFragment", i + ": " + appIndex[i] + " " + appTotal[i]);
        }
    }

    /**
     * A static class, as the support library requires of fragments; the pager hands it the
     * outer inappDetails, in the arguments too. index is the page position it displays.
     */
    @SuppressLint("ValidFragment")
    public static class ImageFragment extends Fragment {
        private Context context;
        private int index;
        private AppDetail[] inappDetails;

        public ImageFragment() {
        }

        public ImageFragment(Context context, int index) {
            this.context = context;
            this.index = index;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (context == null) {
                context = getContext();
                index = getArguments().getInt("index");
                inappDetails = (AppDetail[]) getArguments().getSerializable("inappDetails");
            }
            // The page is a bare ImageView built in code, with no layout inflated.
            ImageView imageView = new ImageView(context);
            // With no data, for example if only the two-argument constructor was used, the page
            // stays a blank ImageView.
            if (inappDetails != null) {
                AQuery aQuery = new AQuery(context);
                aQuery.id(imageView).image(Utility.createScreenShotURL(inappDetails[index].screenshot_url, 300));
            }
            return imageView;
        }
    }

    /**
     * An inner class, so getItem and getCount read the outer fragment's current inappDetails.
     */
    private class ScreenshotPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;

        public ScreenshotPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("screenshot Activity", "position: " + String.valueOf(position));
            // The fields and the arguments are both set, so a page re-created by the system
            // through the empty constructor can rebuild itself from the arguments.
            ImageFragment fragment = new ImageFragment(context, position);
            fragment.inappDetails = inappDetails;
            Bundle arguments = new Bundle();
            arguments.putInt("index", position);
            arguments.putSerializable("inappDetails", inappDetails);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null array gives an empty pager and no pages.
            return inappDetails != null ? inappDetails.length : 0;
        }
    }

}
