// Stand-in for the Crashlytics crash reporter (not served): it logs the keys it is given.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
        Log.d("Crashlytics", "user " + identifier);
    }

    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + " = " + value);
    }
}
