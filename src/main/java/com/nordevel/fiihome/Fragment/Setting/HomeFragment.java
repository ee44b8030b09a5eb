/*
 * Shows the entry page for settings: the user's name and round avatar, plus five buttons that open
 * sub-pages. initUI fills the header from UserInfo.me. initButton attaches one shared listener
 * that compares the clicked view, adds the matching fragment into R.id.setting_main and puts the
 * transaction on the back stack. The follow and area buttons both open FollowFragment, told apart
 * by the button id passed in.
 */
package com.nordevel.fiihome.Fragment.Setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevel.fiihome.DataStructure.UserInfo;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.CircleTransform;
import com.nordevel.fiihome.Tools.Utility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class HomeFragment extends SettingFragment {

    private static final String TAG = "SettingListFragment";

    private TextView nameView;
    private ImageView iconView;

    private View desktopButton;
    private View accountButton;
    private View followButton;
    private View areaButton;
    private View manageButton;

    public static HomeFragment newInstance() {
        // Unlike the other setting pages, titleResource is not set here.
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_home, container, false);
        nameView = (TextView) view.findViewById(R.id.setting_name);
        iconView = (ImageView) view.findViewById(R.id.setting_icon);
        desktopButton = view.findViewById(R.id.setting_button_desktop);
        accountButton = view.findViewById(R.id.setting_button_account);
        followButton = view.findViewById(R.id.setting_button_follow);
        areaButton = view.findViewById(R.id.setting_button_area);
        manageButton = view.findViewById(R.id.setting_button_manage);

        // Both read the views found above, so they must run after the lookups.
        initUI();
        initButton();

        return  view;
    }

    public void initUI() {
        nameView.setText(UserInfo.me.name);

        // 60 dp in pixels, used for both sides so the avatar is square before the circle
        // transform.
        int width = Math.round(Utility.dpToPixel(getActivity(), 60));

        RequestCreator creator;

        // A missing or empty image string falls back to the bundled default avatar.
        if (UserInfo.me.image != null && !UserInfo.me.image.isEmpty()) {
            creator = Picasso.with(getActivity())
                    .load(UserInfo.me.image);
        } else {
            creator = Picasso.with(getActivity())
                    .load(R.drawable.default_avatar);
        }

        creator.transform(new CircleTransform())
                .resize(width, width)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(iconView);
    }

    private void initButton() {

        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // add, not replace: the new page is stacked over this one in setting_main, and
                // this page stays beneath it.
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

                if (v == desktopButton) {
                    transaction.add(R.id.setting_main, DesktopFragment.newInstance());
                } else if (v == accountButton) {
                    transaction.add(R.id.setting_main, AccountFragment.newInstance());
                } else if (v == followButton) {
                    // The button's own id tells FollowFragment whether to build the category list
                    // or the area list.
                    transaction.add(R.id.setting_main, FollowFragment.newInstance(R.id.setting_button_follow));
                } else if (v == areaButton) {
                    transaction.add(R.id.setting_main, FollowFragment.newInstance(R.id.setting_button_area));
                } else if (v == manageButton) {
                    transaction.add(R.id.setting_main, ManageFragment.newInstance());
                }

                // With the transaction on the back stack, Back pops it and removes the added page,
                // showing this one again.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        };

        desktopButton.setOnClickListener(listener);
        accountButton.setOnClickListener(listener);
        followButton.setOnClickListener(listener);
        areaButton.setOnClickListener(listener);
        manageButton.setOnClickListener(listener);
    }
}
