/*
 * Builds a new VideoApiService on the fixed base URL through RetrofitClient on every call.
 */
package net.pridadex.whatsappvideosharing.remote;

public class VideoApiUtils {

    public static VideoApiService getVideoApiService() {

        return RetrofitClient.getClient("https://media-api.example/").create(VideoApiService.class);
    }
}
