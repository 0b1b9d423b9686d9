/*
 * Stand-in for the app's native library "encrypt" (libencrypt.so), which is not part of
 * this source tree. It holds only the natives of com.lanmenix.util.Encrypt that the code calls:
 *
 *   des3EncodeCBC(context, text, key, iv): 3DES-CBC with PKCS5 padding (OpenSSL's libcrypto),
 *       the 24-byte key and 8-byte iv as given, the cipher text Base64-encoded, so that
 *       Encrypt.desDecrypt reads back what Encrypt.desEncrypt wrote.
 *   getReqSign(context, keys, values): the request signature of this stand-in: the pairs
 *       joined as "key1=value1&key2=value2..." in the given order, hashed with MD5 and
 *       written as 32 upper-case hex digits.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

JNIEXPORT jstring JNICALL
Java_com_lanmenix_util_Encrypt_des3EncodeCBC(JNIEnv *env, jclass clazz, jobject context,
                                            jstring text, jstring key, jstring iv) {
    const char *src = (*env)->GetStringUTFChars(env, text, NULL);
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    const char *v = (*env)->GetStringUTFChars(env, iv, NULL);
    int len = (int) strlen(src), outLen = 0, finalLen = 0;
    unsigned char *cipher = malloc(len + 16);
    unsigned char *base64 = malloc(4 * ((len + 16) / 3 + 1) + 1);
    jstring result = NULL;

    if (strlen(k) >= 24 && strlen(v) >= 8) {
        EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
        if (EVP_EncryptInit_ex(ctx, EVP_des_ede3_cbc(), NULL, (const unsigned char *) k,
                               (const unsigned char *) v)
            && EVP_EncryptUpdate(ctx, cipher, &outLen, (const unsigned char *) src, len)
            && EVP_EncryptFinal_ex(ctx, cipher + outLen, &finalLen)) {
            EVP_EncodeBlock(base64, cipher, outLen + finalLen);
            result = (*env)->NewStringUTF(env, (const char *) base64);
        }
        EVP_CIPHER_CTX_free(ctx);
    }
    free(cipher);
    free(base64);
    (*env)->ReleaseStringUTFChars(env, text, src);
    (*env)->ReleaseStringUTFChars(env, key, k);
    (*env)->ReleaseStringUTFChars(env, iv, v);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_lanmenix_util_Encrypt_getReqSign(JNIEnv *env, jclass clazz, jobject context,
                                         jobjectArray keys, jobjectArray values) {
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    unsigned char digest[EVP_MAX_MD_SIZE];
    unsigned int digestLen = 0;
    char hex[2 * EVP_MAX_MD_SIZE + 1];
    jsize count = (*env)->GetArrayLength(env, keys);

    EVP_DigestInit_ex(ctx, EVP_md5(), NULL);
    for (jsize i = 0; i < count; i++) {
        jstring key = (*env)->GetObjectArrayElement(env, keys, i);
        jstring value = (*env)->GetObjectArrayElement(env, values, i);
        const char *k = (*env)->GetStringUTFChars(env, key, NULL);
        const char *v = (*env)->GetStringUTFChars(env, value, NULL);
        if (i > 0) {
            EVP_DigestUpdate(ctx, "&", 1);
        }
        EVP_DigestUpdate(ctx, k, strlen(k));
        EVP_DigestUpdate(ctx, "=", 1);
        EVP_DigestUpdate(ctx, v, strlen(v));
        (*env)->ReleaseStringUTFChars(env, key, k);
        (*env)->ReleaseStringUTFChars(env, value, v);
    }
    EVP_DigestFinal_ex(ctx, digest, &digestLen);
    EVP_MD_CTX_free(ctx);
    for (unsigned int i = 0; i < digestLen; i++) {
        sprintf(hex + 2 * i, "%02X", digest[i]);
    }
    hex[2 * digestLen] = '\0';
    return (*env)->NewStringUTF(env, hex);
}
