/*
 * Each Market holds one market id and its apps parsed into AppDetail objects. The static titles
 * and icons tables map a market id to its name and its small icon URL, and each initMarketTable
 * call rebuilds both. Server icon paths are made absolute with NORDEVEL_URL, so that field has to
 * be set before initMarketTable runs.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Market implements Serializable {
    // A setting: starts and tests point it at the stand-in server.
    public static String NORDEVEL_URL = "https://www.appstore.example";

	public int id;
	public AppDetail[] appDetails;

    public static SparseArray<String> titles;
    public static SparseArray<String> icons;

	public Market(JSONObject object) {
		try {
			// On a JSON error the constructor stops: appDetails stays null if apps is missing, and
			// keeps null slots after a bad element.
			this.id = object.getInt("market_id");
			JSONArray array = object.getJSONArray("apps");
			this.appDetails = new AppDetail[array.length()];
			for(int j=0; j<array.length(); j++) {
				this.appDetails[j] = new AppDetail(array.getJSONObject(j));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public static void initMarketTable(JSONArray array) {
        titles = new SparseArray<String>(array.length());
        icons = new SparseArray<String>(array.length());
        for(int i=0; i<array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);


                // An entry without market_id is skipped entirely; one without market_icon_url
                // keeps its title but gets no icon, because the title is stored first.
                int id = object.getInt("market_id");

                titles.put(id, object.getString("market_name"));

                // insert "_s" before the file extension to get the small icon
                String iconUrl = NORDEVEL_URL + object.getString("market_icon_url");
                // "_s" goes before the last dot, so "/icons/a.png" becomes "/icons/a_s.png" on
                // NORDEVEL_URL.
                int extDotPos = iconUrl.lastIndexOf('.');
                iconUrl = String.format("%s_s%s", iconUrl.substring(0, extDotPos), iconUrl.substring(extDotPos));
                icons.put(id, iconUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
