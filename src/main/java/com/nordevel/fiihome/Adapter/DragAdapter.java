/*
 * Feeds a drag-sortable grid of apps and keeps the user's order across launches. appList holds the
 * AppDetail entries and data lists indexes into appList in screen order. Dragging only permutes
 * data, and each index doubles as the item ID, so a cell keeps its ID while it moves. The order is
 * stored in SharedPreferences as comma-separated currentIDs and read back by updateAppDetails,
 * which rebuilds appList in that order and resets data to 0..n-1. MainViewHolder handles taps: in
 * editing mode it shows download, remove and shortcut buttons and a long press starts a drag,
 * otherwise a tap opens a built-in entry or the streaming screen.
 */
package com.nordevel.fiihome.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevel.fiihome.Activity.AppStreamingActivity;
import com.nordevel.fiihome.Activity.DemoAppsStoreActivity;
import com.nordevel.fiihome.Activity.MainActivity;
import com.nordevel.fiihome.Activity.SettingActivity;
import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.DataStructure.UserInfo;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import trikita.log.Log;

public class DragAdapter extends DragSortAdapter<DragAdapter.MainViewHolder> {

    private final String TAG = "DragAdapter";

    /**
     * SharedPreferences file name; the order itself sits under the key order.
     */
    private final String MY_APP_ORDER = "MyAppOrder";
    private Context context;
    private List<Animation> animations;

    private List<AppDetail> appList;
    /**
     * Screen order as indexes into appList; getItemId returns these values.
     */
    private List<Integer> data;
    /**
     * Every holder created so far, so stopShaking can reach cells that are not being bound.
     */
    private List<MainViewHolder> viewHolders;
    private Animation pressAnimation;
    private RecyclerView recyclerView;
    private Handler handler = new Handler();
    /**
     * Set when a tap starts the streaming screen, so later taps do not open it again until
     * setOpeningPreplay(false) is called.
     */
    private boolean openingPreplay;

    private int selectedCurrentId;
    private int textColor;
    /**
     * editing makes onBindViewHolder show the editing buttons on user apps; deleting stays true
     * for 300 ms after a remove succeeds.
     */
    public boolean editing = false;
    public boolean deleting = false;

    public DragAdapter(RecyclerView recyclerView, AppDetail[] appArray, int textColor) {
        super(recyclerView);
        Log.d(TAG, "init()");
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        this.textColor = textColor;

        updateAppDetails(appArray);
        // Starts with taps allowed to open the streaming screen.
        setOpeningPreplay(false);
    }

    /**
     * A null array yields an empty list. With a saved order, apps are placed in that order and
     * apps missing from it follow; saved IDs that no longer exist are skipped. Example: saved
     * 7,3,9 with apps of ID 3, 5 and 7 gives 7, 3, then 5, since 9 is unknown and 5 is left over.
     */
    public void updateAppDetails(AppDetail[] appArray) {
        if(appArray != null) {
            SharedPreferences preferences = context.getSharedPreferences(MY_APP_ORDER, Context.MODE_PRIVATE);

            String orderString = preferences.getString("order", null);

            if(orderString != null) {
                Log.d("orderString", orderString);

                // Add original data to an array hash.
                SparseArray<AppDetail> appHash = new SparseArray<>();
                // Each currentID is expected to be distinct, because the hash keeps one app per
                // key while the fill loop below needs one leftover for every empty slot.
                for(AppDetail appDetail: appArray) {
                    appHash.put(appDetail.currentID, appDetail);
                }

                // Construct a data array that is constructed by current app orders.
                AppDetail[] orderAppArray = new AppDetail[appArray.length];
                int arrayIndex = 0;
                String[] orderArray = orderString.split(",");
                for(String order: orderArray) {
                    int currentID = Integer.parseInt(order);
                    AppDetail appDetail = appHash.get(currentID, null);

                    // If current has this app, do operations.
                    if(appDetail != null) {
                        // Matched IDs are deleted from the hash, so only apps absent from the
                        // saved order remain, and an ID repeated in the saved string is placed
                        // once.
                        orderAppArray[arrayIndex] = appDetail;
                        ++arrayIndex;

                        // Remove this app from AppHash.
                        appHash.delete(currentID);
                    }
                }

                // Add rest app data to the order array
                for(int i = arrayIndex; i<appArray.length; i++) {
                    // SparseArray keeps keys sorted, so leftover apps are appended in ascending
                    // currentID order, taking the first remaining entry each time.
                    orderAppArray[i] = appHash.valueAt(0);
                    appHash.removeAt(0);
                }

                appList = new ArrayList<>(Arrays.asList(orderAppArray));

            } else
                appList = new ArrayList<>(Arrays.asList(appArray));

        } else {
            appList = new ArrayList<>();
        }

        initDefaultApp();

        int length = appList.size();

        // appList is already in saved order, so data starts as the identity 0..n-1 and each index
        // is also the item ID.
        data = new ArrayList<>(length);
        for(int i = 0 ; i < length ; i++){
            data.add(i);
        }
        viewHolders = new ArrayList<>(length);
        animations = new ArrayList<>();
        pressAnimation = AnimationUtils.loadAnimation(context, R.anim.press);
    }

    private void initDefaultApp() {
        context.getResources();
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        // Only data changes and appList stays fixed, so item IDs travel with their cells. Example:
        // data 0,1,2,3 and move(0, 2) removes 0 to get 1,2,3, then inserts it at index 2, giving
        // 1,2,0,3.
        final int item = data.remove(fromPosition);
        data.add(toPosition, item);
        return true;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflate a new view hierarchy from the specified xml resource.
        View view = inflater.inflate(R.layout.app_view, parent, false);
        MainViewHolder holder = new MainViewHolder(this, view);
        view.setOnClickListener(holder);
        view.setOnLongClickListener(holder);
        view.setOnTouchListener(holder);
        viewHolders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        // position is a screen slot; data maps it to the appList index, which is also the dragging
        // ID.
        int id = data.get(position);
        AppDetail appDetail = appList.get(id);

        // The cell being dragged is hidden, leaving its slot empty while the drag is in progress.
        int visibility = (getDraggingId() == id) ? View.GONE : View.VISIBLE;
        holder.container.setVisibility(visibility);

        holder.textView.setText(appDetail.title);
        holder.textView.setTextColor(textColor);

        // Icons are resized to 60 dp square before being centred in the view.
        int size = Math.round(Utility.dpToPixel(context, 60));

        if(!appDetail.appIcon.equals("")) {
            Picasso.with(context)
                    .load(appDetail.appIcon)
                    .resize(size, size)
                    .centerInside()
                    .into(holder.imageView);
        } else {
            // Apps without an icon URL are default apps.
            int imageId = R.mipmap.nordevel_store;

            // currentID -100 is the store entry and -101 settings; any other app without an icon
            // URL keeps the store image.
            if(appDetail.currentID == -100) {
                imageId = R.mipmap.nordevel_store;
            } else if(appDetail.currentID ==-101) {
                imageId = R.drawable.settings;
            }

            Picasso.with(context)
                    .load(imageId)
                    .resize(size, size)
                    .centerInside()
                    .into(holder.imageView);
        }

        holder.appDetail = appDetail;
        holder.container.postInvalidate();
        holder.position = position;

        if(appDetail.currentID > 0)
            // Show or hide buttons of the editing mode.
            holder.editingMode(editing);
        else
            // Default app cant't be deleted.
            holder.editingMode(false);
    }

    @Override
    public void onDrop() {
        Log.d(TAG, "onDrop");

    }

    @Override
    public long getItemId(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getPositionForId(long id) {
        // Inverse of getItemId: for data 1,2,0,3, ID 0 is found at position 2; an unknown ID gives
        // -1.
        return data.indexOf((int) id);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // Rebinds every cell so the editing buttons appear or vanish on all of them.
        notifyDataSetChanged();

        // The order is persisted when editing ends, or when an app is removed. Other moves made
        // while still editing are not saved until then.
        if (!editing) {
            // Save app order when leaving the editing mode.
            saveOrder();
        }
    }

    public boolean isOpeningPreplay() {
        return openingPreplay;
    }

    public void setOpeningPreplay(boolean openingPreplay) {
        this.openingPreplay = openingPreplay;
    }

    /**
     * Save app order to SharedPreferences as current IDs separated by comma.
     */
    private void saveOrder() {
        // Walks data in screen order and writes each app's currentID, e.g. data 1,0 over apps with
        // IDs 3 and 5 gives 5,3.
        String order = "";

        for (int i = 0; i < data.size(); i++) {
            if (!order.equals(""))
                order += ",";
            int id = data.get(i);
            
            AppDetail appDetail = appList.get(id);
            
            order += appDetail.currentID;
        }
        SharedPreferences preferences = context.getSharedPreferences(MY_APP_ORDER, Context.MODE_PRIVATE);
        // commit writes synchronously, so the order is stored before the remove path reads it back
        // in updateAppDetails.
        preferences.edit().putString("order", order).commit();
    }


    public void startShaking() {
    }

    public void stopShaking() {
        // Hides the editing buttons on every created holder without changing the editing flag.
        for(MainViewHolder viewHolder: viewHolders)
            viewHolder.editingMode(false);
    }

    public class MainViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, View.OnTouchListener{

        static final String TAG = "MainViewHolder";
        private ViewGroup container;
        private ImageView imageView;
        private TextView textView;
        private ImageView downloadImageView;
        private ImageView removeImageView;
        private ImageView shortCutImageView;
        public AppDetail appDetail;
        public int position;
        private boolean shaking = false;

        private Context context;
        private Animation animation;

        /**
         * The three editing buttons share this holder as click listener, and onClick tells them
         * apart by the view passed in.
         */
        public MainViewHolder(DragSortAdapter adapter, View itemView) {
            super(adapter, itemView);
            initView(itemView);
            context = itemView.getContext();
            animation = AnimationUtils.loadAnimation(context, R.anim.shake);

            downloadImageView.setOnClickListener(this);
            removeImageView.setOnClickListener(this);
            shortCutImageView.setOnClickListener(this);
        }


        private void initView(View itemView) {
            container = (ViewGroup) itemView.findViewById(R.id.app_container);
            imageView = (ImageView) itemView.findViewById(R.id.app_icon);
            textView = (TextView) itemView.findViewById(R.id.app_name);

            downloadImageView = (ImageView) itemView.findViewById(R.id.app_download);
            removeImageView = (ImageView) itemView.findViewById(R.id.app_remove);
            shortCutImageView = (ImageView) itemView.findViewById(R.id.app_shortcut);
        }

        @Override
        public void onClick(@NonNull View v) {
            Log.d(TAG, textView.getText() + " clicked!");

            if(v == downloadImageView) {
                Utility.download(context, appDetail);

            } else if(v == removeImageView) {
                String message = String.format(context.getResources().getString(R.string.remove_confirm), appDetail.title);

                Utility.showAlert(context, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is rebuilt only after the server call succeeds, with
                        // API.myAppDetails as the new source.
                        API.postFavorite(context, appDetail, false, new API.CallbackListener() {
                            @Override
                            public void onSuccess() {
                                // Set deleting state to true when deleting process starts.
                                deleting = true;

                                // Reload the app list without the removed app, in the order
                                // the user has dragged so far.
                                saveOrder();
                                // saveOrder must run first: the rebuild resets data to 0..n-1 and
                                // reads the saved order, so drags not yet saved would otherwise be
                                // lost.
                                updateAppDetails(API.myAppDetails);
                                // The rebuilt list gives every cell a new index and item ID, so
                                // the whole grid is bound again.
                                notifyDataSetChanged();

                                // When deleting process finished, set deleting state to false.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Runs 300 ms after the rebuild, on the adapter's handler.
                                        deleting = false;
                                    }
                                }, 300);
                            }
                        });
                    }
                });

            } else if(v == shortCutImageView) {
                // Expects the icon view to hold a BitmapDrawable; the shortcut icon is taken from
                // the image already loaded.
                Bitmap appIcon = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                Utility.installShortCut(context, appDetail, appIcon);

            } else if(!editing) {
                // Negative IDs mark the built-in entries, which open screens instead of streaming.
                if(appDetail.currentID < 0) {
                    if(appDetail.currentID == -100) {
                        // The store entry needs a signed-in user with an email; otherwise a prompt
                        // offers login.
                        if(UserInfo.me == null || UserInfo.me.email == null) {
                            Utility.showPleaseLogin(context, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The prompt's action casts the context to MainActivity, so
                                    // this path expects the grid to sit in that activity.
                                    MainActivity activity = (MainActivity) context;
                                    activity.login();
                                }
                            });
                        } else {
                            Activity activity = ((Activity) context);
                            Intent intent = new Intent(activity, DemoAppsStoreActivity.class);
                            activity.startActivity(intent);
                        }
                    } else if(appDetail.currentID == -101) {
                        Activity activity = ((Activity) context);
                        Intent intent = new Intent(activity, SettingActivity.class);
                        activity.startActivity(intent);
                    }

                } else if(!isOpeningPreplay()) {
                    // Set before the activity starts, so a second tap during the launch is
                    // ignored.
                    setOpeningPreplay(true);
                    v.startAnimation(pressAnimation);

                    // Open AppStreamingActivity for app preplay.
                    Intent intent = new Intent(context, AppStreamingActivity.class);
                    intent.putExtra("app_detail", appDetail);
                    context.startActivity(intent);
                }

            } else {

                // While editing, tapping the cell body only tells the user the cell is in edit
                // mode.
                final String failed_msg = context.getString(R.string.in_move_delete_shortcut_mode, appDetail.title);
                Toast.makeText(context, failed_msg, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            Log.d(TAG, "onLongClick");
            Utility.vibrate(context);

            // The first long press only enters editing; a later one hides this cell's buttons and
            // begins dragging it.
            if(!editing)
                setEditing(true);
            else {
                // Hide buttons.
                editingMode(false);
                selectedCurrentId = appDetail.currentID;
                startDrag();
            }

            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch to the click and long-click handlers.
            return false;
        }

        public void editingMode(boolean editing) {
            if(editing) {
                downloadImageView.setVisibility(View.VISIBLE);
                removeImageView.setVisibility(View.VISIBLE);
                shortCutImageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the buttons' space, so a cell's size does not change between
                // modes.
                downloadImageView.setVisibility(View.INVISIBLE);
                removeImageView.setVisibility(View.INVISIBLE);
                shortCutImageView.setVisibility(View.INVISIBLE);
            }

        }

    }
}
