/*
 * Holds the data of one app as a Serializable value. The JSON constructor maps server keys onto
 * fields, rewrites image URLs and descriptions, and fills in a download link when app_url is a
 * placeholder. The string constructor reads only icon, title, description, price and rating from a
 * comma-separated record, and the copy constructor copies field by field. Fields a constructor
 * does not set keep Java defaults, and updated_time is parsed only by setUpdatedTime.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AppDetail implements Serializable {
    public int historyID;
	public String appID;
	public int marketID;
	public int countryID;
	public String version;
	public String title;
	public String appIcon;
	public String type;
	public int categoryID;
	public String price;
	public double apprank;
	public int arowsable;
	public String developer;
	public String[] screenshots;
	public String screenshot_url;
	public String developerLink;
	public String apk;
	public String nordevelIcon;
    public String description;
    public String snippets;
	public int currentID;
	public int favoriteCount;
	public int arowserCount;
	public int arowserOrientation;
	public String originalTitle;
	public String packageName;
	public String appurl;
	public String appslgon;
	public Market[] markets;
	public boolean free;
    public int versionCode;
    public Date updated_time;
    public AppDetail[] similarapps; //相似App
    public String downloadLink;
    public double fiiserrank;
    public String categoryname;
    public AppDetail[] developerapps;
    public boolean facebookLive;

	//直接mapping一堆field
	public AppDetail(JSONObject object ) {
		this.historyID = object.optInt("history_app_id");
		this.appID = object.optString("app_id");
		this.marketID = object.optInt("market_id");
		this.countryID = object.optInt("country_id");
		this.version = object.optString("version");
        this.versionCode = object.optInt("version_code");
		this.title = object.optString("title");
        this.originalTitle = object.optString("title_original");
		// The icon URL is cut at the first "=w", which drops a size suffix, and the rest goes
		// through parseImageUrl; an absent key gives null rather than "".
		this.appIcon = object.has("app_icon") ? parseImageUrl(object.optString("app_icon").split("=w")[0]) : null;
		this.type = object.optString("app_type", "A");
		this.categoryID = object.optInt("category");
		this.price = object.optString("price");
		// free is true only for the exact text "Free"; an absent price reads as "" and gives
		// false.
		this.free = price.equals("Free");
		// optDouble yields NaN when rating is absent or not numeric.
		this.apprank = object.optDouble("rating");
		this.arowsable = object.optInt("arowsable");
		this.developer = object.optString("developer");
		// "s3:/" is rewritten across the whole string before the split, and limit -1 keeps
		// trailing empty entries, so "a,b," gives three entries with the last one empty.
		this.screenshots = object.has("screenshots") ? parseImageUrl(object.optString("screenshots")).split(",", -1) : null;
        this.screenshot_url = object.optString("screenshot_url");
		this.developerLink = object.optString("developer_website");
		this.apk = object.optString("nordevel_apk_link");
		this.nordevelIcon = object.optString("nordevel_icon_link");
		// Newlines become "<br/>" so the text can be shown as HTML; an absent key leaves the field
		// null, unlike most fields, which read as "".
		this.description = object.has("description") ? refineAppDescription(object.optString("description")) : null;
        this.snippets = object.has("snippets") ? refineAppDescription(object.optString("snippets")) : null;
		this.appurl = object.optString("app_url");
		// Must run after both appurl and historyID are set, since the placeholder link is built
		// from historyID.
		checkAppUrl();
		this.currentID = object.optInt("current_app_id");
		this.appslgon = object.optString("app_slgon");
		this.arowserCount = object.optInt("total_arowser_req_num");
		this.favoriteCount = object.optInt("total_favorite_req_num");
		this.arowserOrientation = object.optInt("arowser_screen_vh");
		this.packageName = object.optString("package_name");
        this.facebookLive = object.optBoolean("fb_live");
	}

	// parses a comma-separated record: index 1 icon, 2 title, 3 description, 4 price, 5 rating
	public AppDetail(String href, String apptype) {
		try {
			// Limit -1 keeps empty trailing fields, so a record ending in "," still has an index
			// 5; index 0 is never read.
			String[] s = href.split(",", -1);
			// can't get historyID
			// can't get appID
			// can't get current ID (history_id)
			this.type = apptype;
			// Unlike the JSON constructor, this icon URL is not passed through parseImageUrl.
			this.appIcon = s[1].split("=w")[0];
			this.title = s[2];
			this.description = s[3];
			this.price = s[4];
			// An empty rating field counts as 0. A short record or a non-numeric rating is caught,
			// and fields assigned before the failure keep their values.
			this.apprank = s[5].equals("")?0:Double.valueOf(s[5]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * screenshots and the other arrays are shared with c, not copied.
	 */
	public AppDetail(AppDetail c){
        this.historyID = c.historyID;
        this.appID = c.appID;
        this.marketID = c.marketID;
        this.countryID = c.countryID;
        this.version = c.version;
        this.title = c.title;
        this.appIcon = c.appIcon;
        this.type = c.type;
        this.categoryID = c.categoryID;
        this.price = c.price;
        this.apprank = c.apprank;
        this.arowsable = c.arowsable;
        this.developer = c.developer;
        this.screenshots = c.screenshots;
        this.screenshot_url = c.screenshot_url;
        this.developerLink = c.developerLink;
        this.apk = c.apk;
        this.nordevelIcon = c.nordevelIcon;
        this.description = c.description;
        this.snippets = c.snippets;
        this.appurl = c.appurl;
        this.currentID = c.currentID;
        this.favoriteCount = c.favoriteCount;
        this.arowserOrientation = c.arowserOrientation;
        this.packageName = c.packageName;
        this.versionCode = c.versionCode;
        this.facebookLive = c.facebookLive;
        this.arowserCount = c.arowserCount;
        this.originalTitle = c.originalTitle;
        this.similarapps = c.similarapps;
        this.developerapps = c.developerapps;
        this.appslgon = c.appslgon;
        this.markets = c.markets;
        this.free = c.free;
        this.updated_time = c.updated_time;
        this.downloadLink = c.downloadLink;
        this.fiiserrank = c.fiiserrank;
        this.categoryname = c.categoryname;
	}

    private String refineAppDescription(String sDescription) {
        return sDescription.replaceAll("\n", "<br/>");
    }

	private void checkAppUrl() {
        // Only the exact value "#" is replaced; any other app_url is kept. optString returns ""
        // for a missing key, so equals here never sees null.
        if(this.appurl.equals("#")){
			String sUrl = "https://www.appstore.example/service/apk/download?app_type=A&history_app_id=" + this.historyID;
            this.appurl = sUrl;
        }
    }

	/**
	 * Leaves every field at its Java default, for callers that fill the fields themselves.
	 */
	public AppDetail() {}

    public void setUpdatedTime( String sFormattedDate ) {
        try {
            // The pattern has no zone, so the time is read in the device's default time zone; text
            // that does not parse sets updated_time to null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            this.updated_time = sdf.parse(sFormattedDate);
        } catch (ParseException pe) {
            pe.printStackTrace();
            this.updated_time = null;
        }
    }

	@Override
	public String toString() {
		return String.format("title:%s, favorite:%d, arowser:%d, icon_url:%s", this.title, this.favoriteCount, this.arowserCount, this.appIcon);
	}

	private String parseImageUrl(String url){
		// Replaces every occurrence of "s3:/", not only a leading one.
		return url.replace("s3:/", "https://img.appstore.example/service/proxy/image//image.png?screenshot=1&src=");
	}
}
