/*
 * Shows the user's storage plan and installed apps. onCreateView binds the text views and two
 * buttons, and each button pushes the Apps or Buy screen on top of the setting_main container with
 * a back-stack entry. startCountAnimation needs the view to exist first. It reads the purchased
 * tier from the "BuySpace" preferences, prints its capacity, and counts both the summed apk size
 * and the app count up from zero. The static updateMyAppDetails flag is raised by newInstance and
 * lowered once both animations have started.
 */
package com.nordevel.fiihome.Fragment.Setting;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;

import trikita.log.Log;

public class ManageFragment extends SettingFragment {
    static final String TAG = "ManageFragment";
    private TextView availableTextView;
    private TextView countTextView;
    private TextView totalTextView, total2TextView;
    private View appsButton, buyButton;
    /**
     * Static, so it is shared by every instance and by other code; newInstance sets it to true and
     * startCountAnimation clears it at its end.
     */
    public static boolean updateMyAppDetails = true;

    public static ManageFragment newInstance() {
        ManageFragment fragment = new ManageFragment();
        updateMyAppDetails = true;
        // SettingFragment.getTitleResource returns this value, which replaces the default settings
        // title.
        fragment.titleResource = R.string.management;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view     = inflater.inflate(R.layout.fragment_setting_manage, container, false);
        availableTextView = (TextView) view.findViewById(R.id.manage_available);
        countTextView = (TextView) view.findViewById(R.id.manage_count);
        totalTextView = (TextView) view.findViewById(R.id.manage_total);
        total2TextView = (TextView) view.findViewById(R.id.manage_total2);
        appsButton = view.findViewById(R.id.manage_apps_button);
        buyButton = view.findViewById(R.id.manage_buy_button);
        initButton();
        return view;
    }

    private void initButton() {
        // One listener serves both buttons and tells them apart by comparing the clicked view with
        // the stored fields.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Using add rather than replace keeps this fragment under the new screen, and
                // addToBackStack lets Back remove the added screen again.
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                if (v == appsButton) {
                    transaction.add(R.id.setting_main, AppsFragment.newInstance());
                } else if (v == buyButton) {
                    transaction.add(R.id.setting_main, BuyFragment.newInstance());
                }
                transaction.addToBackStack(null);
                transaction.commit();
            }
        };
        appsButton.setOnClickListener(onClickListener);
        buyButton.setOnClickListener(onClickListener);
    }


    public void startCountAnimation() {
        SharedPreferences pref = getActivity().getSharedPreferences("BuySpace", 0);
        int spaceSize = pref.getInt("space", 0);
        // The stored int is used as an index into Space.values(), and with nothing stored it falls
        // back to index 0.
        final BuyFragment.Space space = BuyFragment.Space.values()[spaceSize];
        float f = 0;
        // Each tier maps to a capacity that is passed to getSizeString: Free 1e10, Small 1e11,
        // Large 1e12 and Infinite 1e14.
        switch (space) {
            case Free:
                f = 10 * 1e9f;
                break;
            case Small:
                f = 100 * 1e9f;
                break;
            case Large:
                f = 1000 * 1e9f;
                break;
            case Infinite:
                f = 100 * 1e12f;
                break;
        }

        final float max = f;
        totalTextView.setText(Utility.getSizeString(max));
        total2TextView.setText(Utility.getSizeString(max));
        long d;
        // Bigger lists animate longer: 11 or more apps take 3000 ms, and up to 10 apps take 2000
        // ms.
        if (API.myAppDetails.length > 10)
            d = 3000;
        else d = 2000;
        float f2 = 0f;
        // Sums apkSize over every app as a float; an empty array leaves 0, so the animator runs
        // from 0 to 0.
        for(AppDetail appDetail : API.myAppDetails) {
            f2 += appDetail.apkSize;
        }

        ValueAnimator animator = new ValueAnimator();
        // The boxed Float endpoints make the animated value a Float, which the listener unboxes
        // with its cast.
        animator.setObjectValues(0f, f2);
        animator.setDuration(d);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                              @Override
                              public void onAnimationUpdate(ValueAnimator animation) {
                                  float f = (float) animation.getAnimatedValue();
                                  int i = (int)(100f * f / max);
                                  availableTextView.setText(Utility.getSizeString(f));
                              }
                          });
        animator.start();

        ValueAnimator countAnimation = new ValueAnimator();
        // Integer endpoints give whole-number steps, so the count text never shows fractions.
        countAnimation.setObjectValues(0, API.myAppDetails.length);
        countAnimation.setDuration(d);
        countAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                countTextView.setText(animation.getAnimatedValue() + "");
            }
        });
        countAnimation.start();

        updateMyAppDetails = false;

    }
}
