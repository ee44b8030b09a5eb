/*
 * Plays one streamed app inside a PreplayView. onCreate reads an AppDetail from the intent, closes
 * the screen if it is missing or its id is negative, and otherwise passes the detail and the
 * current login token to the view before starting it. The PreplayViewListener callbacks keep
 * isStreaming up to date, and onBackPressed uses that flag to choose between the view's close
 * prompt and leaving. Resume refreshes the view and destroy stops it, while download and share
 * clicks are handed to Utility with the same AppDetail.
 */
package com.nordevel.fiihome.Activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;
import com.nordevel.fiihome.View.PreplayView;
import com.nordevel.preplay.view.PreplayViewListener;

import trikita.log.Log;

public class AppStreamingActivity extends AppCompatActivity implements PreplayViewListener {

    private static final String TAG = "AppStreamingActivity";

    /**
     * Intent extra key; callers must put a Serializable AppDetail under it, or onCreate finishes
     * at once.
     */
    public static final String APP_DETAIL = "app_detail";

    private PreplayView mPreplayView;

    private AppDetail mAppDetail;

    /**
     * False from onCreate until onConnected, and false again after onDisconnected; Back reads it.
     */
    private boolean isStreaming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_streaming);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isStreaming = false;

        mPreplayView = (PreplayView) findViewById(R.id.preplay_view);

        mAppDetail = (AppDetail) getIntent().getSerializableExtra(APP_DETAIL);
        // A missing detail or an id such as -1 ends the activity here, before the view receives a
        // detail, token or id.
        if(mAppDetail == null || mAppDetail.currentID < 0) {
            finish();
            return;
        }

        mPreplayView.setAppDetail(mAppDetail);
        Log.d(TAG, "token set");
        // The token is read from API's static field at this moment, so the view gets whatever API
        // holds when the screen opens.
        mPreplayView.setToken(API.loginToken);
        mPreplayView.start(mAppDetail.currentID);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // While connected, Back asks the view to show its close view instead of leaving; once
        // disconnected it simply finishes.
        if(isStreaming)
            mPreplayView.showCloseView(true);
        else
            finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate has started the view.
        mPreplayView.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPreplayView.stop();
    }

    @Override
    public void onConnected(com.nordevel.preplay.view.PreplayView preplayView) {
        isStreaming = true;
    }

    @Override
    public void onDisconnected(com.nordevel.preplay.view.PreplayView preplayView) {
        isStreaming = false;
        // Puts the screen back to portrait, the orientation onCreate sets, after a stream that may
        // have turned it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onError(com.nordevel.preplay.view.PreplayView preplayView,
                        com.nordevel.preplay.view.PreplayView.PreplayError preplayError) {

    }

    @Override
    public void onDelay(com.nordevel.preplay.view.PreplayView preplayView, long milliSeconds) {

    }

    @Override
    public void onClick(com.nordevel.preplay.view.PreplayView.PreplayClick click) {
        // Only download and share are handled; any other click value is ignored.
        if (click == com.nordevel.preplay.view.PreplayView.PreplayClick.download) {
            Utility.download(this, mAppDetail);
        } else if (click == com.nordevel.preplay.view.PreplayView.PreplayClick.share) {
            Utility.share(this, mAppDetail);
        }
    }

    @Override
    public void onOrientationChange(float angle) {
        // The view turns itself and, with autoRotate, this activity.
    }
}
