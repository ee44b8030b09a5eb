/*
 * Lets the user turn a picked image into either the launcher wallpaper or a round user icon, with
 * requestCode choosing which. onCreateView resolves the uri to a file path and loads it downscaled
 * with Picasso. It then sets up the parts for the chosen mode: a fixed grid of the user's apps
 * with colour swatches, or a dimming mask built after the first layout pass. The crop circle's
 * centre and radius are shared between the mask's touch listener and onClick, and textColor is
 * shared between the swatches and the adapter. Pressing set snapshots the image view, crops it to
 * the circle in icon mode, and hands the bitmap to SaveImageAsync, which writes a PNG and goes
 * back.
 */
package com.nordevel.fiihome.Fragment.Setting;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordevel.fiihome.Activity.SettingActivity;
import com.nordevel.fiihome.DataStructure.UserInfo;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.DisabledRecyclerView;
import com.nordevel.fiihome.Tools.Utility;
import com.nordevel.fiihome.ViewHolder.AppViewHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;

import trikita.log.Log;

/**
 * requestCode picks the mode. DESKTOP_IMAGE previews a wallpaper under the app grid and lets the
 * user choose a text colour. USER_ICON crops a user icon with a circle the user can drag and pinch.
 */
public class PhotoFragment extends SettingFragment implements View.OnClickListener {
    /**
     * Set only by newInstance; onCreateView needs it to locate the image.
     */
    private Uri uri = null;
    /**
     * Crop circle in mask-view pixels. initMaskView and the touch listener write these values, and
     * onClick reads them to cut the icon.
     */
    private float circleX, circleY, radius;
    private ImageView maskImageView;
    private String imagePath;
    /**
     * Expected to be SettingActivity.DESKTOP_IMAGE or USER_ICON. Any other value gets the icon
     * layout but none of the mode-specific setup, and the set button then does nothing.
     */
    private int requestCode;
    private int textColor               = Color.WHITE;
    /**
     * Swatches are added in this order, so white comes first and starts selected, which matches
     * the initial textColor.
     */
    private int[] textColorArray        = new int[]{Color.WHITE, Color.BLACK, Color.RED, Color.BLUE,
                                                Color.YELLOW, Color.GREEN, Color.GRAY, Color.CYAN,
                                                Color.MAGENTA};
    ImageView imageView;
    /**
     * The swatch currently drawn at full alpha; every other swatch stays at 0.5.
     */
    private View selectTextColorView;
    private LinearLayout textColorLayout;
    private DisabledRecyclerView recyclerView;
    private MyAppAdapter myAppAdapter;
    private Button setButton;
    public static final String USER_INFO   = "UserInfo";
    public static final String WALL_PAPER  = "WallPaper";
    /**
     * Static, so other code can see that a wallpaper was saved; onClick raises it again before
     * each wallpaper save.
     */
    public static boolean wallPaperModified = true;

    public static PhotoFragment newInstance(Uri uri, int requestCode) {
        PhotoFragment fragment = new PhotoFragment();
        fragment.uri = uri;
        fragment.requestCode = requestCode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view     = inflater.inflate(requestCode == SettingActivity.DESKTOP_IMAGE ? R.layout.fragment_setting_wallpaper_detail :
                        R.layout.fragment_user_icon, container, false);
        imageView = (ImageView) view.findViewById(R.id.photo_image);
        setButton = (Button) view.findViewById(R.id.photo_set_button);
        // getPath yields a filesystem path, and the "file:" prefix makes it a location Picasso
        // loads as a local file.
        imagePath     = "file:" + getPath(uri);
        Log.d("path", imagePath);
        Picasso.with(getActivity()).load(imagePath).transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // Images under 2048 pixels on both sides pass through unchanged; otherwise the
                // longer side is scaled to 2000 with the ratio kept. For 4000x3000 the scale is
                // 0.5, giving 2000x1500. A 2048x100 image gets a scale of 2000/2048 and becomes
                // 2000x97.
                int height = source.getHeight(), width = source.getWidth();
                if (height < 2048 && width < 2048) return source;
                double scale = height > width ? 2000.0 / height : 2000.0 / width;
                height = (int) (scale * height);
                width = (int) (scale * width);
                Bitmap result = Bitmap.createScaledBitmap(source, width, height, false);
                // Picasso expects a transformation that returns a new bitmap to recycle the
                // source. createScaledBitmap can hand back the same object, and that object must
                // not be recycled.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }
            @Override
            public String key() {
                // Picasso's cache uses this key to tell the transformed result apart from other
                // loads of the same path.
                return "scale-down-to-2048*2048";
            }
        }).into(imageView);
        setButton.setOnClickListener(this);
        if (requestCode == SettingActivity.DESKTOP_IMAGE) {
            recyclerView      = (DisabledRecyclerView) view.findViewById(R.id.recyclerview);
            textColorLayout   = (LinearLayout) view.findViewById(R.id.text_color_layout);
            initRecyclerView();
            initTextColor();
        } else if (requestCode == SettingActivity.USER_ICON) {
            maskImageView = (ImageView) view.findViewById(R.id.round_mask);
            // The mask needs the measured width and height, which exist only after layout. The
            // listener removes itself so the mask is built just once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    initMaskView();
                }
            });
        }
        return view;
    }

    private void initRecyclerView() {
        myAppAdapter = new MyAppAdapter();
        // Four apps per row; vertical scrolling is refused, so the grid stays still over the
        // preview image.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myAppAdapter);
    }

    private void initTextColor() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the previous swatch, brightens the clicked one and reads its colour back
                // from the Integer tag. It then rebinds every grid cell so the labels pick up the
                // new colour.
                selectTextColorView.setAlpha(0.5f);
                selectTextColorView = v;
                v.setAlpha(1);
                textColor = (int) v.getTag();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myAppAdapter.reloadData();
                    }
                });
            }
        };


        // Each swatch is a 20 dp round_view circle with 10 dp margins on every side, tinted
        // through its GradientDrawable; the tag carries the colour for the click listener.
        for (int i = 0; i < textColorArray.length; ++i) {
            int color = textColorArray[i];
            View view = new View(getActivity());
            view.setAlpha(0.5f);
            view.setTag(color);
            view.setOnClickListener(onClickListener);
            view.setBackgroundResource(R.drawable.round_view);
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            drawable.setColor(color);
            int swatchSize = (int) Utility.dpToPixel(getActivity(), 20);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            int margin = (int) Utility.dpToPixel(getActivity(), 10);
            layoutParams.setMargins(margin, margin, margin, margin);
            textColorLayout.addView(view, layoutParams);
            // selectTextColorView is null only on the first pass, so only the first swatch, white,
            // starts selected.
            if (selectTextColorView == null) {
                selectTextColorView = view;
                selectTextColorView.setAlpha(1);
            }
        }


    }

    private void initMaskView() {
        Log.d("initMaskView", maskImageView.getWidth() + " " + maskImageView.getHeight());
        // The circle starts with a 120 dp radius, converted to pixels.
        radius = Utility.dpToPixel(getActivity(), 120);
        // The bitmap matches the mask view's size so its pixels line up with touch coordinates.
        Bitmap bitmap = Bitmap.createBitmap(maskImageView.getWidth(), maskImageView.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(0x66000000);
        // CLEAR mode wipes every pixel it draws over to full transparency; this is how the hole is
        // punched through the translucent black layer.
        final Paint transparentPaint = new Paint();
        transparentPaint.setColor(Color.TRANSPARENT);
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(0, 0, maskImageView.getWidth(),
                maskImageView.getHeight(), paint);

        // The circle starts centred; integer division drops the half pixel on odd sizes.
        circleX = maskImageView.getWidth() / 2;
        circleY = maskImageView.getHeight() / 2;
        canvas.drawCircle(maskImageView.getWidth() / 2, maskImageView.getHeight() / 2,
                radius, transparentPaint);
        maskImageView.setImageBitmap(bitmap);
        maskImageView.setOnTouchListener(new View.OnTouchListener() {
            private float oldDistance = 0;
            private int moveCount = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int pointCount = event.getPointerCount();
                // A new gesture resets the drag counter and the pinch baseline.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveCount = 0;
                    oldDistance = 0;
                }
                if (pointCount == 1) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        moveCount++;
                        // The first move event of each drag is skipped. Later events put the
                        // centre at the finger, clamped so the whole circle stays inside the view.
                        // With width 1000 and radius 300, x = 100 gives 300 and x = 950 gives 700.
                        if (moveCount > 1) {
                            circleX = event.getX() < radius ? radius : event.getX() > maskImageView.getWidth() - radius ?
                                    maskImageView.getWidth() - radius : event.getX();
                            circleY = event.getY() < radius ? radius : event.getY() > maskImageView.getHeight() - radius ?
                                    maskImageView.getHeight() - radius : event.getY();
                        }
                    }
                } else if (pointCount == 2) {
                    // A large negative count blocks dragging for the rest of this gesture, so
                    // lifting one finger after a pinch does not move the circle; the next
                    // ACTION_DOWN resets it. The first two-finger event only records the baseline
                    // distance.
                    moveCount = -999999;
                    float newDistance = getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (oldDistance == 0) {
                        oldDistance = newDistance;
                    } else {
                        // The radius changes by exactly as much as the finger distance did. A
                        // change that would push the circle past any edge, or shrink it below one
                        // pixel, is dropped, but the baseline still moves.
                        float newRadius = radius + (newDistance - oldDistance);
                        if (newRadius >= 1 && circleX > newRadius && circleX < maskImageView.getWidth() - newRadius
                                && circleY > newRadius && circleY < maskImageView.getHeight() - newRadius)
                            radius = newRadius;
                        oldDistance = newDistance;
                    }
                }
                // Every event clears the whole bitmap and redraws it: first the dim layer, then
                // the hole at the current centre and radius.
                canvas.drawRect(0, 0, maskImageView.getWidth(),
                        maskImageView.getHeight(), transparentPaint);
                canvas.drawRect(0, 0, maskImageView.getWidth(),
                        maskImageView.getHeight(), paint);
                canvas.drawCircle(circleX, circleY,
                        radius, transparentPaint);
                maskImageView.invalidate();
                // Returning true claims the gesture, so the view keeps receiving move events.
                return true;
            }
        });
    }

    /**
     * Euclidean distance between two points; (0,0) and (3,4) give 5.
     */
    private float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Reads the MediaStore DATA column for the uri, and managedQuery leaves the cursor for the
     * activity to manage. When no cursor comes back it falls back to the uri's own path. A null
     * uri yields null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else path = uri.getPath();
        }
        return path;
    }

    /**
     * Saves the bitmap between a progress dialog and going back. onPreExecute and onPostExecute
     * run on the UI thread, and doInBackground runs on a worker thread.
     */
    private class SaveImageAsync extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;

        public SaveImageAsync(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            final Resources resources = getActivity().getResources();
            Utility.showProgress(getActivity(),
                    resources.getString(R.string.waiting),
                    resources.getString(R.string.saving_background));
        }
        @Override
        protected Void doInBackground(Void... params) {
            if (requestCode == SettingActivity.DESKTOP_IMAGE) {
                SharedPreferences pref = getActivity().getSharedPreferences(WALL_PAPER, Context.MODE_PRIVATE);
                // commit writes synchronously, which is acceptable on the worker thread; the
                // colour is stored before the image file is written.
                pref.edit().putInt("textColor", textColor).commit();
                saveToInternalStorage("background");
            } else if (requestCode == SettingActivity.USER_ICON) {
                saveToInternalStorage("user_icon");
                // Points at the file written below, in the app's getDir("image") folder, and is
                // kept for the next start.
                UserInfo.me.image = "file:" + new File(getActivity().getDir("image", Context.MODE_PRIVATE), "user_icon");
                UserInfo.saveUserInfo(getActivity());
            }
            return null;
        }

        /**
         * Writes the bitmap as PNG to fileName inside the app's private "image" directory,
         * replacing any earlier file of that name. PNG is lossless, so the quality value 100 has
         * no effect. Errors are only printed, so the task still finishes and goes back.
         */
        private void saveToInternalStorage(String fileName) {
            ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
            File directory = cw.getDir("image", Context.MODE_PRIVATE);
            File mypath=new File(directory,fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void filename) {
            // Closes the dialog and leaves this screen through the activity's back handling.
            Utility.hideProgress();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (requestCode == SettingActivity.DESKTOP_IMAGE) {
            wallPaperModified = true;
            // The drawing cache holds the image as shown at the view's size, so the saved
            // wallpaper is the on-screen rendering rather than the original file.
            imageView.buildDrawingCache();
            Bitmap bitmap = imageView.getDrawingCache();
            new SaveImageAsync(bitmap).execute();
        } else if (requestCode == SettingActivity.USER_ICON) {
            Log.d("save", "center: " + circleX + " " + circleY + " ,radius: " + radius);
            imageView.buildDrawingCache();
            // Cuts the square that bounds the crop circle, applying the mask's coordinates to the
            // image view's cache unchanged. A centre of (500, 400) with radius 150 gives x 350, y
            // 250 and a 300 by 300 square.
            Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache(), (int) (circleX - radius),
                    (int) (circleY - radius), (int) (radius * 2), (int) (radius * 2));
            new SaveImageAsync(bitmap).execute();
        }
    }


    /**
     * Feeds the wallpaper preview grid from API.myAppDetails, one cell per app, and paints each
     * label in the chosen textColor.
     */
    class MyAppAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.app_view, parent, false);
            AppViewHolder appViewHolder = new AppViewHolder(getActivity(), view);
            return appViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            appViewHolder.setTextColor(textColor);
            appViewHolder.displayView(API.myAppDetails[position]);
        }

        @Override
        public int getItemCount() {
            return API.myAppDetails.length;
        }

        /**
         * Rebinds every cell, which is how a new text colour reaches the items already on screen.
         */
        public void reloadData() {
            notifyDataSetChanged();
        }
    }
}
