package com.dorvevex.f20ad.network;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.network.api.MediaApi;
import com.dorvevex.f20ad.network.api.MediaApiNew;
import com.dorvevex.f20ad.network.api.PackageApi;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services of the server. The address follows the "server" setting at each
 * call.
 */
public class ApiGenerator {

    private static final String BASE_URL = "https://video.example/api/app/";

    private static Retrofit retrofit() {
        // Scalars comes first so that String bodies are passed as they are, not as JSON strings.
        return new Retrofit.Builder()
                .baseUrl(App.getInstance().getServerUrl(BASE_URL))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static MediaApi getMediaApi() {
        return retrofit().create(MediaApi.class);
    }

    public static MediaApiNew getMediaApiNew() {
        return retrofit().create(MediaApiNew.class);
    }

    public static PackageApi getPackageApi() {
        return retrofit().create(PackageApi.class);
    }
}
