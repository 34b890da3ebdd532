/*
 * Declares the paged media endpoints, where nature, page and order or tag are path segments and
 * the device id is a query parameter. The presenter builds a service from this interface for every
 * load, load-more and tag-filter request.
 */
package net.pridadex.whatsappvideosharing.remote;

import java.util.List;

import net.pridadex.whatsappvideosharing.models.Example;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MediaApiService {
    /**
     * For example, nature "video", page 2 and method "latest" give
     * /api/v1/video/2/latest?deviceid=…
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/{nature}/{page}/{method}")
    Call<List<Example>>getMediaResponse(@Path("nature") String nature, @Path("page") int page, @Path("method")String method,@Query("deviceid")String deviceid);

    /**
     * The tag goes before the literal "tag" segment and the page comes last:
     * /api/v1/{nature}/{tag}/tag/{page}.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/{nature}/{tag}/tag/{page}")
    Call<List<Example>> getMediaByTag(@Path("nature") String nature,@Path("tag") String tag,@Path("page") int page,@Query("deviceid") String deviceid);

    /**
     * Keyword search, where the page number fills the segment between "by" and "keyword".
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/search/{keyword}/by/{next}/keyword")
    Call<List<Example>> getSearchQueryResults(@Path("keyword") String keyword,@Path("next") int next,@Query("deviceid")String deviceid);
}
