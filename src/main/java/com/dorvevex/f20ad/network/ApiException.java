/*
 * Checked exception whose message is shown to the user by the error handlers.
 */
package com.dorvevex.f20ad.network;

public class ApiException extends Exception {

    public ApiException(String msg) {
        super(msg);
    }
}
