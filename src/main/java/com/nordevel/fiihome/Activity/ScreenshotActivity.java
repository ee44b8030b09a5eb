/*
 * Full-screen pager of screenshots. The URLs come from the "screenshots" intent extra and the
 * starting page from "index", which defaults to 0. ScreenshotPagerAdapter creates one
 * ImageFragment per position and gives it the array and position both as fields and as arguments;
 * the fragment loads its image with AQuery. A confirmed single tap on the pager closes the
 * activity.
 */
package com.nordevel.fiihome.Activity;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.Utility;

import trikita.log.Log;

public class ScreenshotActivity extends FragmentActivity {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private String[] screenshots;
    private int index;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screenshot);

        screenshots = getIntent().getStringArrayExtra("screenshots");
        index = getIntent().getIntExtra("index", 0);
        Log.d("screenshot Activity", "index: " + String.valueOf(index));
        // With no extra, count is 0; getCount then returns it, so the pager is empty.
        count = screenshots != null? screenshots.length : 0;

        mPager = (ViewPager)findViewById(R.id.screenshot_viewpager);
        mPagerAdapter = new ScreenshotPagerAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(mPagerAdapter);
        // ViewPager clamps the index to the page range, so an index beyond the array opens the
        // last page.
        mPager.setCurrentItem(index);

        // onSingleTapConfirmed fires only for a tap that does not turn into a double tap, so a
        // double tap does not close the screen.
        final GestureDetector tapGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return true;
            }});

        mPager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                tapGestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the pager, so swipes still change pages; the
                // detector only watches.
                return false;
            }});
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.screenshot, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * A static fragment, as the support library requires; the pager hands it the activity's
     * screenshots array, in the arguments too. One that the system re-creates through the
     * no-argument constructor reads its index and array from there.
     */
    @SuppressLint("ValidFragment")
    public static class ImageFragment extends Fragment {
        private Context context;
        private int index;
        private String[] screenshots;

        public ImageFragment() {

        }

        public ImageFragment(Context context, int index) {
            this.context = context;
            this.index = index;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
            // A null context means this fragment was created through the no-argument constructor,
            // so the index and array are read from the arguments.
            if (context == null) {
                context = getContext();
                index = getArguments().getInt("index");
                screenshots = getArguments().getStringArray("screenshots");
            }

            ImageView imageView = new ImageView(context);
            AQuery aQuery = new AQuery(context);

            // Without an array, the fragment shows an empty ImageView.
            if(screenshots != null) {
                Log.d("screenshot Activity", "screen shot");
                // The URL is cut at the first "=h" and trimmed, e.g. "…/shot=h400" becomes
                // "…/shot", before going through checkURLFromNordevelMarket.
                aQuery.id(imageView).image(Utility.checkURLFromNordevelMarket(screenshots[index].split("=h")[0].trim()));
                Log.d("screenshot Activity", screenshots[index].split("=h")[0].trim());
            }
            return imageView;
        }
    }

    private class ScreenshotPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;
        public ScreenshotPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("screenshot Activity", "position: " + String.valueOf(position));
            ImageFragment imageFragment = new ImageFragment(context, position);
            // The nested class's private field is set directly; the arguments below carry the same
            // data for when the fragment is re-created.
            imageFragment.screenshots = screenshots;
            Bundle arguments = new Bundle();
            arguments.putInt("index", position);
            arguments.putStringArray("screenshots", screenshots);
            imageFragment.setArguments(arguments);
            return imageFragment;
        }

        @Override
        public int getCount() {
            // count is used only when screenshots is null, and in that case it is 0.
            return screenshots != null? screenshots.length : count;
        }
    }
}
