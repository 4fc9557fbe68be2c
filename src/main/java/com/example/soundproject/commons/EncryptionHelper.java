/*
 * Base64-decodes the text, then decrypts it with a fixed key using AES/ECB/PKCS5Padding and
 * returns the plaintext as UTF-8.
 */
package com.example.soundproject.commons;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//设备二维码解密：二维码内容为设备码经AES加密后的Base64文本
public class EncryptionHelper {
    private static final String KEY = "SoundProject2020"; //AES密钥(16位)

    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("utf-8"), "AES"));
        // Malformed Base64 or wrong padding throws here, and the exception goes straight to the
        // caller.
        byte[] bytes = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(bytes, "utf-8");
    }
}
