/*
 * Runs the store screen. Four tab buttons swap fragments in the store_main container, and screens
 * such as search and the more list are stacked on top through the back stack. A tab or category
 * pick replaces the container and empties the back stack first, so each tab starts with a fresh
 * history, while stacked screens push entries. After every push or pop, onBackStackChanged checks
 * the top fragment to hide or show the app bar, mark the matching tab and restore the scrolling
 * behaviour that addSearchFragment removes. selectedButton and selectedCategory record the current
 * choice so that repeated taps are ignored.
 */
package com.nordevel.fiihome.Activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nordevel.fiihome.DataStructure.Category;
import com.nordevel.fiihome.DataStructure.MainColumn;
import com.nordevel.fiihome.Fragment.Store.AppDetailFragment;
import com.nordevel.fiihome.Fragment.Store.CategoryFragment;
import com.nordevel.fiihome.Fragment.Store.MoreFragment;
import com.nordevel.fiihome.Fragment.Store.NewsFragment;
import com.nordevel.fiihome.Fragment.Store.SearchFragment;
import com.nordevel.fiihome.Fragment.Store.SearchResultFragment;
import com.nordevel.fiihome.Fragment.Store.TopFragment;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;

import trikita.log.Log;

public class StoreActivity extends AppCompatActivity
        implements FragmentManager.OnBackStackChangedListener
{
    final static String TAG = "StoreActivity";

    /**
     * The new, top and category buttons carry a selected state; searchButton only opens search and
     * is never marked selected.
     */
    private Button newButton, topButton, categoryButton, searchButton;
    /**
     * Set only by the new and top tabs and cleared when a category or a stacked screen takes over;
     * clickTab ignores a tap on the button stored here.
     */
    private Button selectedButton;
    /**
     * Category now shown; clickCategory ignores picking it again and, while one is shown, reloads
     * instead of running a transaction.
     */
    private Category selectedCategory;
    private AppBarLayout appBarLayout;
    private FrameLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        initView();
        // Shows the new tab first; selectedButton is still null, so the repeated-tap check lets it
        // through.
        clickTab(newButton);
        initMenu();
        // From here on every push or pop lets onBackStackChanged fix the app bar and the tab
        // highlight.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    private void initView() {
        newButton = (Button) findViewById(R.id.store_new_button);
        topButton = (Button) findViewById(R.id.store_top_button);
        categoryButton = (Button) findViewById(R.id.store_category_button);
        searchButton = (Button) findViewById(R.id.store_search_button);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        mainLayout = (FrameLayout) findViewById(R.id.store_main);
    }

    /**
     * Each tab button calls this with itself as v. New and top replace the container and become
     * the selected tab; category only opens a popup and search only stacks a fragment, so both
     * return before the selection changes.
     */
    public void clickTab(View v) {
        Log.d(TAG, "clickTab");
        if(selectedButton == v) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if(v == newButton) {
            Log.d(TAG, "click new button");
            transaction.replace(R.id.store_main, NewsFragment.getInstance(false));
        } else if(v == topButton) {
            Log.d(TAG, "click top button");
            transaction.replace(R.id.store_main, TopFragment.getInstance());
        } else if(v == categoryButton){
            if(Category.categoryList != null) {

                final PopupMenu popup = new PopupMenu(this, v);

                for(int i=0; i<Category.categoryList.length; ++i) {
                    Category category = Category.categoryList[i];
                    // Item ID and order equal the array index, e.g. the third category gets ID 2,
                    // which is how the listener maps a pick back to categoryList[2].
                    popup.getMenu().add(Menu.NONE, i, i, category.mainName);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Log.d("MenuItem", item.getOrder() + " " + item.getItemId() + " " + item.getTitle());
                        Category category = Category.categoryList[item.getItemId()];
                        clickCategory(category);
                        return true;
                    }
                });

                popup.show();

            } else {
                // Without the list no popup can be built, so the tap only shows a hint.
                Toast.makeText(this, getResources().getString(R.string.update_category), Toast.LENGTH_SHORT).show();
            }
            return;
        } else if(v == searchButton) {
            addSearchFragment();
            return;
        }

        // The pop is queued before the replace is committed, so stacked screens are gone and the
        // new tab begins with an empty history.
        clearBackStack();
        transaction.commit();

        selectedButton = (Button) v;
        selectedCategory = null;
        setTabSelected(selectedButton);
    }

    /**
     * A first pick coming from another tab replaces the container with a CategoryFragment and
     * clears the back stack; while a category is already shown, getInstance is asked for the new
     * one and reloadData is called with no transaction. Either way selectedButton is cleared, so a
     * later new or top tap is not ignored.
     */
    private void clickCategory(Category category) {
        Log.d(TAG, "clickItem");
        if(category != selectedCategory) {
            if(selectedCategory != null) {
                CategoryFragment categoryFragment = CategoryFragment.getInstance(category);
                categoryFragment.reloadData();

            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.store_main, CategoryFragment.getInstance(category));

                clearBackStack();
                transaction.commit();
            }

            selectedCategory = category;
            selectedButton = null;
            setTabSelected(categoryButton);

        } else {
            Log.d("clickCategory", category.twName + " " + selectedCategory.twName);
        }
    }

    /**
     * Clears all three tabs before marking v, so exactly one ends up selected when v is one of
     * them.
     */
    private void setTabSelected(View v) {
        newButton.setSelected(false);
        topButton.setSelected(false);
        categoryButton.setSelected(false);

        v.setSelected(true);
    }

    private void initMenu() {
        API.getCategoryList(this);
    }

    private void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; on an empty stack nothing
        // changes.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void addMoreFragment(MainColumn mainColumn) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added rather than replaced, so popping reveals the fragment beneath unchanged; both
        // selection fields are cleared so the next tab tap is always handled.
        transaction.add(R.id.store_main, MoreFragment.newInstance(mainColumn));
        transaction.addToBackStack(null);
        transaction.commit();

        selectedCategory = null;
        selectedButton = null;
    }

    public void addSearchFragment() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
        // Dropping the behaviour lays the search screen out without the app bar offset;
        // onBackStackChanged sets a new ScrollingViewBehavior once a tab page is on top again.
        params.setBehavior(null);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.store_main, SearchFragment.newInstance());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void setToolbarVisible(boolean visible) {
        // The second argument animates only when expanding; collapsing before GONE happens at
        // once.
        appBarLayout.setExpanded(visible, visible);

        appBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackStackChanged() {
        // With added fragments stacked in one container, this returns the topmost, i.e. the screen
        // now visible.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.store_main);
        Log.d(TAG, "onBackStackChanged: " + currentFragment.getClass());

        // Search, search result, detail and more screens take the full height without the app bar;
        // any other top fragment is treated as a tab page.
        if(currentFragment.getClass() == SearchFragment.class
                || currentFragment.getClass() == SearchResultFragment.class
                || currentFragment.getClass() == AppDetailFragment.class
                || currentFragment.getClass() == MoreFragment.class) {

            // Hide Toolbar for search, search result, app detail and more fragments
            setToolbarVisible(false);
        } else {

            // Show Toolbar
            setToolbarVisible(true);

            // Update selected tab
            newButton.setSelected(currentFragment.getClass() == NewsFragment.class);
            topButton.setSelected(currentFragment.getClass() == TopFragment.class);
            categoryButton.setSelected(currentFragment.getClass() == CategoryFragment.class);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
    }
}
