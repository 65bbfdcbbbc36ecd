package upi.remote;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The credential component's cryptography: hashes, the device's signing key in the
 * AndroidKeyStore, the session AES key and the check of the server's risk params.
 */
public class CryptoHelper {

    private SecretKey aesKey;

    /**
     * SHA-256 of the UTF-8 text.
     */
    public byte[] hash(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String base64Hash(String text) {
        return Base64.encodeToString(hash(text), Base64.NO_WRAP);
    }

    private KeyStore loadKeyStore() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Makes the device's RSA signing key (SHA-512, PSS) under the alias deviceKey, or keeps the
     * one there when the device already has a wallet. The token names that key: the hash of the
     * alias and the public key.
     */
    public String createDeviceToken(String deviceKey, Boolean hasExistingDeviceWallet) throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        if (!hasExistingDeviceWallet || !loadKeyStore().containsAlias(deviceKey)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(deviceKey, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setKeySize(2048)
                    .setDigests(KeyProperties.DIGEST_SHA512)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS)
                    .build());
            generator.generateKeyPair();
        }
        return base64Hash(deviceKey + getPublicKeyString(deviceKey));
    }

    /**
     * A new AES-256 key for this session, the same one on each call.
     */
    public SecretKey getAesKey() throws NoSuchAlgorithmException {
        if (aesKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            aesKey = generator.generateKey();
        }
        return aesKey;
    }

    /**
     * Base64 (X.509 encoding) of the public key kept under alias.
     */
    public String getPublicKeyString(String alias) throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        return Base64.encodeToString(loadKeyStore().getCertificate(alias).getPublicKey().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * AES/GCM with a fresh 12-byte IV; returns Base64 of IV followed by the cipher text.
     */
    public String encrypt(String data, String base64AesKey) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(base64AesKey, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The server's risk params hold "riskRules" (Base64 JSON) and "arqc", the Base64 SHA-256 of
     * the session id followed by riskRules: they must have been made for this session, unaltered.
     */
    public boolean verifyServerRiskParams(JSONObject serverRiskParams, String sessionId) {
        String riskRules = serverRiskParams.optString("riskRules");
        return !riskRules.isEmpty() && base64Hash(sessionId + riskRules).equals(serverRiskParams.optString("arqc"));
    }

    /**
     * The certificate from its Base64 DER encoding.
     */
    public static X509Certificate parseCertificate(String certificate) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.decode(certificate, Base64.DEFAULT)));
    }
}
