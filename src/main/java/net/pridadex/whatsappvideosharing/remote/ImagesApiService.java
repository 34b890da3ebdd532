/*
 * Declares three Retrofit GET endpoints that return image lists in latest, random or popular
 * order. Each one passes the device id as the deviceid query parameter and sends JSON headers. No
 * page parameter exists, so each call yields a single list.
 */
package net.pridadex.whatsappvideosharing.remote;

import java.util.List;

import net.pridadex.whatsappvideosharing.models.Example;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface ImagesApiService {
    /**
     * Because the path starts with a slash, any path in the base URL is replaced, not appended to.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/images/latest")
    Call<List<Example>> getLatestImagesResponse(@Query("deviceid") String deviceid);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/images/random")
    Call<List<Example>>getRandomImagesResponse(@Query("deviceid") String deviceid);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/images/popular")
    Call<List<Example>>getPopularImagesResponse(@Query("deviceid") String deviceid);
}
