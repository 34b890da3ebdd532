package net.pridadex.whatsappvideosharing.remote;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * A Retrofit with the Gson converter for baseUrl. The system property "backend.url", when
     * set, replaces every base URL. Callbacks arrive on the main thread.
     */
    public static Retrofit getClient(String baseUrl) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("backend.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
    }
}
