package com.nordevel.android.fiigame.v2.Fragment;

import android.support.v4.app.Fragment;

import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;
import com.nordevel.android.fiigame.v2.Tools.NordevelFragmentTags;

/**
 * Base of the app's fragments in the main frame. The activity reads its title, description and
 * toolbar background, asks it to track its screen, and gives it Back first.
 */
public class NordevelFragment extends Fragment {

    /** The activity that hands Back to the fragment on screen. */
    public interface BackHandlerInterface {
        void setSelectedFragment(NordevelFragment fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface) getActivity()).setSelectedFragment(this);
        }
    }

    /** The toolbar title; null shows the logo. */
    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public void trackScreen() {
        GoogleTracker.saveScreen(GoogleTracker.translateTag(NordevelFragmentTags.getTop()));
    }

    /** True when the fragment used Back itself. */
    public boolean onBackPressed() {
        return false;
    }

    /** Called when the fragment is on top again. */
    public void onFocus() {
    }

    public int getToolbarBackgroundResourceId() {
        return R.color.toolbar_background;
    }
}
