/* Stand-in for Google Play services sign-in (not served by any registry here): a sign-in service, so only a plain stand-in that lets the app run. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final Status status;
    private final GoogleSignInAccount account;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public Status getStatus() {
        return status;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
