/* Stand-in for the Facebook SDK (not served by any registry here): a sign-in service, so only a plain stand-in that lets the app run. */
package com.facebook;

public abstract class ProfileTracker {
}
