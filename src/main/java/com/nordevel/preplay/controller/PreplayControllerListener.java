/*
 * Callback interface through which a controller reports session progress (connect, start, delay,
 * finish, error), favourites, display changes, and incoming video bytes or sized image frames.
 */
package com.nordevel.preplay.controller;

import com.nordevel.preplay.structure.AppDetail;
import com.nordevel.preplay.view.PreplayView;

public interface PreplayControllerListener
{
    void showLoadingView();
    void onConnect();
    void onStart(AppDetail appDetail);
    void onDelay(long delay);
    void onFavorite(AppDetail[] appDetails);
    void onError(PreplayView.PreplayError error);
    void onFinish(String title);
    void onOrientationChange(float rotation);
    void onResolutionChange(float scale);
    void onVideo(byte[] data);
    void onImage(byte[] data, int w, int h);
}
