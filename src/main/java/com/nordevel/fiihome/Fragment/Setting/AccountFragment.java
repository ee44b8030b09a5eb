/*
 * Shows the signed-in user's display name, email and avatar from UserInfo.me as a read-only
 * settings page. onCreateView inflates the layout and keeps the icon view and the two row
 * containers, then initUI fills each row and loads the avatar through Picasso. Tapping the avatar
 * opens the system image picker.
 */
package com.nordevel.fiihome.Fragment.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevel.fiihome.Activity.SettingActivity;
import com.nordevel.fiihome.DataStructure.UserInfo;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.CircleTransform;
import com.nordevel.fiihome.Tools.Utility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AccountFragment extends SettingFragment {

    private static final String TAG = "AccountFragment";

    private ImageView iconImageView;
    private EditText titleEditText;
    private EditText emailEditText;

    private View nameLayout;
    private View emailLayout;

    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        fragment.titleResource = R.string.account_info;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_account, container, false);
        iconImageView = (ImageView) view.findViewById(R.id.account_icon);
        nameLayout = view.findViewById(R.id.account_name);
        emailLayout = view.findViewById(R.id.account_email);

        // initUI reads iconImageView, nameLayout and emailLayout, so it must run after the lookups
        // above.
        initUI();

        return  view;
    }

    public void initUI() {
        TextView descriptionView;

        // Both rows come from the same row layout, so the same ids are looked up inside each row
        // container rather than in the whole view.
        descriptionView = (TextView) nameLayout.findViewById(R.id.edit_description);
        descriptionView.setText("顯示名稱");
        titleEditText = (EditText) nameLayout.findViewById(R.id.edit_title);
        titleEditText.setText(UserInfo.me.name);
        // The name is shown but disabled, so it can't be edited here.
        titleEditText.setEnabled(false);

        descriptionView = (TextView) emailLayout.findViewById(R.id.edit_description);
        descriptionView.setText("電子信箱");
        emailEditText = (EditText) emailLayout.findViewById(R.id.edit_title);
        // The email field is also dimmed to 70% opacity.
        emailEditText.setAlpha(0.7f);
        emailEditText.setText(UserInfo.me.email);
        emailEditText.setEnabled(false);

        // 150 dp converted to pixels is used for both width and height, so the image is square
        // before the circle transform crops it.
        int width = Math.round(Utility.dpToPixel(getActivity(), 150));

        RequestCreator creator;

        // A missing or empty image string means the user has no avatar, so the bundled default is loaded
        // instead.
        if (UserInfo.me.image != null && !UserInfo.me.image.isEmpty()) {
            creator = Picasso.with(getActivity())
                    .load(UserInfo.me.image);
        } else {
            creator = Picasso.with(getActivity())
                    .load(R.drawable.default_avatar);
        }

        // NO_CACHE skips reading Picasso's memory cache, so the avatar is loaded again each time
        // this page is built.
        creator.transform(new CircleTransform())
                .resize(width, width)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(iconImageView);

        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //從相簿取圖片
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Started on the activity, not the fragment, so the picked image comes back to the
                // activity's onActivityResult under its user-icon request code.
                AccountFragment.this.getActivity().startActivityForResult(intent, SettingActivity.USER_ICON);
            }
        });
    }
}
