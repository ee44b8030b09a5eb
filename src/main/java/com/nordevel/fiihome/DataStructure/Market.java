/*
 * Holds a market id with its apps, plus static lookup tables that map market ids to display names
 * and small-icon URLs. initMarketTable fills these tables once from the server list, and any code
 * that reads titles or icons depends on that call having run first.
 */
package com.nordevel.fiihome.DataStructure;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Market
{
    public int id;
    public AppDetail[] appDetails;
    /**
     * Static and shared; replaced as a whole on each initMarketTable call and null before the
     * first one.
     */
    public static SparseArray<String> titles;
    public static SparseArray<String> icons;

    private static final String NORDEVEL_URL = "https://www.apphub.example";

    /**
     * A missing key or a non-object entry stops the loop; apps already built stay in place and the
     * remaining slots stay null.
     */
    public Market( JSONObject marketTable )
    {
        try
        {
            this.id = marketTable.getInt( "market_id" );

            JSONArray appTable = marketTable.getJSONArray( "apps" );

            appDetails = new AppDetail[appTable.length()];

            for( int index = 0; index < appTable.length(); index++ )
                appDetails[index] = new AppDetail( appTable.getJSONObject( index ) );
        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Each entry is handled on its own. If its name is missing, nothing is stored for it. If only
     * its icon key is missing, the title is kept but no icon is stored.
     */
    public static void initMarketTable( JSONArray marketTable )
    {
        titles = new SparseArray<>( marketTable.length() );
        icons = new SparseArray<>( marketTable.length() );
        for( int i = 0; i < marketTable.length(); i++ )
        {
            try
            {
                JSONObject marketObject = marketTable.getJSONObject( i );
                int marketID = marketObject.getInt( "market_id" );
                titles.put( marketID, marketObject.getString( "market_name" ) );
                String iconUrl = NORDEVEL_URL + marketObject.getString( "market_icon_url" );
                // insert "_s" before the file extension to get the small icon
                int extDotPos = iconUrl.lastIndexOf( '.' );
                iconUrl = String.format( "%s_s%s", iconUrl.substring( 0, extDotPos ), iconUrl.substring( extDotPos ) );
                icons.put( marketID, iconUrl );
            }
            catch( JSONException e )
            {
                e.printStackTrace();
            }
        }
    }
}
