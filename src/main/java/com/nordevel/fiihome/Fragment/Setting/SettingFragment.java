/*
 * Base for setting screens, giving each one a title string resource that defaults to the settings
 * label.
 */
package com.nordevel.fiihome.Fragment.Setting;

import android.support.v4.app.Fragment;

import com.nordevel.fiihome.R;

public class SettingFragment extends Fragment {
    protected int titleResource = R.string.action_settings;

    public int getTitleResource() {
        return titleResource;
    }
}
