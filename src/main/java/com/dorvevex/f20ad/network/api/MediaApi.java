/*
 * Retrofit interface for the media library. It lists categories, lists videos in a category,
 * fetches one video, and reports a download. Each query value is passed as a String, so paging and
 * limit numbers must be formatted by the caller.
 */
package com.dorvevex.f20ad.network.api;

import com.dorvevex.f20ad.model.MediaCloudCategory;
import com.dorvevex.f20ad.model.MediaCloudVideo;
import com.dorvevex.f20ad.model.Response;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MediaApi {

    @GET("media/categories")
    Observable<Response<List<MediaCloudCategory>>> retrieveCategories(@Query("field") String field, @Query("ids") String categoryIds, @Query("limit") String limit, @Query("page") String page, @Query("order") String order);

    @GET("media/lists/getCategoryPostLists")
    Observable<Response<List<MediaCloudVideo>>> retrieveVideos(@Query("category_id") String categoryId, @Query("field") String field, @Query("limit") String limit, @Query("page") String page, @Query("order") String order);

    /**
     * Returns a single video object rather than a list, looked up by id.
     */
    @GET("media/media")
    Observable<Response<MediaCloudVideo>> retrieveVideo(@Query("id") String videoId);

    @Headers("Device-Type: android")
    @FormUrlEncoded
    @POST("videoUrl/videos/downloadCount")
    Observable<Response<String>> indicateDownloaded(@Header("Token") String token, @Field("id") String videoId);

}
