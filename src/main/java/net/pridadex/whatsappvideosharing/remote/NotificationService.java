/*
 * Registers a push token through a form-encoded POST with token, os and version fields. The device
 * id goes in a query parameter named device_id, unlike the deviceid used elsewhere.
 */
package net.pridadex.whatsappvideosharing.remote;

import net.pridadex.whatsappvideosharing.models.WSResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NotificationService {

    @FormUrlEncoded
    @Headers({
            "Accept: application/json"
    })
    @POST("/api/push/register")
    Call<WSResponse> sendToken(@Field("token") String token, @Field("os") String os, @Field("version") String version, @Query("device_id") String deviceid);

}
