/*
 * Wraps triple-DES in CBC mode with PKCS5 padding for string data. Decryption runs in Java through
 * javax.crypto, while encryption, QR handling and request signing go to native code from the
 * encrypt library. The Context-free methods rely on mContext, which the application sets once at
 * startup. Both DES helpers share the same key-extension and default-IV rules, so a string
 * encrypted by one can be read by the other with the same key and IV.
 */
package com.lanmenix.util;

import app.core.util.text.Strings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Encrypt {
    @SuppressLint("StaticFieldLeak")

    public static Context mContext;

    static {
        // Runs when the class is first initialized; without it every native call below throws
        // UnsatisfiedLinkError.
        System.loadLibrary("encrypt");
    }

    public native static String encryptQr(Context context, String[] strings);

    public native static String decryptQr(Context context, String s, int i, int i1);

    public native static String getReqSign(Context context, String[] keys, String[] values);

    public native static String des3EncodeCBC(Context context, String string, String key, String iv);

    public native static String des3DecodeCBC(Context context, String string, String key, String iv);

    /**
     * Same as the native call, but it supplies the stored mContext.
     */
    public static String getReqSign(String[] keys, String[] values) {
        return getReqSign(mContext, keys, values);
    }

    private static final String DES_PADDING = "desede/CBC/PKCS5Padding";

    /**
     * DES解密
     *
     * @param src 密文
     * @param key 密钥
     * @param iv  密钥偏移量
     * @return 解密得到的明文
     */
    public static String desDecrypt(String src, String key, String... iv) {
        // Only an exact 8-character key is extended. A key shorter than 24 bytes makes
        // DESedeKeySpec throw, and the catch then returns src.
        if (key.length() == 8) {    /* 本地的key强制填充为24位，关键个性化用*/
            key = Strings.append(key, "0000000000000000");
        }

        String ivString = "12347890";
        // Only the first varargs value is used, and the fixed default applies when none is given.
        // CBC needs an 8-byte IV, so another length fails in init and src comes back.
        if (iv != null && iv.length != 0) {
            ivString = iv[0];
        }

        try {
            // 生成密钥
            DESedeKeySpec desKeySpec = new DESedeKeySpec(key.getBytes());
            SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
            SecretKey sKey = factory.generateSecret(desKeySpec);

            // 解密
            Cipher cipher = Cipher.getInstance(DES_PADDING);
            IvParameterSpec spec = new IvParameterSpec(ivString.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, sKey, spec);
            // The input must be Base64. Malformed Base64 or bad padding also ends in the catch.
            byte[] outData = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));

            return new String(outData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get no error, only their input back unchanged, so a returned value may still
            // be ciphertext.
            return src;
        }
    }

    /**
     * DES加密
     *
     * @param src 明文
     * @param key 密钥
     * @param iv  密钥偏移量
     * @return 加密得到的密文
     */
    public static String desEncrypt(String src, String key, String... iv) {
        if (key.length() == 8) {    /* 本地的key强制填充为24位，关键个性化用 */
            key = Strings.append(key, "0000000000000000");
        }

        String ivString = "12347890";
        if (iv != null && iv.length != 0) {
            ivString = iv[0];
        }

        // Encryption runs natively with the stored context, and surrounding whitespace is trimmed
        // from the result.
        return des3EncodeCBC(mContext, src, key, ivString).trim();
    }

}
