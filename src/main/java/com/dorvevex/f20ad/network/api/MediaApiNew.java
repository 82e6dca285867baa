package com.dorvevex.f20ad.network.api;

import com.dorvevex.f20ad.model.CloudVideo;
import com.dorvevex.f20ad.model.DocumentInfo;
import com.dorvevex.f20ad.model.Response;
import com.dorvevex.f20ad.model.TemplateSource;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit interface whose endpoints all take a prebuilt okhttp RequestBody, leaving body encoding
 * to the caller.
 */
public interface MediaApiNew {
    @POST("obtaintypes")
    Observable<String> retrieveCategories(@Body RequestBody requestBody);

    @POST("obtainvideos")
    Observable<Response<List<CloudVideo>>> retrieveVideos(@Body RequestBody requestBody);

    @POST("obtaintemplates")
    Observable<Response<List<TemplateSource>>> retrieveTemplates(@Body RequestBody requestBody);

    @POST("getdocument")
    Observable<Response<DocumentInfo>> retrieveHelp(@Body RequestBody requestBody);
}
