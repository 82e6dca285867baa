/*
 * Error handler for RxJava subscribe calls that logs the throwable and shows a toast. The toast is
 * picked by exception type: the server message for ApiException, and localized text for timeouts,
 * unresolved hosts and anything else.
 */
package com.dorvevex.f20ad.network.consumer;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.network.ApiException;
import com.dorvevex.f20ad.utilities.UIUtil;

import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import timber.log.Timber;

public class ErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        Timber.e(throwable);

        String msg;

        if (throwable instanceof ApiException) {
            msg = throwable.getMessage();
        } else if (throwable instanceof SocketTimeoutException) {
            msg = App.getInstance().getString(R.string.all_toast_request_timeout);
        } else if (throwable instanceof UnknownHostException) {
            msg = App.getInstance().getString(R.string.all_toast_network_unavailable);
        } else {
            // Only this fallback case goes through onRequestFailed, so a subclass can override it
            // to change generic failures while the specific cases still toast directly.
            msg = App.getInstance().getString(R.string.all_toast_request_failed);
            onRequestFailed(msg);
            return;
        }

        UIUtil.showToast(msg);
    }

    public void onRequestFailed(String msg) {
        UIUtil.showToast(msg);
    }
}
