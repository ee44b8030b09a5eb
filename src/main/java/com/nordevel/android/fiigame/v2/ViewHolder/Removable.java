/*
 * Contract with a single no-argument remove() method; nothing here defines what is removed.
 */
package com.nordevel.android.fiigame.v2.ViewHolder;

public interface Removable {
    public void remove();
}
