/* Stand-in for Google Play services sign-in (not served by any registry here): a sign-in service, so only a plain stand-in that lets the app run. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * The sign-in Intent is answered by whatever the run hands back: the result Intent's extras
 * "id", "email", "displayName" and "photoUrl" make the signed-in account; no "id" is a failure,
 * and no Intent at all gives no result.
 */
public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stand_in.SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.getStringExtra("id") == null) {
            return new GoogleSignInResult(new Status("Sign in cancelled"), null);
        }
        String photo = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("displayName"),
                photo == null ? null : Uri.parse(photo), data.getStringExtra("idToken"));
        return new GoogleSignInResult(new Status("SUCCESS"), account);
    }

    public void signOut(GoogleApiClient client) {
    }
}
