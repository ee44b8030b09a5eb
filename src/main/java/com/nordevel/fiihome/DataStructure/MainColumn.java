/*
 * Represents one column of the main page: metadata, author, timestamp, optional body text and the
 * list of apps it shows, each parsed into an AppDetail. Both the JSON constructor and later
 * refreshes go through updateValue, so one object can be updated in place from a newer server
 * payload.
 */
package com.nordevel.fiihome.DataStructure;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainColumn implements Serializable
{
    public int columnId;
    public int categoryId;
    public String title;
    public String description;
    public String sloganUrl;
    public int type;
    public Date updatedTime;
    public String timeString;
    public String userName;
    public int userId;
    public String mainText;
    public AppDetail[] appDetails;

    /**
     * Gives empty title and description so display code has non-null text before any data arrives.
     */
    public MainColumn()
    {
        title = "";
        description = "";
    }

    public MainColumn( JSONObject column )
    {
        updateValue( column );
    }

    /**
     * Most fields reset to their defaults when their key is absent. userName, mainText and
     * appDetails keep their earlier values, so a partial update does not erase them.
     */
    public void updateValue( JSONObject value )
    {
        try
        {
            columnId    = value.has( "id" )           ? value.getInt(    "id" )           : 0;
            categoryId  = value.has( "category_id" )  ? value.getInt(    "category_id" )  : 0;
            title       = value.has( "title" )        ? value.getString( "title" )        : "";
            description = value.has( "description" ) ? value.getString( "description" ) : "";
            sloganUrl   = value.has( "img" )          ? value.getString( "img" )          : "";
            type        = value.has( "type" )         ? value.getInt(    "type" )         : 0;

            // Parsing runs before timeString is assigned. If the date fails to parse, the catch
            // skips timeString, userName, userId, mainText and the app list, so they keep their
            // old values.
            SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            updatedTime = value.has( "updated_time" ) ? formatter.parse( value.getString( "updated_time" ) ) : null;
            timeString  = value.has( "updated_time" ) ? value.getString( "updated_time" )  : "";
            // Missing key: keep the previous name, or use empty text on the first call.
            userName    = value.has( "username" )     ? value.getString( "username" )      : userName != null ? userName : "";
            userId      = value.has( "user_id" )      ? value.getInt(    "user_id" )       : 0;
            if( value.has( "main_text" ) )
                mainText = value.getString( "main_text" );

            JSONArray mainList = value.has( "app_list" )   ? value.getJSONArray( "app_list" ) : null;

            if( mainList != null )
            {
                // Each AppDetail traps its own parse errors. Only a non-object entry aborts the
                // loop, leaving the remaining slots null.
                appDetails = new AppDetail[mainList.length()];
                for( int index = 0; index < mainList.length(); index++ )
                    appDetails[index] = new AppDetail( mainList.getJSONObject( index ) );
            }
        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }
          catch( ParseException e )
        {
            e.printStackTrace();
        }

    }
}
