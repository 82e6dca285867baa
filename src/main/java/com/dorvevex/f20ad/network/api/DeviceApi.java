/*
 * Retrofit interface for device endpoints: uploading operation records and fetching the newest
 * firmware details, both authenticated by a Token header.
 */
package com.dorvevex.f20ad.network.api;

import com.dorvevex.f20ad.model.DeviceFirmwareInfo;
import com.dorvevex.f20ad.model.Response;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DeviceApi {

    @Headers({
            "Content-Type: application/json",
            "Device-Type: android"
    })
    @POST("record/record/recordsupload")
    Observable<Response<Object>> uploadOperationRecords(@Header("Token") String token, @Body String records);

    @GET("manage/version/new")
    Observable<Response<DeviceFirmwareInfo>> retrieveLatestFirmwareInfo(@Header("Token") String token, @Header("Device-Type") String deviceType);

}
