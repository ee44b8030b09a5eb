/* Stand-in for the in-app billing helper com.android.vending.util (not served by any registry here): a billing service, so a plain stand-in that answers unpaid. Setup succeeds; a purchase never does. */
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final String ACTION_PURCHASE = "com.android.vending.stand_in.PURCHASE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private boolean setupDone;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        if (!setupDone) {
            listener.onIabPurchaseFinished(new IabResult(6, "Billing is not set up."), null);
            return;
        }
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    /** Ends the purchase flow that the result belongs to: always unpaid. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                "Unpaid: the purchase was not made."), null);
        return true;
    }
}
