package com.dorvevex.f20ad.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply envelope. Codes 1 and 10001 mean success; otherwise msg tells why.
 */
public class Response<T> {
    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public T data;
}
