package com.nordevel.testing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** What a screen shows: its visible texts, and a PNG of it. */
public final class Screens {
    private Screens() {
    }

    /**
     * In native graphics mode, has the native runtime look up its JNI classes on the main thread.
     * Left to the first image decode on an image loader's pool thread, that lookup now and then
     * fails and aborts the JVM ("JniConstants: Class not found: java/nio/FloatBuffer").
     */
    public static void initNativeGraphics() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Whether a pager has pages and every page's image has its drawable. */
    public static boolean pagesShowTheirImages(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Waits.find(pager.getChildAt(i), ImageView.class).getDrawable() == null) return false;
        }
        return pager.getChildCount() > 0;
    }

    /** A screen pushed over another hides it and takes its taps: an opaque background on a clickable root. */
    public static void assertCoversTheScreenBelow(View root) {
        if (!root.isClickable() || ((ColorDrawable) root.getBackground()).getAlpha() != 0xFF) {
            throw new AssertionError("the screen below shows through or gets the taps: " + root);
        }
    }

    public static File png(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
