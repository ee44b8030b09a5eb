/*
 * Lets the user pick a storage plan and start an in-app purchase for the paid ones. onCreateView
 * finds the views, starts the IabHelper setup, which finishes asynchronously, and then initUI
 * marks the saved plan. The plan is an index into the Space values, read from the BuySpace
 * preferences; the marked row hides its text and shows its image. Clicking a paid row launches the
 * purchase flow for the matching SKU, and the helper receives the returned activity result in
 * onActivityResult.
 */
package com.nordevel.fiihome.Fragment.Setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Purchase;
import com.nordevel.fiihome.R;

import trikita.log.Log;

public class BuyFragment extends SettingFragment {

    private static final String TAG = "BuyFragment";

    /**
     * Name of the SharedPreferences file; its "space" key holds the index of the chosen Space
     * value.
     */
    public static final String BUY_SPACE = "BuySpace";

    private static final String base64EncodedPublicKey
            = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    //TextView
    private TextView freeTextView;
    private TextView smallTextView;
    private TextView largeTextView;
    private TextView infiniteTextView;
    private TextView selectedTextView;

    //ImageView imageView
    private ImageView freeImageView;
    private ImageView smallImageView;
    private ImageView largeImageView;
    private ImageView infiniteImageView;
    private ImageView selectedImageView;

    //Layout
    private RelativeLayout smallLayout;
    private RelativeLayout largeLayout;
    private RelativeLayout infiniteLayout;

    /**
     * Set in initUI from the stored index.
     */
    private Space buySpace;

    private IabHelper mHelper;

    /**
     * The stored index maps to this declaration order through values(), so reordering or inserting
     * constants changes what saved preferences mean.
     */
    public enum Space {
        Free, Small, Large, Infinite
    }

    public static BuyFragment newInstance() {
        BuyFragment fragment = new BuyFragment();
        fragment.titleResource = R.string.buy_space;

        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting_buy, container, false);
        freeTextView = (TextView) view.findViewById(R.id.buy_free_text);
        smallTextView = (TextView) view.findViewById(R.id.buy_small_text);
        largeTextView = (TextView) view.findViewById(R.id.buy_large_text);
        infiniteTextView = (TextView) view.findViewById(R.id.buy_infinite_text);
        freeImageView = (ImageView) view.findViewById(R.id.buy_free_image);
        smallImageView = (ImageView) view.findViewById(R.id.buy_small_image);
        largeImageView = (ImageView) view.findViewById(R.id.buy_large_image);
        infiniteImageView = (ImageView) view.findViewById(R.id.buy_infinite_image);
        smallLayout = (RelativeLayout) view.findViewById(R.id.buy_small);
        largeLayout = (RelativeLayout) view.findViewById(R.id.buy_large);
        infiniteLayout = (RelativeLayout) view.findViewById(R.id.buy_infinite);

        // Setup only starts here; the listener just logs the outcome and sets no flag that the
        // click handler checks.
        initInAppBilling();
        initUI();

        return view;
    }

    private void initInAppBilling() {
        mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    // Hooray, IAB is fully set up!
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        });
    }

    private void initUI() {
        SharedPreferences sp = getActivity().getSharedPreferences(BUY_SPACE, Activity.MODE_PRIVATE);
        // A missing key defaults to 0, which is Free; a stored value outside 0 to 3 makes
        // values()[idx] throw ArrayIndexOutOfBoundsException.
        int idx = sp.getInt("space", 0);

        buySpace = Space.values()[idx];

        // Each plan picks its own row's views; for example, a stored 2 gives Large, so
        // largeTextView is hidden and largeImageView is shown.
        switch (buySpace) {
            case Free:
                selectedTextView = freeTextView;
                selectedImageView = freeImageView;
                break;
            case Small:
                selectedTextView = smallTextView;
                selectedImageView = smallImageView;
                break;
            case Large:
                selectedTextView = largeTextView;
                selectedImageView = largeImageView;
                break;
            case Infinite:
                selectedTextView = infiniteTextView;
                selectedImageView = infiniteImageView;
                break;
        }

        // The marked row shows its image in place of its label.
        selectedTextView.setVisibility(View.GONE);
        selectedImageView.setVisibility(View.VISIBLE);

        // One listener is shared by the three paid rows; the free row gets none.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {

                // "small" is the fallback for a view matching none of the layouts; only the three
                // layouts carry this listener.
                String sku = "small";

                if (v == smallLayout) {
                    sku = "small";
                } else if (v == largeLayout) {
                    sku = "large";
                } else if (v == infiniteLayout) {
                    sku = "infinite";
                }

                // The same request code must come back through onActivityResult for the helper to
                // claim the result.
                int requestCode = 10001;

                mHelper.launchPurchaseFlow(getActivity(), sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // The outcome is only logged; the saved plan is not updated here, so the
                        // marked row stays the same after a purchase.
                        Log.d("onIabPurchaseFinished", "result: " + result + "\n" + "info: " + info);
                    }
                });
            }
        };

        smallLayout.setOnClickListener(listener);
        largeLayout.setOnClickListener(listener);
        infiniteLayout.setOnClickListener(listener);
    }

    /** The purchase flow's result, handed on by SettingActivity. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on; the helper checks the request code itself.
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
