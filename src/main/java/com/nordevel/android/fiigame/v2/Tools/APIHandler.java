/*
 * Success and failure callbacks passed to API requests such as API.search.
 */
package com.nordevel.android.fiigame.v2.Tools;

public interface APIHandler {
    public void callback();
    public void onFailed();
}
