/*
 * Full-screen pager of screenshot images that opens at the page given in the intent. It closes on
 * a single tap or the back key, and both are logged to the analytics tracker. Page count and URLs
 * come from the "screenshots" string array extra. Each page is an ImageFragment built from one URL
 * by the inner adapter, which reads the activity's fields directly.
 */
package com.nordevel.android.fiigame.v2.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.nordevel.android.fiigame.v2.Fragment.ImageFragment;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import trikita.log.Log;

public class ScreenshotActivity extends FragmentActivity {
    private String[] screenshots;
    private int index;
    private int count;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);
        
        screenshots = getIntent().getStringArrayExtra("screenshots");
        index = getIntent().getIntExtra("index", 0);
        Log.d("screenshot Activity", "index: "+String.valueOf(index));
        // Without the extra the count is 0, so the pager shows no pages.
        count = screenshots!=null?screenshots.length:0;
        mPager = (ViewPager)findViewById(R.id.screenshot_viewpager);
		mPagerAdapter = new ScreenshotPagerAdapter(getSupportFragmentManager(), this);
		mPager.setAdapter(mPagerAdapter);
		// index is not checked here; ViewPager clamps a value outside 0 to count-1 into range.
		mPager.setCurrentItem(index);
		
		// onSingleTapConfirmed fires only once a second tap has been ruled out, so a double tap
		// does not close the viewer.
		final GestureDetector tapGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				GoogleTracker.saveEvent("截圖", "點擊");
				finish();
				return true;
			}
		});
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
				// Returning false also leaves the event to the pager, so swiping between pages
				// still works while the detector watches for taps.
				return false;
			}
		});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
		// The event is logged after super, which has already begun finishing the activity.
		GoogleTracker.saveEvent("截圖", "回上一頁", "返回鍵");
	}
    /**
     * Non-static inner class so getItem and getCount can read the enclosing activity's screenshots
     * and count. As a state adapter it may drop fragments of distant pages and recreate them
     * through getItem.
     */
    public class ScreenshotPagerAdapter extends FragmentStatePagerAdapter {
    	private Context context;

		public ScreenshotPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.context = context;
		}
		
		@Override
		public Fragment getItem(int position) {
			// With the array present, each entry goes through Utility.checkURLFromNordevelMarket.
			// Otherwise the URL is built from the shared API.inappDetails entry at the same
			// position, with a width argument of 400.
			String url;
			if(screenshots!=null)
				url = Utility.checkURLFromNordevelMarket(screenshots[position]);
			else
				url = Utility.createScreenShotURL(API.inappDetails[position].screenshot_url, 400);
			ImageFragment imageFragment = ImageFragment.newInstance(url);
			return imageFragment;
		}

		@Override
		public int getCount() {
			return screenshots!=null?screenshots.length:count;
		}

	}
}
