/*
 * Shows one image from a URL, scaled to fit inside the screen, with a spinner until it loads. The
 * view tree is built in code: a centered progress bar under a full-size ImageView, which Picasso
 * fills asynchronously.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageFragment extends Fragment {


    private String url;
    /**
     * The url is kept in the arguments too, so a fragment re-created by the system loads it again.
     */
    public static ImageFragment newInstance(String url) {
        ImageFragment imageFragment = new ImageFragment();
        imageFragment.url = url;
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        imageFragment.setArguments(arguments);
        return imageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null here means the fragment was re-created and its field is empty.
        if (url == null)
            url = getArguments().getString("url");
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setGravity(Gravity.CENTER);
        final ImageView imageView = new ImageView(getContext());
        final ProgressBar progressBar = new ProgressBar(getContext());
        // fit() waits until the ImageView has been laid out and scales the image to that size;
        // centerInside keeps the whole image visible with its proportions.
        Picasso.with(getContext()).load(url).fit().centerInside().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            // On error the spinner stays visible and the ImageView stays empty.
            @Override
            public void onError() {

            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(progressBar, layoutParams);
        // Added last, so it is drawn above the progress bar.
        relativeLayout.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return relativeLayout;
    }
}
