/*
 * Static helpers for RxJava pipelines over the server's Response wrapper. They move work to the IO
 * scheduler with results on the main thread, and unwrap the data field when the status code means
 * success. checkInternet supplies a Callable that probes name resolution.
 */
package com.dorvevex.f20ad.network;

import com.dorvevex.f20ad.model.Response;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.util.concurrent.Callable;

public class Transformer {

    public static <T> Function<Response<T>, T> checkStatus() {
        return response -> {
            // Only codes 1 and 10001 count as success; any other code becomes an ApiException
            // carrying the server's msg.
            if (response.code == 1 || response.code == 10001) {
                return response.data;
            } else {
               throw new ApiException(response.msg);
            }
        };
    }

    public static <T> ObservableTransformer<T, T> switchSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<Response<T>, T> switchSchedulersAndCheckStatus() {
        // map comes after observeOn, so the status check and any ApiException run on the main
        // thread.
        return upstream -> upstream
                .compose(switchSchedulers())
                .map(checkStatus());
    }

    public static Callable<Boolean> checkInternet() {
        return () -> {
            // getByName throws UnknownHostException when the name cannot be resolved, so the
            // Callable fails instead of returning false.
            InetAddress inetAddress = InetAddress.getByName("www.vendor.example");
            return inetAddress != null && !inetAddress.getHostAddress().equals("");
        };
    }
}
