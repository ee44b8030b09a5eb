/*
 * Grid adapter that shows an array of app details as AppView cells, capped at three unless the
 * caller asks for all of them. Each cell is built once per position and cached, so views are
 * reused by position instead of being recycled through convertView.
 */
package com.nordevel.android.fiigame.v2.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.View.AppView;

public class AppGridViewAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private AppDetail appDetails[];
	private AppView appViews[];
    private int count;
    private boolean fromMyApp = false;
    private String columnTitle;

	public AppGridViewAdapter(Context context, AppDetail appDetails[], boolean moreFlag) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.appDetails = appDetails;
        if(appDetails != null) {
            // Example: 7 details give a count of 7 with moreFlag and 3 without it; 2 details give
            // 2 either way. The cache array is sized to this count.
            this.count = moreFlag? appDetails.length :
                appDetails.length >= 3? 3 : appDetails.length ;
        }
        else {
            this.count =  0;
        }
        appViews = new AppView[count];
	}

    /**
     * Same sizing as the first constructor, plus a flag that reverses the order and a column title
     * passed to each AppView; the first constructor leaves the title null.
     */
    public AppGridViewAdapter(Context context, AppDetail appDetails[], boolean moreFlag,boolean fromMyAppActivity,String columnTitle) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.appDetails = appDetails;
        this.fromMyApp = fromMyAppActivity;

        if(appDetails != null) {
            this.count = moreFlag? appDetails.length :
                appDetails.length >= 3? 3 : appDetails.length ;
        }
        else {
            this.count =  0;
        }

        appViews = new AppView[count];
        this.columnTitle = columnTitle;
    }

	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(appViews[position] == null) {
			// When reversed, position 0 shows the last detail: with 5 details and a count of 3,
			// positions 0, 1 and 2 show indices 4, 3 and 2.
			appViews[position] = new AppView(context, fromMyApp? appDetails[appDetails.length-1-position]:appDetails[position],columnTitle);
		}

		return appViews[position];
	}
}
