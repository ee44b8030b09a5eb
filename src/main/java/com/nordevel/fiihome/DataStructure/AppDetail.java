/*
 * Holds the data for one app, shared by the app lists, a developer's apps and similar apps, filled
 * either from a server JSON object or from a comma-separated line. The JSON path reads each key
 * only if it is present and falls back to a default otherwise. Along the way it rewrites s3-style
 * image paths to proxy URLs, turns newlines into HTML breaks, and derives the free flag and the
 * download URL from other fields. The copy constructor duplicates a subset of the fields, and
 * setUpdatedTime fills the timestamp afterwards from text.
 */
package com.nordevel.fiihome.DataStructure;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is used to store all apps data
 * Including Apps, Developer's Apps, Similar Apps
 */

public class AppDetail implements Serializable
{
    public String title;
    public String appurl;
    public String gameImagePath;
    public String type;
    public String price;
    public String developer;
    public String appIcon;
    public String nordevelIcon;
    public double fiiserrank;
    public String description;
    public String snippets;
    public String developerLink;
    public AppDetail[] similarapps;
    public AppDetail[] developerapps;
    public String categoryname;
    public String appID;
    public int currentID;
    public int arowsable;
    public int arowserOrientation;
    public int favoriteCount;
    public int arowserCount;
    /**
     * Filled only from the nested record_info object in the JSON constructor; otherwise they stay
     * 0.
     */
    public int addCount, downloadCount, playCount, playingCount;
    public int categoryID;
    public String screenshot_url;
    public String[] screenshots;
    /**
     * Derived from price: true only when the price text is exactly "Free".
     */
    public boolean free;
    public int marketID;
    public Market[] markets;
    public int countryID;
    public String version;
    public long apkSize;

    public int historyID;
    /**
     * Set only through setUpdatedTime; no constructor assigns it.
     */
    public Date updated_time;

    public String apk;
    public int versionCode;
    public double apprank;
    public String appslgon;


    private static final String imageUrlTemplate = "https://www.apphub.example/static/images/games-ads/%s.png";

    public AppDetail() {}

    /**
     * Only the assigned fields carry over; free, apkSize, the record counters, markets and the app
     * arrays keep their defaults. The screenshots array reference is shared, not cloned, so
     * editing its elements affects both objects.
     */
    public AppDetail(AppDetail appDetail)
    {
        this.historyID = appDetail.historyID;
        this.appID = appDetail.appID;
        this.marketID = appDetail.marketID;
        this.countryID = appDetail.countryID;
        this.version = appDetail.version;
        this.versionCode = appDetail.versionCode;
        this.title = appDetail.title;
        this.appIcon = appDetail.appIcon;
        this.type = appDetail.type;
        this.categoryID = appDetail.categoryID;
        this.price = appDetail.price;
        this.apprank = appDetail.apprank;
        this.arowsable = appDetail.arowsable;
        this.developer = appDetail.developer;
        this.screenshots = appDetail.screenshots;
        this.screenshot_url = appDetail.screenshot_url;
        this.developerLink = appDetail.developerLink;
        this.apk = appDetail.apk;
        this.nordevelIcon = appDetail.nordevelIcon;
        this.description = appDetail.description;
        this.snippets = appDetail.snippets;
        this.appurl = appDetail.appurl;
        this.currentID = appDetail.currentID;
        this.favoriteCount = appDetail.favoriteCount;
        this.arowserOrientation = appDetail.arowserOrientation;
    }

    /**
     * Each key is optional and has a default, but all reads sit in one try block. A value of the
     * wrong type therefore ends parsing at that key, and every later field keeps its Java default.
     */
    public AppDetail(JSONObject appData)
    {
        try
        {
            currentID     = appData.has ("current_app_id")          ? appData.getInt    ("current_app_id") : 0;
            historyID     = appData.has ("history_app_id")          ? appData.getInt    ("history_app_id") : 0;
            appID         = appData.has ("app_id")                  ? appData.getString ("app_id") : null;
            marketID      = appData.has ("market_id")               ? appData.getInt    ("market_id") : 0;
            countryID     = appData.has ("country_id")              ? appData.getInt    ("country_id") : 0;
            version       = appData.has ("version")                 ? appData.getString ("version") : null;
            versionCode   = appData.has ("version_code")            ? appData.getInt    ("version_code") : 0;
            title         = appData.has ("title")                   ? appData.getString ("title") : null;
            appIcon       = appData.has ("app_icon")                ? parseImageUrl(appData.getString ("app_icon").split("=w")[0]) : null;
            type          = appData.has ("app_type")                ? appData.getString ("app_type") : null;
            categoryID    = appData.has ("category")                ? appData.getInt    ("category") : 0;
            // Defaults to empty text rather than null so the equals call on the next line cannot
            // throw when the key is missing.
            price         = appData.has ("price")                   ? appData.getString ("price") : "";
            free          = price.equals ("Free");
            apprank       = appData.has ("rating")                  ? appData.getDouble ("rating") : 0.0;
            arowsable     = appData.has ("arowsable")               ? appData.getInt    ("arowsable") : 0;
            developer     = appData.has ("developer")               ? appData.getString ("developer") : null;
            // The rewrite runs on the whole string before the split. The limit of -1 keeps
            // trailing empty entries, so "a,b," gives three elements, the last one empty.
            screenshots   = appData.has ("screenshots")             ? (parseImageUrl(appData.getString ("screenshots")).split (",", -1)) : null;
            screenshot_url= appData.has ("screenshot_url")          ? appData.getString ("screenshot_url") : null;
            developerLink = appData.has ("developer_website")       ? appData.getString ("developer_website") : null;
            apk           = appData.has ("nordevel_apk_link")         ? appData.getString ("nordevel_apk_link") : null;
            nordevelIcon    = appData.has ("nordevel_icon_link")        ? appData.getString ("nordevel_icon_link") : null;
            description   = appData.has ("description")             ? refineAppDescription (appData.getString ("description")) : null;
            snippets      = appData.has ("snippets")                ? refineAppDescription (appData.getString ("snippets")) : null;
            // Market 10000 ignores app_url and builds a download link from historyID. This works
            // only because historyID is parsed above.
            appurl        = marketID == 10000                       ? "https://www.apphub.example/service/apk/download?app_type=A&history_app_id=" + historyID
                           :appData.has ("app_url")                 ? appData.getString ("app_url") : "";
            appslgon      = appData.has ("app_slgon")               ? appData.getString ("app_slgon") : null;
            arowserCount  = appData.has ("total_arowser_req_num")   ? appData.getInt    ("total_arowser_req_num") : 0;
            favoriteCount = appData.has ("total_favorite_req_num")  ? appData.getInt    ("total_favorite_req_num") : 0;
            arowserOrientation = appData.has ("arowser_screen_vh")  ? appData.getInt    ("arowser_screen_vh") : 0;
            gameImagePath = appData.has ("image_url")               ? appData.getString ("image_url") : null;
            // optLong yields 0 when the value is not a number, so only a missing key and an
            // unparsable value both end as 0.
            apkSize   = appData.has("apk_size")                     ? appData.optLong   ("apk_size") : 0;

            // All four counters must be present. A missing one makes getInt throw, which leaves
            // that counter and the ones after it at 0.
            if (appData.has ("record_info"))
            {
                JSONObject record = appData.getJSONObject ("record_info");
                addCount      = record.getInt ("add_num");
                downloadCount = record.getInt ("download_num");
                playCount     = record.getInt ("play_num");
                playingCount  = record.getInt ("online_num");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Element 0 of the comma-split line is ignored, and elements 1 to 5 give icon, title,
     * description, price and rating. A line with fewer than six elements throws out of bounds; the
     * catch keeps the fields already set. For example, ",i=w96,T,D,Free," gives icon "i" and
     * rating 0.
     */
    public AppDetail( String appData , String appType )
    {
        try
        {
            String [] appDetailArray = appData.split (",", -1);
            type      = appType;
            appIcon   = appDetailArray[1].split ("=w")[0];
            title     = appDetailArray[2];
            description = appDetailArray[3];
            price = appDetailArray[4];
            // An empty rating becomes 0; any other non-numeric text throws NumberFormatException
            // and leaves apprank unset.
            apprank = appDetailArray[5].equals ("") ? 0 : Double.valueOf (appDetailArray[5]);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    private String refineAppDescription( String sDescription ) {
        // replaceAll takes a regex, and "\n" matches each line feed, so "a\nb" becomes "a<br/>b".
        return sDescription.replaceAll( "\n", "<br/>" );
    }
    private void checkAppUrl()
    {
        if( appurl.equals( "#" ) ) {
            appurl = "https://www.apphub.example/service/apk/download?app_type=A&history_app_id=" + historyID;
        }
    }
    /**
     * Expects text such as "2000-01-31 13:05:00". When parsing fails, the field is reset to null
     * instead of keeping an older value.
     */
    public void setUpdatedTime( String date ) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            updated_time = sdf.parse( date );
        } catch( ParseException e ) {
            e.printStackTrace();
            updated_time = null;
        }
    }

    @Override
    public String toString()
    {
        return String.format( "title:%s, favorite:%d, arowser:%d, icon_url:%s", title, favoriteCount, arowserCount, appIcon );
    }
    private String parseImageUrl(String imageUrl)
    {
        return imageUrl.replace("s3:/", "https://imgnew.apphub.example/service/proxy/image//app.png?appscreenshot=1&src=");
    }
}
