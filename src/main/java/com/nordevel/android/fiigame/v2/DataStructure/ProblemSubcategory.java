/*
 * Holds one problem subcategory read from a JSON object. The three required flags stay integers as
 * sent, and any missing key yields 0 or an empty string.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

import org.json.JSONObject;

public class ProblemSubcategory {
    public int subcategoryId;
    public String name;
    public String suggestedTitle;
    public int imageRequired;
    public int contentRequired;
    public int appNameRequired;

    public ProblemSubcategory(JSONObject object){
        imageRequired = object.optInt("image_required");
        name = object.optString("name");
        contentRequired = object.optInt("content_required");
        suggestedTitle = object.optString("suggested_title");
        appNameRequired = object.optInt("app_name_required");
        subcategoryId = object.optInt("id");
    }
}
