/*
 * Builds a full-screen player layer in code: a video area with a control bar, plus loading and
 * finish screens stacked over it. Most images come from URLs under ArowserUrl through AQuery. Taps
 * are bound by method name, some to this class and some straight to a PreplayLayoutListener that
 * carries out the actions; this class runs the menu and confirmation overlays. One alertType field
 * records which overlay is open, and the toggle methods, confirm, cancel and back all read and
 * reset it. The show methods switch between loading, main and finish states by visibility, and two
 * stored angles set the rotation of panels and control icons.
 */
package com.nordevel.preplay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.nordevel.preplay.structure.AppDetail;
import com.nordevel.preplay.tool.NordevelWeb;
import com.nordevel.preplay.view.VideoView;

public class PreplayLayout extends RelativeLayout {
    private static final String tag = "PreplayLayout";
    // A setting: starts and tests point it at the stand-in server.
    public static String ArowserUrl = "https://assets.example";
    private static final int COLOR_TEXT = 0xFF676767;
    public LinearLayout mainLayout;
    /**
     * Angle last passed to changeOrientation; it is subtracted from arowserAngle to get the
     * rotation applied to the overlay panels and control icons.
     */
    private float localAngle = 0.0f;
    /**
     * Angle last passed to setOrientation. Example: arowserAngle 90 and localAngle 0 rotate the
     * panels by 90 degrees; if both are 90 the panels end up unrotated.
     */
    private float arowserAngle = 0.0f;
    private LinearLayout controlLayout;
    private ImageView moreImageView;
    private ImageView downloadImageView;
    private ImageView backImageView;
    private ImageView addImageView;
    public VideoView videoView;
    /**
     * Which overlay is open; none means neither the menu nor the alert is showing. The toggle
     * methods, confirm, cancel and back all rely on it matching the visibility of moreView and
     * alertView.
     */
    private AlertType alertType = AlertType.none;
    public View moreView;
    public LinearLayout moreLayout;
    public View alertView;
    private LinearLayout alertLayout;
    private TextView alertTextView;
    private LinearLayout addLayout;
    private ImageView audioImageView;
    private Context context;
    private PreplayLayoutListener listener;
    /**
     * Read only while the menu is built in the constructor, to decide which quality option gets
     * the check mark: 0.5 and 0.75 pick low and normal, and any other value picks high. Changing
     * it later does not move the mark.
     */
    public float resolutionScale;

    public LinearLayout finishLayout;
    /**
     * Selects the finish screen: 0 builds the white page with actions and other apps, and 1 builds
     * the dark page with a play button. Any other value leaves finishLayout empty and the message
     * and icon views null.
     */
    private int finishType;

    private RelativeLayout darkFinishLayout;
    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView messageTextView;
    private LinearLayout otherAppLayout;
    private TextView selectedTextView;
    private ImageView backgroundImageView;

    public LinearLayout loadingLayout;
    private ImageView loadingScreenshotImageView;
    private TextView loadingTitleTextView;
    private ImageView loadingIconImageView;
    private TextView loadingStateTextView;


    /**
     * Any public method relies on the views created here. more(), showAlertView, resolution and
     * the orientation methods dereference fields that only this constructor fills.
     */
    public PreplayLayout(Context initContext, PreplayLayoutListener initListener, int initFinishType, GraphicView.EncodeType initEncodeType) {
        super(initContext);
        context = initContext;
        listener = initListener;
        finishType = initFinishType;
        mainLayout = new LinearLayout(initContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Both children of mainLayout use MATCH_PARENT, so LinearLayout hands out a negative
        // surplus by weight and the larger weight shrinks more. Of 860 units, the graphic area
        // keeps 800 and the control bar keeps 60.
        relativeLayoutParams.weight = 60;
        RelativeLayout graphicLayout = new RelativeLayout(initContext);

        mainLayout.addView(graphicLayout, relativeLayoutParams);

        videoView = new VideoView(initContext);
        // moreView and then alertView are stacked over the video and start hidden. getMoreView and
        // getAlertView also fill moreLayout, audioImageView, alertLayout and alertTextView as side
        // effects.
        moreView = getMoreView();
        moreView.setVisibility(GONE);
        alertView = getAlertView();
        alertView.setVisibility(GONE);
        graphicLayout.addView(videoView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        graphicLayout.addView(moreView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        graphicLayout.addView(alertView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        controlLayout = new LinearLayout(initContext);
        controlLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        controlLayout.setBackgroundColor(Color.WHITE);
        linearLayoutParams.weight = 800;
        mainLayout.addView(controlLayout, linearLayoutParams);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Each control icon gets weight 1 with MATCH_PARENT, so the five icons share the bar
        // equally.
        linearLayoutParams.weight = 1;

        // Each icon is bound with AQuery's clicked(handler, name), which calls the public method
        // of that name on the handler by reflection. Renaming back, more, download or finish
        // breaks the tap without any compile error.
        backImageView = new ImageView(initContext);
        loadImage(backImageView, ArowserUrl + "/resources/image/control/bt_back.png");
        (new AQuery(backImageView)).clicked(this, "back");
        controlLayout.addView(backImageView, linearLayoutParams);

        moreImageView = new ImageView(initContext);
        loadImage(moreImageView, ArowserUrl + "/resources/image/control/bt_more.png");
        (new AQuery(moreImageView)).clicked(this, "more");
        controlLayout.addView(moreImageView, linearLayoutParams);

        downloadImageView = new ImageView(initContext);
        loadImage(downloadImageView, ArowserUrl + "/resources/image/control/bt_download.png");
        (new AQuery(downloadImageView)).clicked(this, "download");
        controlLayout.addView(downloadImageView, linearLayoutParams);

        // The add tap skips this class and goes straight to listener.add, which receives the
        // tapped view; setAddButton keeps that view's selected state in line with its icon.
        addImageView = new ImageView(initContext);
        addImageView.setPadding(dpToPixel(9), dpToPixel(9), dpToPixel(9), dpToPixel(9));
        loadImage(addImageView, ArowserUrl + "/resources/image/more_fav.png");
        (new AQuery(addImageView)).clicked(listener, "add");
        controlLayout.addView(addImageView, linearLayoutParams);

        ImageView finishImageView = new ImageView(initContext);
        loadImage(finishImageView, ArowserUrl + "/resources/image/control/bt_close.png");
        (new AQuery(finishImageView)).clicked(this, "finish");
        controlLayout.addView(finishImageView, linearLayoutParams);

        // Builds loadingLayout now so it can be added to this layout at the end of the
        // constructor.
        initLoadingLayout();

        finishLayout = new LinearLayout(initContext);
        // iconImageView and messageTextView are created in both variants so that showFinishView
        // can fill them either way; titleTextView and otherAppLayout exist only for type 0.
        if (finishType == 0) {
            finishLayout.setBackgroundColor(Color.WHITE);
            finishLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout headLinearLayout = new LinearLayout(initContext);
            headLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            headLayoutParams.setMargins(0, dpToPixel(10), 0, dpToPixel(10));
            finishLayout.addView(headLinearLayout, headLayoutParams);

            ImageView imageView = new ImageView(initContext);
            loadImage(imageView, ArowserUrl + "/resources/image/logo.png");
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageLayoutParams.setMargins(dpToPixel(20), dpToPixel(10), dpToPixel(10), dpToPixel(10));
            headLinearLayout.addView(imageView, imageLayoutParams);


            messageTextView = new TextView(initContext);
            messageTextView.setTextSize(16);
            messageTextView.setTextColor(COLOR_TEXT);
            LinearLayout.LayoutParams messageTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            messageTextParams.setMargins(dpToPixel(20), 0, dpToPixel(10), 0);

            headLinearLayout.addView(messageTextView, messageTextParams);

            LinearLayout descLinearLayout = new LinearLayout(initContext);
            finishLayout.addView(descLinearLayout);

            iconImageView = new ImageView(initContext);


            LinearLayout.LayoutParams descLayoutParams = new LinearLayout.LayoutParams(dpToPixel(100), dpToPixel(100));
            descLayoutParams.setMargins(dpToPixel(10), 0, dpToPixel(10), 0);
            descLinearLayout.addView(iconImageView, descLayoutParams);


            LinearLayout descTextLinearLayout = new LinearLayout(initContext);
            descTextLinearLayout.setOrientation(LinearLayout.VERTICAL);
            descLinearLayout.addView(descTextLinearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            titleTextView = new TextView(initContext);
            titleTextView.setTextSize(16);
            titleTextView.setTextColor(COLOR_TEXT);
            descLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            descLayoutParams.weight = 1;
            descTextLinearLayout.addView(titleTextView, descLayoutParams);
            // Download, replay, detail and share on this finish page call the listener directly,
            // without the confirmation alert that the control bar goes through.
            Button downloadButton = new Button(initContext);
            downloadButton.setBackgroundColor(0xFF00C8C1);
            downloadButton.setText(NordevelMessage.getMessage(NordevelMessage.Message.download));
            descLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            descLayoutParams.setMargins(0, 0, dpToPixel(20), 0);
            (new AQuery(downloadButton)).clicked(listener, "download");
            descTextLinearLayout.addView(downloadButton, descLayoutParams);


            LinearLayout middleLayout = new LinearLayout(initContext);
            LinearLayout.LayoutParams middleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            middleLayoutParams.setMargins(dpToPixel(50), dpToPixel(30), dpToPixel(50), dpToPixel(30));
            finishLayout.addView(middleLayout, middleLayoutParams);


            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.weight = 1;
            LinearLayout.LayoutParams linearImageParams = new LinearLayout.LayoutParams(dpToPixel(30), dpToPixel(30));
            linearImageParams.setMargins(dpToPixel(5), dpToPixel(5), dpToPixel(5), dpToPixel(5));
            LinearLayout.LayoutParams linearTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            LinearLayout buttonLinearLayout = new LinearLayout(initContext);
            // listener.replay receives this view with tag 0. The other-app icons added in
            // showFinishView carry their currentID instead, so the view passed to replay differs
            // by tag.
            buttonLinearLayout.setTag(0);
            buttonLinearLayout.setOrientation(LinearLayout.VERTICAL);
            buttonLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            (new AQuery(buttonLinearLayout)).clicked(initListener, "replay");

            middleLayout.addView(buttonLinearLayout, linearParams);

            ImageView buttonImageView = new ImageView(initContext);
            loadImage(buttonImageView, ArowserUrl + "/resources/image/icon_replay.png");
            buttonLinearLayout.addView(buttonImageView, linearImageParams);

            TextView buttonTextView = new TextView(initContext);
            buttonTextView.setTextColor(COLOR_TEXT);
            buttonTextView.setText(NordevelMessage.getMessage(NordevelMessage.Message.replay));
            buttonLinearLayout.addView(buttonTextView, linearTextParams);

            buttonLinearLayout = new LinearLayout(initContext);
            buttonLinearLayout.setOrientation(LinearLayout.VERTICAL);
            buttonLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            (new AQuery(buttonLinearLayout)).clicked(initListener, "detail");

            middleLayout.addView(buttonLinearLayout, linearParams);

            buttonImageView = new ImageView(initContext);
            loadImage(buttonImageView, ArowserUrl + "/resources/image/icon_detail.png");
            buttonLinearLayout.addView(buttonImageView, linearImageParams);

            buttonTextView = new TextView(initContext);
            buttonTextView.setTextColor(COLOR_TEXT);
            buttonTextView.setText(NordevelMessage.getMessage(NordevelMessage.Message.detail));
            buttonLinearLayout.addView(buttonTextView, linearTextParams);

            buttonLinearLayout = new LinearLayout(initContext);
            buttonLinearLayout.setOrientation(LinearLayout.VERTICAL);
            buttonLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            (new AQuery(buttonLinearLayout)).clicked(initListener, "share");
            middleLayout.addView(buttonLinearLayout, linearParams);

            buttonImageView = new ImageView(initContext);
            loadImage(buttonImageView, ArowserUrl + "/resources/image/icon_share.png");
            buttonLinearLayout.addView(buttonImageView, linearImageParams);

            buttonTextView = new TextView(initContext);
            buttonTextView.setTextColor(COLOR_TEXT);
            buttonTextView.setText(NordevelMessage.getMessage(NordevelMessage.Message.share));
            buttonLinearLayout.addView(buttonTextView, linearTextParams);

            TextView similarTextView = new TextView(initContext);
            similarTextView.setTextColor(COLOR_TEXT);
            similarTextView.setText(NordevelMessage.getMessage(NordevelMessage.Message.otherApps));
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleLayoutParams.setMargins(dpToPixel(20), 0, 0, 0);
            finishLayout.addView(similarTextView, titleLayoutParams);

            // Left empty here; showFinishView refills it with other-app icons each time it runs.
            otherAppLayout = new LinearLayout(initContext);
            LinearLayout.LayoutParams appLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            appLayoutParams.setMargins(dpToPixel(20), 0, dpToPixel(20), 0);
            finishLayout.addView(otherAppLayout, appLayoutParams);
        } else if (finishType == 1) {
            darkFinishLayout = new RelativeLayout(initContext);
            darkFinishLayout.setBackgroundColor(Color.BLACK);
            finishLayout.addView(darkFinishLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // Layer order matters in this RelativeLayout: the background image first, then a
            // tinted full-size View above it, then the play button and the icon and message column
            // on top.
            backgroundImageView = new ImageView(context);
            darkFinishLayout.addView(backgroundImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            View backgroundView = new View(context);
            backgroundView.setBackgroundColor(0xAA000000);
            darkFinishLayout.addView(backgroundView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            ImageView playImageView = new ImageView(context);
            // Same tag 0 as the replay button on the light finish page, so listener.replay sees
            // the same tag from either variant.
            playImageView.setTag(0);
            (new AQuery(playImageView)).clicked(listener, "replay");
            RelativeLayout.LayoutParams playImageLayoutParams = new RelativeLayout.LayoutParams(dpToPixel(40), dpToPixel(40));
            loadImage(playImageView, ArowserUrl + "/resources/image/play.png");
            playImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            darkFinishLayout.addView(playImageView, playImageLayoutParams);


            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentLayoutParams.setMargins(dpToPixel(20), dpToPixel(20), dpToPixel(20), dpToPixel(20));
            darkFinishLayout.addView(contentLayout, contentLayoutParams);

            iconImageView = new ImageView(context);
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(dpToPixel(60), dpToPixel(60));
            contentLayout.addView(iconImageView, iconLayoutParams);

            messageTextView = new TextView(context);
            messageTextView.setTextSize(22);
            messageTextView.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            messageLayoutParams.setMargins(0, dpToPixel(20), 0, 0);
            contentLayout.addView(messageTextView, messageLayoutParams);


        }
        // Children added later draw on top, so finishLayout covers loadingLayout, which covers
        // mainLayout. Neither overlay is hidden here, so one of the show methods must run before
        // the player area can be seen.
        addView(mainLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(loadingLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(finishLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the black loading screen. It has a header with icon, title and status text, then a
     * screenshot that takes the leftover height, a download button, a platform image and a WebView
     * with a fixed HTML snippet.
     */
    private void initLoadingLayout() {
        loadingLayout = new LinearLayout(context);
        loadingLayout.setBackgroundColor(Color.BLACK);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout layout = new RelativeLayout(context);

        loadingIconImageView = new ImageView(context);
        // RelativeLayout rules refer to siblings by id, so the icon needs a generated id before
        // the title and status text can anchor to it with RIGHT_OF and ALIGN_BOTTOM.
        loadingIconImageView.setId(View.generateViewId());
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(dpToPixel(80), dpToPixel(80));
        iconLayoutParams.setMargins(dpToPixel(10), dpToPixel(10), dpToPixel(10), dpToPixel(10));
        layout.addView(loadingIconImageView, iconLayoutParams);

        loadingTitleTextView = new TextView(context);
        loadingTitleTextView.setTextColor(Color.WHITE);
        loadingTitleTextView.setTextSize(16);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(0, dpToPixel(10), 0, 0);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, loadingIconImageView.getId());
        layout.addView(loadingTitleTextView, textLayoutParams);

        loadingStateTextView = new TextView(context);
        loadingStateTextView.setTextColor(Color.WHITE);
        loadingStateTextView.setText(NordevelMessage.getMessage(NordevelMessage.Message.game) + NordevelMessage.getMessage(NordevelMessage.Message.preparing) + "...");
        loadingStateTextView.setTextSize(16);
        RelativeLayout.LayoutParams stateLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        stateLayoutParams.setMargins(0, 0, dpToPixel(10), 0);
        stateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        stateLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, loadingIconImageView.getId());
        layout.addView(loadingStateTextView, stateLayoutParams);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        loadingLayout.addView(layout, layoutParams);

        loadingScreenshotImageView = new ImageView(context);
        loadingScreenshotImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadingScreenshotImageView.setAdjustViewBounds(true);
        LinearLayout.LayoutParams shotLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the screenshot take whatever height the other rows leave, and FIT_CENTER
        // with adjustViewBounds keeps its aspect ratio.
        shotLayoutParams.weight = 1;
        loadingLayout.addView(loadingScreenshotImageView, shotLayoutParams);


        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(dpToPixel(50), dpToPixel(50));
        // This button is bound straight to listener.download, so downloading from the loading
        // screen skips the confirmation alert.
        ImageView bt_download = new ImageView(context);
        loadImage(bt_download, ArowserUrl + "/resources/image/control/bt_download_w.png");
        (new AQuery(bt_download)).clicked(listener, "download");

        loadingLayout.addView(bt_download, parms);

        LinearLayout.LayoutParams platformParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPixel(50));
        platformParams.setMargins(dpToPixel(100), dpToPixel(10), dpToPixel(100), dpToPixel(10));
        ImageView platformImageView = new ImageView(context);
        loadImage(platformImageView, ArowserUrl + "/resources/image/poweredby.png");


        loadingLayout.addView(platformImageView, platformParams);

        WebView webview = new WebView(context);
        String html = NordevelWeb.baselineAnimation;
        // loadData takes the HTML as a string with its MIME type and encoding; no URL is fetched
        // for it.
        webview.loadData(html, "text/html", "UTF-8");
        loadingLayout.addView(webview);
    }

    /**
     * Scales by densityDpi / 160 and truncates toward zero. At 320 dpi, 10 dp gives 20 px; at 240
     * dpi, 9 dp gives 13.5, stored as 13.
     */
    private int dpToPixel(int dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        int px = (int) (dp * (metrics.densityDpi / 160f));
        return px;
    }

    /**
     * Delegates to AQuery, which loads the URL asynchronously into the view. The parameter is
     * typed View, but every caller in this class passes an ImageView.
     */
    private void loadImage(View imageView, String url) {
        Log.d(tag, "loadImage: " + url);
        AQuery aQuery = new AQuery(imageView);
        aQuery.id(imageView).image(url);
    }

    /**
     * Unlike loadImage, this sets the bitmap as the view's background through the callback, so it
     * works on any View. The two true flags enable memory and file caching, and the current width
     * is passed as the target width, so a call made before layout passes 0.
     */
    private void loadBackground(final View backgroundView, String url) {
        Log.d(tag, "loadBackground: " + url);
        AQuery aQuery = new AQuery(backgroundView);
        aQuery.image(url, true, true, backgroundView.getWidth(), 0, new BitmapAjaxCallback() {

            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // The ImageView argument is ignored. The bitmap is wrapped with this layout's
                // resources so that density scaling follows the current display.
                BitmapDrawable background = new BitmapDrawable(PreplayLayout.this.getResources(), bm);
                backgroundView.setBackground(background);
            }
        });

    }

    /**
     * Expects a non-null appDetail with a non-null shots string. Only the first comma-separated
     * entry is shown, so for a.png,b.png only a.png is loaded.
     */
    public void showLoadingView(AppDetail appDetail) {
        Log.d(tag, "showLoadingView");
        // finishLayout is hidden because it is stacked above loadingLayout and would otherwise
        // cover it.
        loadingLayout.setVisibility(VISIBLE);
        finishLayout.setVisibility(GONE);

        (new AQuery(loadingIconImageView)).id(loadingIconImageView).image(appDetail.appIcon);
        loadingTitleTextView.setText(appDetail.title);
        String[] shots = appDetail.shots.split(",");
        String shot = shots[0];

        (new AQuery(loadingScreenshotImageView)).id(loadingScreenshotImageView).image(shot);

    }

    /**
     * Hiding both overlays reveals mainLayout; the menu or alert state in alertType is left as it
     * was.
     */
    public void showMainView() {
        loadingLayout.setVisibility(GONE);
        finishLayout.setVisibility(GONE);

    }

    /**
     * Requires finishType 0 or 1, since messageTextView is created only in those branches. A null
     * appDetail still sets the message but leaves the icon, title and other-app row from any
     * earlier call in place.
     */
    public void showFinishView(AppDetail appDetail, String message) {
        Log.d(tag, "showFinishView");
        loadingLayout.setVisibility(GONE);
        finishLayout.setVisibility(VISIBLE);

        messageTextView.setText(message);

        if (appDetail != null) {
            loadImage(iconImageView, appDetail.appIcon);
            if (finishType == 0) {
                titleTextView.setText(appDetail.title);
                // Cleared first so that repeated calls replace the row instead of appending to it.
                otherAppLayout.removeAllViews();
                // show at most four similar apps
                int count = 4;
                if (appDetail.similarapps != null) {
                    for (final AppDetail otherAppDetail : appDetail.similarapps) {
                        // Example: with six similar apps, count goes from 4 to 0 over the first
                        // four, and the fifth iteration breaks before adding anything.
                        if (count <= 0) break;
                        ImageView imageView = new ImageView(context);
                        // The tag is the other app's currentID, which listener.replay can read
                        // from the view it receives; the finish page's own replay button carries
                        // 0.
                        imageView.setTag(otherAppDetail.currentID);
                        (new AQuery(imageView)).clicked(listener, "replay");
                        loadImage(imageView, otherAppDetail.appIcon);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPixel(60), dpToPixel(60));
                        layoutParams.setMargins(dpToPixel(5), dpToPixel(5), dpToPixel(5), dpToPixel(5));
                        otherAppLayout.addView(imageView, layoutParams);
                        count--;
                    }
                }


            } else if (finishType == 1) {
            }
        }
    }

    /**
     * Toggles the menu: if it is open, it closes. Otherwise any alert is hidden first, so the menu
     * and the alert are never shown together.
     */
    public void more() {
        Log.d(tag, "click more...");
        if (alertType == AlertType.more) {
            moreView.setVisibility(GONE);
            alertType = AlertType.none;
        } else {
            alertView.setVisibility(GONE);
            moreView.setVisibility(VISIBLE);
            alertType = AlertType.more;
        }
    }

    /**
     * Same toggle pattern as finish and detail: a second tap on the same button closes the alert.
     * A tap on a different one reuses the open alert and swaps its text and alertType, so confirm
     * acts on the latest choice.
     */
    public void download() {
        if (alertType == AlertType.download) {
            alertView.setVisibility(GONE);
            alertType = AlertType.none;
        } else {
            moreView.setVisibility(GONE);
            showAlertView(NordevelMessage.getMessage(NordevelMessage.Message.download_page));
            alertType = AlertType.download;
        }
    }

    /**
     * This only asks; listener.finish runs from confirm once the alert is accepted.
     */
    public void finish() {
        if (alertType == AlertType.finish) {
            alertView.setVisibility(GONE);
            alertType = AlertType.none;
        } else {
            moreView.setVisibility(GONE);
            showAlertView(NordevelMessage.getMessage(NordevelMessage.Message.finish_preplay));
            alertType = AlertType.finish;
        }
    }

    /**
     * Also reached from the menu's detail row, which is why it hides moreView before showing the
     * alert.
     */
    public void detail() {
        if (alertType == AlertType.detail) {
            alertView.setVisibility(GONE);
            alertType = AlertType.none;
        } else {
            moreView.setVisibility(GONE);
            showAlertView(NordevelMessage.getMessage(NordevelMessage.Message.detail_page));
            alertType = AlertType.detail;
        }
    }

    /**
     * Closes any overlay and calls listener.share at once, with no confirmation.
     */
    public void share() {
        cancel();
        listener.share();
    }

    /**
     * Resets to the no-overlay state. It is bound to the dimmed menu container and to the alert's
     * cancel button, and it runs after confirm and share.
     */
    public void cancel() {
        moreView.setVisibility(GONE);
        alertView.setVisibility(GONE);
        alertType = AlertType.none;
    }

    /**
     * Dispatches on the alert that was open and then closes it; with none or more open it only
     * closes. cancel runs after the listener call, so alertType is still set while the listener
     * runs.
     */
    public void confirm() {
        if (alertType == AlertType.detail) {
            listener.detail();
        } else if (alertType == AlertType.finish) {
            listener.finish();
        } else if (alertType == AlertType.download) {
            listener.download();
        }
        cancel();
    }

    /**
     * The icon is chosen before the selected state flips, so selected true means audio is off.
     * First tap: selected is false, so it loads the off icon, calls audio(false) and sets selected
     * to true. The next tap loads the on icon, calls audio(true) and clears it.
     */
    public void audio() {
        loadImage(audioImageView, audioImageView.isSelected() ? ArowserUrl + "/resources/image/more_audio.png" : ArowserUrl + "/resources/image/more_audio_off.png");
        listener.audio(audioImageView.isSelected());
        audioImageView.setSelected(!audioImageView.isSelected());
    }

    /**
     * Builds the menu: a dimmed full-size container that cancels on tap, centering a 300 dp
     * rounded white panel with rows for audio, quality, detail and share. The quality row only
     * expands a hidden strip of three options, each of which calls resolution.
     */
    private View getMoreView() {
        //外層 位置
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setBackgroundColor(0xAA000000);
        mainLayout.setGravity(Gravity.CENTER);

        //內容
        moreLayout = new LinearLayout(context);
        moreLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams moreLayoutParams = new LinearLayout.LayoutParams(dpToPixel(300), LayoutParams.WRAP_CONTENT);
        mainLayout.addView(moreLayout, moreLayoutParams);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.weight = 1;
        linearParams.setMargins(dpToPixel(10), dpToPixel(10), dpToPixel(10), dpToPixel(10));

        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor(Color.WHITE);
        shapeDrawable.setCornerRadius(dpToPixel(10));
        moreLayout.setBackground(shapeDrawable);

        LinearLayout tempLinearLayout = null;
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageLayoutParams.setMargins(dpToPixel(10), dpToPixel(10), dpToPixel(10), dpToPixel(10));

        tempLinearLayout = new LinearLayout(context);
        tempLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        (new AQuery(tempLinearLayout)).clicked(this, "audio");
        audioImageView = new ImageView(context);
        loadImage(audioImageView, ArowserUrl + "/resources/image/more_audio.png");
        TextView textView = getNordevelTextView();
        textView.setText(NordevelMessage.getMessage(NordevelMessage.Message.audio));
        tempLinearLayout.addView(audioImageView, imageLayoutParams);
        tempLinearLayout.addView(textView);
        moreLayout.addView(tempLinearLayout);

        LinearLayout qualityLinearLayout = new LinearLayout(context);
        qualityLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView chooseImageView = new ImageView(context);
        loadImage(chooseImageView, ArowserUrl + "/resources/image/more_setting.png");
        textView = getNordevelTextView();
        textView.setText(NordevelMessage.getMessage(NordevelMessage.Message.quality));
        qualityLinearLayout.addView(chooseImageView, imageLayoutParams);
        qualityLinearLayout.addView(textView);
        moreLayout.addView(qualityLinearLayout);

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.weight = 1;
        final LinearLayout qualityLayout = new LinearLayout(context);
        qualityLayout.setVisibility(GONE);
        moreLayout.addView(qualityLayout);

        TextView lowTextView = getNordevelTextView();
        lowTextView.setGravity(Gravity.CENTER);
        // The tags carry the scale that listener.resolution receives through the view. 0.5 and
        // 0.75 box as Double while 1 on the high option boxes as Integer, so the tag's runtime
        // type differs between options.
        lowTextView.setTag(0.5);
        lowTextView.setText(NordevelMessage.getMessage(NordevelMessage.Message.low));
        (new AQuery(lowTextView)).clicked(this, "resolution");
        qualityLayout.addView(lowTextView, textViewLayoutParams);

        TextView middleTextView = getNordevelTextView();
        middleTextView.setGravity(Gravity.CENTER);
        middleTextView.setTag(0.75);
        middleTextView.setText(NordevelMessage.getMessage(NordevelMessage.Message.normal));
        (new AQuery(middleTextView)).clicked(this, "resolution");

        qualityLayout.addView(middleTextView, textViewLayoutParams);

        TextView highTextView = getNordevelTextView();
        highTextView.setGravity(Gravity.CENTER);
        highTextView.setTag(1);
        highTextView.setText(NordevelMessage.getMessage(NordevelMessage.Message.high));
        (new AQuery(highTextView)).clicked(this, "resolution");
        qualityLayout.addView(highTextView, textViewLayoutParams);
        if (resolutionScale == 0.5) {
            selectedTextView = lowTextView;
        } else if (resolutionScale == 0.75) {
            selectedTextView = middleTextView;
        } else {
            selectedTextView = highTextView;
        }
        // The check mark is written into the label as a prefix, which resolution later strips by
        // text replacement, so labels must not themselves contain that prefix.
        selectedTextView.setText("✓ " + selectedTextView.getText());

        // This uses a plain listener instead of AQuery because qualityLayout is a local variable,
        // not a method of this class; each tap flips the strip between VISIBLE and GONE.
        qualityLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                qualityLayout.setVisibility(qualityLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });


        tempLinearLayout = new LinearLayout(context);
        tempLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        (new AQuery(tempLinearLayout)).clicked(this, "detail");
        ImageView imageView = new ImageView(context);
        loadImage(imageView, ArowserUrl + "/resources/image/more_detail.png");
        textView = getNordevelTextView();
        textView.setText(NordevelMessage.getMessage(NordevelMessage.Message.detail));
        tempLinearLayout.addView(imageView, imageLayoutParams);
        tempLinearLayout.addView(textView);


        moreLayout.addView(tempLinearLayout);


        tempLinearLayout = new LinearLayout(context);
        tempLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        (new AQuery(tempLinearLayout)).clicked(this, "share");
        imageView = new ImageView(context);
        loadImage(imageView, ArowserUrl + "/resources/image/more_share.png");
        textView = getNordevelTextView();
        textView.setText(NordevelMessage.getMessage(NordevelMessage.Message.share));
        tempLinearLayout.addView(imageView, imageLayoutParams);
        tempLinearLayout.addView(textView);
        moreLayout.addView(tempLinearLayout);

        // Taps on the dimmed area around the panel reach this container and close the menu through
        // cancel.
        new AQuery(mainLayout).clicked(this, "cancel");
        return mainLayout;
    }

    /**
     * Shared style for menu labels; each call returns a new view, since a view can have only one
     * parent.
     */
    private TextView getNordevelTextView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(18);
        return textView;
    }

    private View getLineView() {
        View view = new View(context);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    /**
     * Only sets the text and visibility; callers set alertType themselves and hide moreView first.
     */
    private void showAlertView(String message) {
        Log.d("showAlertView", message);
        alertTextView.setText(message);
        alertView.setVisibility(VISIBLE);
    }

    /**
     * Builds the confirmation dialog: a dimmed container centering a white panel with a logo and
     * heading, a 1 dp divider, the message that showAlertView fills, and right-aligned cancel and
     * OK buttons. The container itself has no tap binding, unlike the menu.
     */
    private LinearLayout getAlertView() {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setBackgroundColor(0xAA000000);
        mainLayout.setGravity(Gravity.CENTER);


        alertLayout = new LinearLayout(context);
        alertLayout.setBackgroundColor(Color.WHITE);
        alertLayout.setOrientation(LinearLayout.VERTICAL);
        alertLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        alertLayout.setPadding(dpToPixel(10), dpToPixel(10), dpToPixel(10), dpToPixel(10));


        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView imageView = new ImageView(context);
        loadImage(imageView, ArowserUrl + "/resources/image/logo.png");
        TextView textView = new TextView(context);
        textView.setPadding(dpToPixel(10), 0, 0, 0);
        textView.setTextColor(0xFF656565);
        textView.setText(NordevelMessage.getMessage(NordevelMessage.Message.leave_play));
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(dpToPixel(30), dpToPixel(30));
        titleLayout.addView(imageView, imageLayoutParams);
        titleLayout.addView(textView);
        alertLayout.addView(titleLayout);

        View view = new View(context);
        view.setBackgroundColor(0xFF999999);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPixel(300), dpToPixel(1));
        layoutParams.setMargins(0, dpToPixel(5), 0, dpToPixel(5));
        alertLayout.addView(view, layoutParams);

        alertTextView = new TextView(context);
        alertTextView.setTextColor(0xFF656565);
        LinearLayout.LayoutParams dataLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dataLayoutParams.setMargins(0, dpToPixel(10), 0, dpToPixel(40));

        alertLayout.addView(alertTextView, dataLayoutParams);
        LinearLayout buttonLinearLayout = new LinearLayout(context);
        buttonLinearLayout.setGravity(Gravity.RIGHT);
        TextView buttonTextView = new TextView(context);
        buttonTextView.setText(NordevelMessage.getMessage(NordevelMessage.Message.cancel));
        buttonTextView.setBackgroundColor(0xFFDDDDDD);
        buttonTextView.setTextColor(0xFF656565);
        buttonTextView.setPadding(dpToPixel(20), 0, dpToPixel(20), 0);
        (new AQuery(buttonTextView)).clicked(this, "cancel");
        TextView confirmTextView = new TextView(context);
        confirmTextView.setText(NordevelMessage.getMessage(NordevelMessage.Message.ok));
        confirmTextView.setBackgroundColor(0xFFF39B00);
        confirmTextView.setTextColor(Color.WHITE);
        confirmTextView.setPadding(dpToPixel(20), 0, dpToPixel(20), 0);


        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPixel(20));
        buttonLayoutParams.setMargins(dpToPixel(10), 0, 0, 0);
        buttonLinearLayout.addView(buttonTextView, buttonLayoutParams);
        (new AQuery(confirmTextView)).clicked(this, "confirm");
        buttonLinearLayout.addView(confirmTextView, buttonLayoutParams);

        alertLayout.addView(buttonLinearLayout);

        mainLayout.addView(alertLayout);

        return mainLayout;
    }

    /**
     * Moves the check mark from the old selection to the tapped option, then passes that view on
     * so the listener can read its tag. The view must be one of the three quality TextViews, since
     * it is cast to TextView.
     */
    public void resolution(View view) {
        selectedTextView.setText(selectedTextView.getText().toString().replace("✓ ", ""));
        selectedTextView = (TextView) view;
        selectedTextView.setText("✓ " + selectedTextView.getText());
        listener.resolution(view);
    }

    /**
     * The angle is stored at once and the view changes are posted through runOnUiThread, so the
     * context must be an Activity. The runnable reads the field when it runs, so if two calls are
     * pending, the later angle wins.
     */
    public void setOrientation(float angle) {
        arowserAngle = angle;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moreLayout.setRotation(arowserAngle - localAngle);
                alertLayout.setRotation(arowserAngle - localAngle);
                downloadImageView.setRotation(arowserAngle - localAngle);
                moreImageView.setRotation(arowserAngle - localAngle);
                backImageView.setRotation(arowserAngle - localAngle);
                addImageView.setRotation(arowserAngle - localAngle);
            }
        });
    }

    /**
     * Applies its changes directly without posting, so it must run on the UI thread. It re-rotates
     * only the menu and alert panels; the four control icons keep the rotation from the last
     * setOrientation until that runs again.
     */
    public void changeOrientation(float angle) {

        localAngle = angle;

        moreLayout.setRotation(arowserAngle - localAngle);
        alertLayout.setRotation(arowserAngle - localAngle);
        videoView.setOrientation(angle);
        // Only exactly 0 counts as upright: the video sits above a horizontal control bar at full
        // scale. Any other angle puts the bar beside the video, stacks its icons vertically and
        // halves the panels.
        if (angle == 0.0f) {
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            controlLayout.setOrientation(LinearLayout.HORIZONTAL);
            moreLayout.setScaleX(1.0f);
            moreLayout.setScaleY(1.0f);
            alertLayout.setScaleX(1.0f);
            alertLayout.setScaleY(1.0f);
        } else {
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            controlLayout.setOrientation(LinearLayout.VERTICAL);
            moreLayout.setScaleX(0.5f);
            moreLayout.setScaleY(0.5f);
            alertLayout.setScaleX(0.5f);
            alertLayout.setScaleY(0.5f);
        }
    }

    /**
     * GONE removes the bar from layout, so the graphic area then fills the whole of mainLayout.
     */
    public void setControlBar(boolean enable) {
        controlLayout.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Keeps the icon and the selected state together; the add tap goes straight to listener.add,
     * whose view argument exposes that state.
     */
    public void setAddButton(boolean isAdd) {
        loadImage(addImageView, isAdd ? ArowserUrl + "/resources/image/more_fav_added.png" : ArowserUrl + "/resources/image/more_fav.png");
        addImageView.setSelected(isAdd);
    }

    /**
     * Closes any open overlay first; only when none is open does it reach listener.back, whose
     * boolean result is not used here.
     */
    public void back() {

        if (alertType != AlertType.none) {
            cancel();
        } else {
            listener.back();
        }
    }

    /**
     * none means no overlay; more marks the menu, and finish, detail and download name the pending
     * confirmation that confirm dispatches.
     */
    private enum AlertType {none, more, finish, detail, download, home}

    /**
     * Receives the actions this layout does not handle itself. Several of these methods are
     * invoked by name through AQuery, so their names must stay as they are.
     */
    public interface PreplayLayoutListener {
        void download();

        void finish();

        boolean back();

        /**
         * The view is the tapped quality option, and its tag holds the scale.
         */
        void resolution(View view);

        void audio(boolean isAudioOn);

        void detail();

        void share();

        /**
         * The view carries a tag: 0 from the finish screens' replay buttons, or an app's currentID
         * from the other-app icons.
         */
        void replay(View view);

        void add(View view);
    }

}
