/*
 * Fragment tag constants, plus a static stack of tag strings that callers push and pop to track
 * which screen is on top.
 */
package com.nordevel.android.fiigame.v2.Tools;

import java.util.ArrayList;

public class NordevelFragmentTags {
    public static final String
            Home = "home",
            TopApp = "topApp",
            MyApp = "myApp",
            AppDetail = "appDetail",
            Search = "search",
            MyAppSearch = "myAppSearch",
            AppList = "appList",
            Filter = "filter",
            InappMore = "inappmore",
            InappScreenShot = "inappscreenshot";
    /**
     * Static, so one stack is shared by the whole process; the last element is the top.
     */
    private static ArrayList<String> fragmentTags = new ArrayList<>();

    public static void add(String tag) {
        fragmentTags.add(tag);
    }

    public static int count() {
        return fragmentTags.size();
    }

    /**
     * Returns an empty string when the stack is empty, so topEqual is then false for any real tag.
     */
    public static String getTop() {
        return (count() > 0) ? fragmentTags.get(count() - 1) : "";
    }

    /**
     * Checks only for emptiness; an out-of-range id on a non-empty stack throws
     * IndexOutOfBoundsException.
     */
    public static String get(int id) {
        return (count() > 0) ? fragmentTags.get(id) : "";
    }

    public static boolean topEqual(String tag) {
        return getTop().equals(tag);
    }

    public static void pop() {
        if (count() > 0)
            fragmentTags.remove(count() - 1);
    }

    public static void topEqualThenPop(String tag) {
        if (topEqual(tag)) {
            pop();
        }
    }
}
