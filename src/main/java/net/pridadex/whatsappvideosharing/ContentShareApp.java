package net.pridadex.whatsappvideosharing;

import android.app.Application;
import android.net.Uri;

import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.engine.DefaultNetworkSession;
import com.giphy.sdk.core.network.engine.NetworkSession;
import com.giphy.sdk.core.network.response.GenericResponse;
import com.giphy.sdk.core.threading.ApiTask;

import java.util.Map;

import net.pridadex.whatsappvideosharing.utils.PreferencesHelper;

/**
 * Sets up the preferences, the device id and the Giphy client before any screen starts. The system
 * property "giphy.url", when set at start, sends each Giphy request to the server that it names at
 * the time of that request.
 */
public class ContentShareApp extends Application {
    public static GPHApiClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesHelper.init(this);
        PreferencesHelper.getInstance().initDeviceId(this);
        final String giphyUrl = System.getProperty("giphy.url");
        if (giphyUrl == null) {
            client = new GPHApiClient(getString(R.string.giphy_api_key));
        } else {
            client = new GPHApiClient(getString(R.string.giphy_api_key), new NetworkSession() {
                private final DefaultNetworkSession session = new DefaultNetworkSession();

                @Override
                public <T extends GenericResponse> ApiTask<T> queryStringConnection(Uri serverUrl, String path, String method, Class<T> responseClass, Map<String, String> queryStrings, Map<String, String> headers) {
                    return session.queryStringConnection(Uri.parse(System.getProperty("giphy.url", giphyUrl)), path, method, responseClass, queryStrings, headers);
                }
            });
        }
    }
}
