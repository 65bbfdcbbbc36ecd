package org.elnenor.token.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Singleton for the AES encryption of the trust and device-binding signatures.
 */
public class CryptoHelper {

    private static CryptoHelper mInstance;

    private CryptoHelper() {
    }

    public static CryptoHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CryptoHelper();
        }
        return mInstance;
    }

    /**
     * AES/CBC/PKCS5Padding of data under key (16, 24 or 32 bytes) with the 16-byte random key as
     * IV.
     */
    public byte[] encrypt(byte[] data, byte[] key, byte[] random) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(random));
        return cipher.doFinal(data);
    }
}
