/*
 * Keeps the signed-in user's profile in memory and mirrors it to the default SharedPreferences.
 * The constructor restores the profile from those preferences, the two login methods fill it from
 * a JSON reply and write it back, and logout clears both. The stored "email" key is the sign-in
 * marker: its presence alone makes a new instance report isLogin, so the login methods must write
 * it and logout must remove it.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordevel.fiihome.Tools.API;

import org.json.JSONObject;

import trikita.log.Log;

public class UserInfo {
    public boolean isLogin;

    public String userToken;
    public String email;
    public String name;
    public String sessionId;
    public String image;
    public int userId;
    public String tokenType; // google, facebook or gamebase

    /**
     * The other fields are read only when "email" is stored, and the user id is also copied into
     * the static xplayUserId of the other API class. Otherwise every field keeps its Java default.
     */
    public UserInfo(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.contains("email")) {
            isLogin = true;
            userId = pref.getInt("user_id", 0);
            email = pref.getString("email", null);
            userToken = pref.getString("user_token", null);
            name = pref.getString("name", null);
            image = pref.getString("image", null);
            tokenType = pref.getString("token_type", null);
            sessionId = pref.getString("session_id", null);
            API.xplayUserId = userId;
        } else {
            isLogin = false;
        }
    }

    // sign in
    public void login(Context context, JSONObject object, String loginType){
        // Each branch reads its own keys. The Google reply supplies the profile, token and
        // session. The Facebook reply has no image key, so the picture URL is built from its id.
        // The gamebase reply sets only the user id, and the other fields keep earlier values. Any
        // other type changes no field, yet isLogin is set and everything is still saved. A null
        // loginType throws at equals.
        isLogin = true;
        if (loginType.equals("google")){
            userId = object.optInt("user_id");
            email = object.optString("email");
            image = object.optString("imageUrl");
            name = object.optString("displayName");
            tokenType = loginType;
            userToken = object.optString("user_token");
            // changeGoogleImageSize swaps whatever follows the first "=" for the size 100.
            if (image != null)
                image = changeGoogleImageSize(image,100);
            else
                image = "https://imgnew.nordevel.com/service/proxy/image/w200/nordevel.png?src=fiiclean";
            sessionId = object.optString("session_id");
        } else if (loginType.equals("facebook")){
            userId = object.optInt("user_id");

            email = object.optString("email", "");
            image = getFacebookImageById(object.optString("id"),100);
            name = object.optString("name", "");
            tokenType = loginType;
            userToken = object.optString("user_token", "");
        } else if (loginType.equals("gamebase")) {
            userId = object.optInt("user_id");
        }

        //check the values of user
        Log.d("login@UserInfo", "type: " + loginType);
        Log.d("login@UserInfo", "user id: " + userId);
        Log.d("login@UserInfo", "email: " + email);
        Log.d("login@UserInfo", "image: " + image);
        Log.d("login@UserInfo", "name: " + name);
        Log.d("login@UserInfo", "token type: " + tokenType);
        // The token itself is never logged: only *** appears, and only when a token is held.
        Log.d("login@UserInfo", "user token: " + (userToken != null ? "***" : null));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes asynchronously. token_type receives loginType, which is the same value the
        // Google and Facebook branches put in tokenType.
        sharedPreferences.edit()
                        .putString("email", email)
                        .putString("name", name)
                        .putString("image", image)
                        .putString("token_type", loginType)
                        .putInt("user_id", userId)
                        .putString("user_token", userToken)
                        .putString("session_id", sessionId)
                        .apply();
    }

    /**
     * Fills the profile from a reply that carries its login type in its own "type" key. It saves
     * only email, name, user id, type and image, so the stored user_token and session_id and the
     * in-memory userToken and sessionId stay as they were. The masked token log below therefore
     * reflects an earlier login.
     */
    public void login(Context context, JSONObject result) {
        Log.d("login", result.toString());
        isLogin = true;
        userId = result.optInt("user_id");
        name = result.optString("name");
        email = result.optString("email");
        image = result.optString("image");
        tokenType = result.optString("type");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit()
                .putString("email", email)
                .putString("name", name)
                .putInt("user_id", userId)
                .putString("token_type", tokenType)
                .putString("image", image)
                .apply();

        Log.d("login@UserInfo", "user id: " + userId);
        Log.d("login@UserInfo", "email: " + email);
        Log.d("login@UserInfo", "image: " + image);
        Log.d("login@UserInfo", "name: " + name);
        Log.d("login@UserInfo", "token type: " + tokenType);
        Log.d("login@UserInfo", "user token: " + (userToken != null ? "***" : null));
    }

    /**
     * Clears the in-memory profile and removes the stored keys, including "email", so a later
     * UserInfo starts logged out. The in-memory userId and sessionId, and the stored "session_id",
     * are left untouched. It also clears myAppDetails on the v2 API class.
     */
    public void logout(Context context) {
        isLogin = false;
        email = null;
        userToken = null;
        name = null;
        image = null;
        tokenType = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit()
                .remove("email")
                .remove("name")
                .remove("image")
                .remove("token_type")
                .remove("user_id")
                .remove("user_token")
                .apply();
        com.nordevel.android.fiigame.v2.Tools.API.myAppDetails.clear();
    }
    /**
     * Builds the Graph picture URL for that id with width and height both set to size; size 100
     * gives width=100&height=100.
     */
    private String getFacebookImageById(String id, int size) {
        return String.format("https://graph.facebook.com/%s/picture?type=large&width=%d&height=%d", id, size, size);
    }

    /**
     * Keeps the text before the first "=" and appends "=" and the size, so "photo=s96-c" with 100
     * gives "photo=100". A URL with no "=" simply gets "=100" added.
     */
    private String changeGoogleImageSize(String url, int size) {
        String[] str = url.split("=");
        return str[0] + "=" + size;
    }
}
