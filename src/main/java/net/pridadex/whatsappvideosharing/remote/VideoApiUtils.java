package net.pridadex.whatsappvideosharing.remote;

public class VideoApiUtils {

    /**
     * Returns a VideoApiService bound to the media API base URL.
     */
    public static VideoApiService getSOService() {

        return RetrofitClient.getClient("https://media-api.example/").create(VideoApiService.class);
    }
}
