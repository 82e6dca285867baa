package com.dorvevex.f20ad.utilities;

import android.util.Base64;

public class Base64Utils {

    /**
     * Base64 without line breaks, to go into a form field.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
