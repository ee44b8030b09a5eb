/*
 * Shows store news in the R.id.store_main container. onCreate puts NewsFragment.getInstance(true)
 * there, empties the back stack, and then registers this activity for back-stack changes, which it
 * only logs.
 */
package com.nordevel.fiihome.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.nordevel.fiihome.Fragment.Store.NewsFragment;
import com.nordevel.fiihome.R;

import trikita.log.Log;

public class DemoAppsStoreActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    private static final String TAG = "PreloadAppsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preload_apps_store);

        showPreloadApps();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    private void showPreloadApps() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.store_main, NewsFragment.getInstance(true));
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole stack; it is
        // queued before the commit below, so it runs first and does not undo the replace.
        clearBackStack();

        fragmentTransaction.commit();
    }

    private void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackStackChanged() {
        Log.d(TAG, "onBackStackChanged");
    }
}
