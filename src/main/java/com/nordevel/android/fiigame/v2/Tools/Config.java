/*
 * Shared constants: apps shown per row and a delay for opening new fragments.
 */
package com.nordevel.android.fiigame.v2.Tools;

public class Config {
    public static final int NUM_APP_PER_ROW = 3;
    public static final long TIME_OPEN_NEW_FRAGMENT_DELAYS = 300L;
}
