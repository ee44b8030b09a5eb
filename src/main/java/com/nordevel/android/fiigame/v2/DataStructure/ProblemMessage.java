/*
 * Holds one message of a problem thread, read with opt getters, so absent fields become "", 0 or
 * false. Both timestamps go through getDateFromString. The images array becomes two parallel
 * arrays in which index i holds the full and the small URL of the same image.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemMessage {
    public String senderName;
    public int senderId;
    public String content;
    public Date createTime;
    public boolean isStaff;
    public Date updateTime;
    public int messageId;
    public String [] imageUrls, previewUrls;

    public ProblemMessage(JSONObject object){
        senderName = object.optString("sender_name");
        senderId = object.optInt("sender_id");
        content = object.optString("content");
        createTime = getDateFromString(object.optString("created_on"));
        // Only an is_staff of 1 marks a staff message; 0, an absent key or any other number gives
        // false.
        isStaff = object.optInt("is_staff")==1;
        updateTime = getDateFromString(object.optString("updated_on"));
        messageId = object.optInt("id");
        JSONArray imageArray = object.optJSONArray("images");
        imageUrls = new String[imageArray.length()];
        previewUrls = new String[imageArray.length()];
        for(int i = 0 ; i< imageArray.length() ; i++) {
            imageUrls[i] = imageArray.optJSONObject(i).optString("content");
            previewUrls[i] = imageArray.optJSONObject(i).optString("content_sm");
        }
    }

    private Date getDateFromString(String string){
        Date date;
        try {
            // The pattern has no zone, so the time is read in the device's default time zone, and
            // text after the seconds is ignored. An empty string, which is what a missing key
            // gives, or a malformed one yields null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            date = sdf.parse(string);
        } catch (ParseException pe) {
            pe.printStackTrace();
            date = null;
        }
        return date;
    }
}
