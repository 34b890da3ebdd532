/*
 * Process-wide wrapper over one private SharedPreferences file, reached through static typed
 * getters and setters. init must run before any other call, because every static accessor
 * dereferences the single instance it creates. Later init calls are ignored. The instance also
 * keeps a device id, which is copied into the "userId" preference on the first run and read back
 * from there on later runs.
 */
package net.pridadex.whatsappvideosharing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

public class PreferencesHelper {
    public static final String CONTENTSSHARE_PREFERENCES = "contentShare_Preferences";
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    public static final String SAVED_MEDIA_ID = "SAVED_MEDIA_ID";

    public static final String SELECTED_MEDIA_TYPE_ID = "MediaTypeID";
    public static final String SAVED_MEDIA = "savedMedia";

    private static PreferencesHelper sInstance;
    private final SharedPreferences mPreference;
    private String deviceID;

    public static PreferencesHelper getInstance() {
        return sInstance;
    }

    private PreferencesHelper(Context context) {
        mPreference = context.getSharedPreferences(CONTENTSSHARE_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesHelper(context);
        }
    }


    /**
     * commit writes the change before returning, on the calling thread, so callers block until the
     * write completes.
     */
    public static void setPreference(String key, String value) {
        sInstance.mPreference.edit().putString(key, value).commit();
    }

    public static void setPreference(String key, boolean value) {
        sInstance.mPreference.edit().putBoolean(key, value).commit();
    }

    public static String getPreference(String key, String defaultValue) {
        return sInstance.mPreference.getString(key, defaultValue);
    }

    public static boolean getPreference(String key, boolean defaultValue) {
        return sInstance.mPreference.getBoolean(key, defaultValue);
    }

    public static void setPreference(String key, int value) {
        sInstance.mPreference.edit().putInt(key, value).commit();
    }

    public static void setPreference(String key, long value) {
        sInstance.mPreference.edit().putLong(key, value).commit();
    }

    public static long getPreference(String key, long defaultValue) {
        return sInstance.mPreference.getLong(key, defaultValue);
    }

    public static int getPreference(String key, int defaultValue) {
        return sInstance.mPreference.getInt(key, defaultValue);
    }

    /**
     * A stored "userId" takes precedence over the current ANDROID_ID, so the id stays fixed once
     * saved. deviceID is reread from the preference on both branches.
     */
    public void initDeviceId(Context applicationContext) {
        if (getPreference("userId", null) == null) {
            deviceID = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            setPreference("userId", deviceID);
        }

        deviceID = getPreference("userId", null);
        Log.d("DEVICEID",deviceID);
    }

    /**
     * Returns an empty string until initDeviceId has run on this instance.
     */
    public String getDeviceId() {
        if (deviceID != null)
            return deviceID;

        return "";
    }
}
