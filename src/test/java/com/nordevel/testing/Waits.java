/*
 * Test helpers that step Robolectric's main looper while polling a condition, and search a view
 * tree by class.
 */
package com.nordevel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

/** Test helpers: run the main looper until a condition holds; find views by type. */
public final class Waits {
    private Waits() {
    }

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        // The ten-second limit is wall-clock time; each round idles the looper by 20 ms, checks,
        // then sleeps 20 ms so background threads can post.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order; the root itself counts, and null comes back when nothing
        // matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
