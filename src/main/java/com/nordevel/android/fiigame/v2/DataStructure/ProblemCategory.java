/*
 * Builds a problem category from JSON: the id and name come from optInt and optString, which give
 * 0 and "" when absent, and the subcategories array becomes ProblemSubcategory objects in the same
 * order.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemCategory {
    public int categoryId;
    public String name;
    public ProblemSubcategory[] problemSubcategories;

    public ProblemCategory(JSONObject jsonObject){
        JSONArray jsonArray = jsonObject.optJSONArray("subcategories");
        problemSubcategories = new ProblemSubcategory[jsonArray.length()];
        for(int i = 0; i<jsonArray.length(); i++)
            problemSubcategories[i] = new ProblemSubcategory(jsonArray.optJSONObject(i));
        this.categoryId = jsonObject.optInt("id");
        this.name = jsonObject.optString("name");
    }
}
