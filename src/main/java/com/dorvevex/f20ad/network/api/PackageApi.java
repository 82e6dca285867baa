package com.dorvevex.f20ad.network.api;

import com.dorvevex.f20ad.model.PackageInfo;
import com.dorvevex.f20ad.model.Response;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit interface for fetching firmware and app package details, each posted as a caller-built
 * RequestBody and wrapped in Response.
 */
public interface PackageApi {

    @POST("obtainfirmware")
    Observable<Response<PackageInfo>> retrieveFirmware(@Body RequestBody requestBody);

    @POST("obtainfirmwarelist")
    Observable<Response<List<PackageInfo>>> retrieveFirmwareNew(@Body RequestBody requestBody);

    @POST("obtainapplication")
    Observable<Response<PackageInfo>> retrieveApp(@Body RequestBody requestBody);
}
