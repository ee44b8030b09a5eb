/*
 * Hosts the settings pages in the R.id.setting_main container, starting with HomeFragment. Image
 * picks come back to onActivityResult with DESKTOP_IMAGE or USER_ICON. The URI and code are stored
 * there, and onResume pushes a PhotoFragment with them onto the back stack. Each back-stack change
 * updates the top bar from the fragment now on screen and refreshes the home, account or manage
 * page.
 */
package com.nordevel.fiihome.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevel.fiihome.Fragment.Setting.AccountFragment;
import com.nordevel.fiihome.Fragment.Setting.HomeFragment;
import com.nordevel.fiihome.Fragment.Setting.ManageFragment;
import com.nordevel.fiihome.Fragment.Setting.PhotoFragment;
import com.nordevel.fiihome.Fragment.Setting.SettingFragment;
import com.nordevel.fiihome.R;

import trikita.log.Log;

public class SettingActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    private static final String TAG = "SettingActivity";

    /**
     * Request codes for the image picker; PhotoFragment.newInstance also receives them to choose
     * between wallpaper and avatar.
     */
    public static final int DESKTOP_IMAGE = 1;
    public static final int USER_ICON = 2;

    private FrameLayout mainLayout;
    private LinearLayout backLayout;
    private TextView titleView;

    /**
     * A pick waiting for onResume; a requestCode of 0 means there is none.
     */
    private Uri selectedImageUri = null;
    private int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        initSettingList();
        initBackLayout();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    private void initView() {
        mainLayout = (FrameLayout)findViewById(R.id.setting_main);
        backLayout = (LinearLayout)findViewById(R.id.setting_top_bar);
        titleView = (TextView)findViewById(R.id.setting_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so the transaction is committed here and then the
        // stored pick is cleared so it is used only once.
        if(requestCode != 0) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.setting_main, PhotoFragment.newInstance(selectedImageUri, requestCode));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            selectedImageUri = null;
            requestCode = 0;
        }
    }

    private void initSettingList() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A replace without addToBackStack, so Home stays at the bottom of the stack.
        fragmentTransaction.replace(R.id.setting_main, HomeFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void initBackLayout() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the top bar behaves like the Back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("onActivityResult", "resultCode = " + resultCode + ", requestCode = " + requestCode);
        // A picked image (wallpaper or avatar) opens the photo page; any other result, such as a
        // purchase, goes to the page on screen.
        if(resultCode == Activity.RESULT_OK && (requestCode == DESKTOP_IMAGE || requestCode == USER_ICON)){
            this.requestCode = requestCode;
            selectedImageUri = data.getData();
        } else if (getSupportFragmentManager().findFragmentById(R.id.setting_main) != null) {
            // Any other result, including a picker that was cancelled, goes to the fragment
            // currently in the container, if there is one.
            getSupportFragmentManager().findFragmentById(R.id.setting_main).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackStackChanged() {

        // Every fragment placed in setting_main is cast to SettingFragment here.
        SettingFragment currentFragment = (SettingFragment)getSupportFragmentManager().findFragmentById(R.id.setting_main);
        Log.d(TAG, "onBackStackChanged: " + String.valueOf(currentFragment.getClass()));

        // Home and Photo hide the top bar; every other page shows it with the title from
        // getTitleResource.
        if(currentFragment.getClass() == HomeFragment.class || currentFragment.getClass() == PhotoFragment.class) {
            backLayout.setVisibility(View.GONE);
        } else {
            backLayout.setVisibility(View.VISIBLE);
            titleView.setText(getString(currentFragment.getTitleResource()));
        }

        if(currentFragment.getClass() == ManageFragment.class) {
            ManageFragment manageFragment = (ManageFragment) currentFragment;
            // The count animation runs only while ManageFragment's static updateMyAppDetails flag
            // is set.
            if(ManageFragment.updateMyAppDetails) {
                manageFragment.startCountAnimation();
            }
        } else if(currentFragment.getClass() == HomeFragment.class) {
            HomeFragment homeFragment = (HomeFragment)currentFragment;
            homeFragment.initUI();
        } else if(currentFragment.getClass() == AccountFragment.class) {
            AccountFragment accountFragment = (AccountFragment)currentFragment;
            accountFragment.initUI();
        }
    }

    /**
     * Replaces the title text until the next back-stack change resets it from the fragment's title
     * resource.
     */
    public void setTitleBar(String title) {
        titleView.setText(title);
    }
}
