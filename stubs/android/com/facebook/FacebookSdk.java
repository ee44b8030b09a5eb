/* Stand-in for the Facebook SDK (not served by any registry here): a sign-in service, so only a plain stand-in that lets the app run. */
package com.facebook;

public final class FacebookSdk {
    /** The request code that the stand-in login activity result comes back with. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookSdk() {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode == LOGIN_REQUEST_CODE;
    }
}
