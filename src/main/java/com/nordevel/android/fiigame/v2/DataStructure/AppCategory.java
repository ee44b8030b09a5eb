/*
 * Holds a category with its item count and clamps bad input: any negative id becomes -1, a null
 * name becomes "", and a zero or negative amount becomes 0.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

import java.io.Serializable;

public class AppCategory implements Serializable {
    public int categoryID;
    public String categoryName;
    public int amount;

    public AppCategory(int id, String name, int amount) {
        this.categoryID = id <= -1 ? -1 : id;
        this.categoryName = name == null ? "" : name;
        this.amount = amount <= 0 ? 0 : amount;
    }
}
