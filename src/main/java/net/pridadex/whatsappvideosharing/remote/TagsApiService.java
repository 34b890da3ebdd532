/*
 * Fetches the category list, from a path ending in .json, and the tag list. Both are unpaged GETs
 * with JSON headers and no device id.
 */
package net.pridadex.whatsappvideosharing.remote;

import java.util.List;

import net.pridadex.whatsappvideosharing.models.Category;
import net.pridadex.whatsappvideosharing.models.Tag;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface TagsApiService{
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/categories.json")
    Call<List<Category>>getCategories();

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/tags")
    Call<List<Tag>>getTags();
}
