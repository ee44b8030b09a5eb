/* Stand-in for Google Play services sign-in (not served by any registry here): a sign-in service, so only a plain stand-in that lets the app run. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
