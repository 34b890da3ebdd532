/*
 * Declares three Retrofit GET endpoints that return video lists in latest, random or popular
 * order. Each one sends the device id as the deviceid query parameter and takes no page, so it
 * returns a single list.
 */
package net.pridadex.whatsappvideosharing.remote;

import java.util.List;

import net.pridadex.whatsappvideosharing.models.Example;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface VideoApiService {

    /**
     * The leading slash resolves the path from the host root of the base URL.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/videos/latest")
    Call<List<Example>>getLatestVideoResponse(@Query("deviceid")String deviceid);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/videos/random")
    Call<List<Example>>getRandomVideoResponse(@Query("deviceid")String deviceid);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/videos/popular")
    Call<List<Example>>getPopularVideoResponse(@Query("deviceid")String deviceid);
}
