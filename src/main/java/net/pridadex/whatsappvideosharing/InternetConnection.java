/*
 * Reads the active network fresh from the system ConnectivityManager on each call, with nothing
 * cached.
 */
package net.pridadex.whatsappvideosharing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {

    /**
     * True when the active network is connected.
     */
    public static boolean checkConnection(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active; that case answers false
        // instead of failing.
        return networkInfo != null && networkInfo.isConnected();
    }
}
