/*
 * RxJava observer that ties a request to a progress dialog. Cancelling the dialog disposes the
 * subscription, and either terminal event dismisses it. Errors become a toast chosen by exception
 * type, and completion can show a success toast. Emitted items are ignored, so it suits calls
 * whose result is not needed.
 */
package com.dorvevex.f20ad.network;

import android.app.Dialog;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.utilities.UIUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import timber.log.Timber;

public class NetworkProgressSubscriber<T> implements Observer<T> {

    private final Dialog dialog;
    private Disposable disposable;
    private boolean showCompleteMsg;

    public NetworkProgressSubscriber(Dialog progressDialog) {
        showCompleteMsg = false;
        dialog = progressDialog;
        // The disposable is only set once onSubscribe runs, so the cancel listener relies on
        // subscription having already happened.
        progressDialog.setOnCancelListener(dialogInterface -> disposable.dispose());
    }

    public NetworkProgressSubscriber(Dialog progressDialog, boolean showCompleteMsg) {
        this(progressDialog);
        this.showCompleteMsg = showCompleteMsg;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    /**
     * Items are dropped on purpose; callers that need the value must handle it upstream.
     */
    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
        dialog.dismiss();
        Timber.e(e);

        String msg;
        // ApiException carries the server's own message, so it is shown unchanged; other known
        // network failures map to localized strings.
        if (e instanceof ApiException) {
            msg = e.getMessage();
        } else if (e instanceof SocketTimeoutException) {
            msg = App.getInstance().getString(R.string.all_toast_request_timeout);
        } else if (e instanceof UnknownHostException) {
            msg = App.getInstance().getString(R.string.all_toast_network_unavailable);
        } else {
            msg = App.getInstance().getString(R.string.all_toast_request_failed);
        }
        UIUtil.showToast(msg);
    }

    @Override
    public void onComplete() {
        // The success toast is off unless the two-argument constructor passed true.
        if (showCompleteMsg) {
            UIUtil.showToast(R.string.all_success);
        }

        dialog.dismiss();
    }

}
