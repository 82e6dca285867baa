package com.dorvevex.f20ad.utilities;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import timber.log.Timber;

public class RSAUtils {

    /**
     * Encrypts data with an RSA public key given as Base64 of its X.509 encoding (PKCS#1 v1.5
     * padding); null when the key or the data is unusable.
     */
    public static byte[] encryptData(byte[] data, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }
}
