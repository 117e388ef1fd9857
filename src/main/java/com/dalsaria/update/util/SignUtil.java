/*
 * Returns the MD5 digest of the text's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.dalsaria.update.util;

import java.security.MessageDigest;

/**
 * 请求签名：UTF-8字节的MD5，小写十六进制
 */
public class SignUtil {
    public static String sign(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            // %02x keeps leading zeros and treats bytes as unsigned: byte 5 gives 05 and byte -1
            // gives ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
