/*
 * Declares two overloads that post a video with a title, a description and a base64 image to the
 * same add/video endpoint. One sends multipart parts with the video as a file part, and the other
 * sends form fields with the video itself base64-encoded.
 */
package net.pridadex.whatsappvideosharing.remote;

import java.util.List;

import net.pridadex.whatsappvideosharing.models.Example;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UploadApiService {

    /**
     * Only this multipart variant sends the device id, as a query parameter.
     */
    @Headers({
            "Accept: application/json"
    })
    @POST("/api/v1/add/video")
    @Multipart
    Call<List<Example>> uploadVideo(@Part("title") RequestBody title, @Part("description") RequestBody description, @Part("base64_image") RequestBody base64Image, @Part MultipartBody.Part video,@Query("deviceid")String deviceid);


    @Headers({
            "Accept: application/json"
    })
    @FormUrlEncoded
    @POST("/api/v1/add/video")
    Call<List<Example>> uploadVideo(@Field("title") String title, @Field("description") String description, @Field("base64_image") String base64_image, @Field("base64_video") String base64_video);


}
