/*
 * Signs text for Alipay requests with an RSA private key. AuthInfoUtils.getRequestInfo uses it and
 * treats a null return as failure.
 */
package com.netease.oauth.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * 算法名称
     */
    private static final String ALGORITHM = "RSA";

    /**
     * 签名算法
     */
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * Decodes the Base64 PKCS#8 key, signs the UTF-8 bytes with SHA1WithRSA and returns Base64.
     * Any failure returns null, such as bad Base64, a bad key or null content.
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64.decode(privateKey, Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature
                    .getInstance(SIGN_ALGORITHMS);

            signature.initSign(priKey);
            signature.update(content.getBytes(DEFAULT_CHARSET));

            byte[] signed = signature.sign();

            // NO_WRAP keeps the signature on one line for URL-encoding as a single value.
            return Base64.encodeToString(signed, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
