/*
 * Holds one column of the main screen, parsed from JSON by updateValue, which the constructor
 * calls and which can be called again on the same object to refresh it. Absent keys reset most
 * fields to 0, "" or null, while userName, mainText and appDetails keep their current values. Any
 * JSONException or ParseException stops the update at that point and leaves the later fields as
 * they were.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainColumn {
    public int columnId;
    public int categoryId;
    public String title;
    public String description;
    public String sloganUrl;
    public int type;
    public Date updatedTime;
    public String timeString;
    public String userName;
    public String mainText;
    public int userId;
    public AppDetail[] appDetails;

    public MainColumn(JSONObject jsonObject){
        updateValue(jsonObject);
    }

    public void updateValue(JSONObject jsonObject){

        JSONArray jsonArray = null;
        try {
            this.columnId = (jsonObject.has("id"))? jsonObject.getInt("id") : 0;
            this.categoryId = (jsonObject.has("category_id"))? jsonObject.getInt("category_id") : 0;
            this.title = (jsonObject.has("title"))? jsonObject.getString("title") : "";
            this.description = (jsonObject.has("description"))? jsonObject.getString("description") : "";
            this.sloganUrl = (jsonObject.has("img"))? jsonObject.getString("img") : "";
            this.type = (jsonObject.has("type"))? jsonObject.getInt("type") : 0;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // If updated_time does not parse, the ParseException skips every assignment after this
            // one, so timeString, userName, userId, mainText and appDetails stay unchanged.
            this.updatedTime = (jsonObject.has("updated_time"))? format.parse(jsonObject.getString("updated_time")) : null;
            this.timeString = (jsonObject.has("updated_time"))? jsonObject.getString("updated_time") : "";
            // An absent username keeps the previous name, or "" on the first call, where other
            // absent fields are reset.
            this.userName = (jsonObject.has("username"))? jsonObject.getString("username") : ((userName == null)? "" : userName);
            this.userId =  (jsonObject.has("user_id"))? jsonObject.getInt("user_id") : 0 ;

            if(jsonObject.has("main_text"))
                mainText = jsonObject.getString("main_text");

            if(jsonObject.has("app_list"))
                jsonArray = jsonObject.getJSONArray("app_list");
            if(jsonArray!=null) {
                // A present app_list replaces appDetails with a new array, one AppDetail per entry
                // and in the same order; an absent one keeps the old array.
                appDetails = new AppDetail[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    appDetails[i] = new AppDetail(jsonArray.getJSONObject(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
