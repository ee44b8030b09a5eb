/*
 * Keeps the signed-in user as a static singleton and mirrors it to the default SharedPreferences.
 * login(Context) restores the user from stored preferences, while login(Context, JSONObject)
 * builds the user from login data and saves it straight away. The presence of the stored email
 * decides whether a restored user counts as logged in, and logout clears both the fields and the
 * stored keys.
 */
package com.nordevel.fiihome.DataStructure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import org.json.JSONObject;

import trikita.log.Log;

public class UserInfo
{
    /**
     * Null until one of the login methods runs; saveUserInfo reads it, so a login call must come
     * first.
     */
    public static UserInfo me;

    public boolean isLogin;
    public int userId;
    public String email;
    public String name;
    public String image;
    public String tokenType;
    public String userToken;
    public String sessionId;

    public static void login( Context context )
    {
        me = new UserInfo( context );
    }

    /**
     * Only Google and Facebook logins set a name, and only Google sets an image; for any other
     * login type both stay null.
     */
    public static void login( Context context, JSONObject loginData )
    {
        Log.d( "loginData", loginData.optString( "login_type" ) );
        me = new UserInfo();
        me.isLogin = true;
        me.tokenType = loginData.optString( "login_type" );
        if( me.tokenType.equals( "google" ) )
        {
            // A previously saved icon file in the app's private image directory is used before the
            // remote imageUrl, with a "file:" prefix so it can be loaded as a URI.
            String iconPath = new File( context.getDir( "image", Context.MODE_PRIVATE ), "user_icon" ).getPath();
            me.image = new File( iconPath ).exists() ? "file:" + iconPath :
                       loginData.has( "imageUrl" ) ? loginData.optString( "imageUrl" ) : "";
            me.name = loginData.has( "displayName" ) ? loginData.optString( "displayName" ) : "";
        }
        else if( me.tokenType.equals( "facebook" ) )
            me.name = loginData.has( "name" ) ? loginData.optString( "name" ) : "";

        // opt* calls never throw here: a missing id becomes 0 and missing strings become empty
        // text.
        me.userId = loginData.optInt( "user_id" );
        me.email = loginData.optString( "email" );
        me.userToken = loginData.optString( "user_token" );
        me.sessionId = loginData.optString( "session_id" );

        saveUserInfo( context );
    }

    public static void saveUserInfo( Context context )
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );
        // apply() writes asynchronously, so a read straight after may not see the new values on
        // disk.
        sharedPreferences.edit().putString( "email", me.email )
                .putString( "name", me.name ).putString( "image", me.image ).
                putString( "token_type", me.tokenType ).putInt( "user_id", me.userId ).
                putString( "user_token", me.userToken ).putString( "session_id", me.sessionId ).apply();
    }

    /**
     * Only the email key decides the login state; the other values are read with null or 0
     * defaults.
     */
    public UserInfo( Context context )
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );

        if( sharedPreferences.contains( "email" ) )
        {
            isLogin = true;
            userId = sharedPreferences.getInt( "user_id", 0 );
            email = sharedPreferences.getString( "email", null );
            userToken = sharedPreferences.getString( "user_token", null );
            name = sharedPreferences.getString( "name", null );
            image = sharedPreferences.getString( "image", null );
            tokenType = sharedPreferences.getString( "token_type", null );
            sessionId = sharedPreferences.getString( "session_id", null );
        }
        else
        {
            isLogin = false;
        }
    }

    public UserInfo()
    {
    }

    /**
     * The userId and sessionId fields and the session_id preference are not touched. Because email
     * is removed, a later login(Context) still sees no stored user.
     */
    public void logout( Context context )
    {
        isLogin = false;
        email = null;
        userToken = null;
        name = null;
        image = null;
        tokenType = null;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );
        sharedPreferences.edit().remove( "email" ).remove( "name" )
                         .remove( "image" ).remove( "token_type" ).remove( "user_id" )
                         .remove(  "user_token" ).apply();
    }

    private String getFacebookImageById( String id, int size )
    {
        return String.format( "https://graph.facebook.com/%s/picture?type=large&width=%d&height=%d", id, size, size );
    }

    private String changeGoogleImageSize( String url, int size )
    {
        return url.split( "=" )[0] + "=" + size;
    }
}
