/* Stand-in for the Facebook SDK (not served by any registry here): a sign-in service, so only a plain stand-in that lets the app run. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (!FacebookSdk.isFacebookRequestCode(requestCode)) return false;
                    FacebookCallback<LoginResult> callback = LoginManager.getInstance().callbackFor(this);
                    if (callback == null) return false;
                    // A non-OK result, a missing Intent or a missing "id" is always reported as a
                    // cancel, so onError is never called here, unlike the SDK, which reports login
                    // errors through onError.
                    if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
                        callback.onCancel();
                        return true;
                    }
                    AccessToken token = new AccessToken(data.getStringExtra("id"),
                            data.getStringExtra("name"), data.getStringExtra("email"));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                    return true;
                }
            };
        }
    }
}
