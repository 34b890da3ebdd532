/*
 * Declares three Retrofit GET endpoints that return audio lists in latest, random or popular
 * order. Each one sends the device id as the deviceid query parameter, along with JSON headers.
 * None takes a page number, so each returns one unpaged list.
 */
package net.pridadex.whatsappvideosharing.remote;

import java.util.List;

import net.pridadex.whatsappvideosharing.models.Example;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface AudioApiService {
    /**
     * The leading slash makes Retrofit resolve the path from the host root of the base URL.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/audios/latest")
    Call<List<Example>>getLatestAudioResponse(@Query("deviceid") String deviceid);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/audios/random")
    Call<List<Example>>getRandomAudioResponse(@Query("deviceid") String deviceid);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/audios/popular")
    Call<List<Example>>getPopularAudioResponse(@Query("deviceid") String deviceid);
}
