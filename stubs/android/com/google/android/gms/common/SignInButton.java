/* Stand-in for Google Play services sign-in (not served by any registry here): a sign-in service, so only a plain stand-in that lets the app run. */
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {
    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;
    private Scope[] scopes;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
        setColorScheme(COLOR_LIGHT);
    }

    public void setColorScheme(int colorScheme) {
        setBackgroundColor(colorScheme == COLOR_DARK ? Color.rgb(66, 133, 244) : Color.WHITE);
        setTextColor(colorScheme == COLOR_DARK ? Color.WHITE : Color.DKGRAY);
    }

    public void setScopes(Scope[] scopes) {
        this.scopes = scopes;
    }
}
