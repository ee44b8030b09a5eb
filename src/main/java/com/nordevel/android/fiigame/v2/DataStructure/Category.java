/*
 * Each Category holds an id and names in three languages, and initCategoryTable rebuilds the
 * shared static SparseArray list, keyed by id, from a category_list array. Each call starts the
 * table with the no-argument default entry under id -1, even when category_list is missing. A JSON
 * entry missing a key keeps the names read before the failure and is still stored, under id 0 if
 * category_id itself failed.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public int id;
    public String enName;
    public String twName;
    public String cnName;

    public static SparseArray<Category> list;

    public Category(){
        this.id = -1;
        this.twName = "最新";
        this.enName = "News";
        this.cnName = "最新";
    }

    public Category(JSONObject o) {
        try{
            this.id = o.getInt("category_id");
            this.twName = o.getString("name_zh_tw");
            this.enName = o.getString("name_en_us");
            this.cnName = o.getString("name_zh_cn");

        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }

    public static void initCategoryTable( JSONObject jsonObject ) {
        JSONArray categories = null;
        try {
            categories = jsonObject.getJSONArray("category_list");
        } catch (JSONException e) {
            e.printStackTrace();
            // The table then holds only the default entry.
            categories = new JSONArray();
        }

        list = new SparseArray<Category>(categories.length());

        Category c = new Category();
        list.put(c.id, c);

        for(int i=0; i<categories.length(); i++) {
            try {
                JSONObject categoryJSON = categories.getJSONObject(i);
                Category category = new Category(categoryJSON);
                // Entries are stored by id, so a later entry with the same id, including -1,
                // replaces the earlier one.
                list.put(category.id, category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
