/* Stand-in for the Facebook SDK (not served by any registry here): a sign-in service, so only a plain stand-in that lets the app run. */
package com.facebook;

/** The signed-in stand-in account: made from the extras that the login result hands back. */
public class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final String name;
    private final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
