/*
 * Declares one callback, onReturn, taking no arguments and returning nothing.
 */
package com.dorvevex.f20ad.camera.listener;

public interface ReturnListener {
    void onReturn();
}
