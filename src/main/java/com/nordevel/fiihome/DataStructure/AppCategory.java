/*
 * Holds one category's id, name and app count; the constructor turns negative ids into -1, null
 * names into empty text and non-positive counts into 0.
 */
package com.nordevel.fiihome.DataStructure;

public class AppCategory {
    public int amount;
    public String categoryName;
    public int categoryID;


    public AppCategory(int categoryID, String categoryName, int amount) {
        this.categoryID = categoryID <= -1 ? -1 : categoryID;
        this.categoryName = categoryName == null ? "" : categoryName;
        this.amount = amount <= 0 ? 0 : amount;
    }
}
