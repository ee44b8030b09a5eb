/*
 * Gson model of one app's details, read from favourite and SDK replies. Annotated fields read
 * snake_case JSON keys, and the others match keys spelled exactly like the field. similarapps and
 * developerapps nest more AppDetail entries of the same shape.
 */
package com.nordevel.preplay.structure;

import com.google.gson.annotations.SerializedName;

/**
 * Used for myfavorite and arowser SDK call.
 */
public class AppDetail
{
    public double apprank;
    public int arowserCount;
    @SerializedName("country_id")
    public int countryID;
    @SerializedName("market_id")
    public int marketID;
    public int categoryID;
    public int arowsable;
    @SerializedName("current_app_id")
    public int currentID;
    @SerializedName("history_app_id")
    public int historyID;
    public double fiiserrank;
    public boolean free;

    @SerializedName("app_url")
    public String appUrl;
    @SerializedName("app_id")
    public String appID;
    public String apk;
    public String categoryname;
    public String snippets;
    public String nordevelIcon;
    public String version;
    public String title;
    public String price;
    @SerializedName("app_icon")
    public String appIcon;
    public String description;
    public String downloadLink;
    public String developer;
    public String developerLink;
    /**
     * Filled from the JSON key screenshots and kept as one string.
     */
    @SerializedName("screenshots")
    public String shots;
    public String appslgon;
    @SerializedName("app_type")
    public String type;

    public AppDetail[] similarapps;
    public AppDetail[] developerapps;


}
