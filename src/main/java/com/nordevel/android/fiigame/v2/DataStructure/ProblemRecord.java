/*
 * Builds a serializable problem-report record from one JSON object, copying each field by its key.
 * A missing integer becomes 0 and a missing string becomes empty. The two timestamps go through
 * getDateFromString, so either of them may end up null.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ProblemRecord implements Serializable {
    public int categoryId;
    public int subCategoryId;
    public String title;
    public String appName;
    public int userId;
    public Date createTime;
    public String email;
    public Date updateTime;
    public String status;
    public int recordId;
    public int currentId;

    public ProblemRecord(JSONObject object){
        status = object.optString("status");
        categoryId = object.optInt("category_id");
        userId = object.optInt("user_id");
        appName = object.optString("app_name");
        title = object.optString("title");
        subCategoryId = object.optInt("subcategory_id");
        currentId = object.optInt("current_app_id");
        createTime = getDateFromString(object.optString("created_on"));
        email = object.optString("contact_email");
        updateTime = getDateFromString(object.optString("updated_on"));
        recordId = object.optInt("id");
    }

    /**
     * Parses in the device's default time zone with the pattern year-month-day, a literal T, then
     * hours, minutes and seconds, and ignores anything after the seconds. An empty or unmatched
     * string throws ParseException, which is printed and gives a null result, so callers must
     * handle null dates.
     */
    private Date getDateFromString(String timeString){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
