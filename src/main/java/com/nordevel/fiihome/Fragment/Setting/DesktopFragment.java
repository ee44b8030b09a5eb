/*
 * Sets its title resource in the factory, and its button opens the gallery picker. The picker is
 * started from the activity, not the fragment, so the chosen image goes to SettingActivity's
 * onActivityResult under the DESKTOP_IMAGE request code.
 */
package com.nordevel.fiihome.Fragment.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordevel.fiihome.Activity.SettingActivity;
import com.nordevel.fiihome.R;

/** The wallpaper page: picks an image, which SettingActivity then previews in PhotoFragment. */
public class DesktopFragment extends SettingFragment {

    public static DesktopFragment newInstance() {
        DesktopFragment fragment = new DesktopFragment();
        // Set before the fragment is shown, so whatever reads titleResource finds it already in
        // place.
        fragment.titleResource = R.string.desktop;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_desktop, container, false);
        view.findViewById(R.id.desktop_pick_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Started on the activity so the request code reaches SettingActivity unchanged.
                getActivity().startActivityForResult(intent, SettingActivity.DESKTOP_IMAGE);
            }
        });
        return view;
    }
}
