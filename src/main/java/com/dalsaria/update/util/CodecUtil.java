/*
 * Turns text into Base64 of its UTF-8 bytes without line breaks and back; decode undoes encode and
 * throws on input that is not Base64.
 */
package com.dalsaria.update.util;

import android.util.Base64;

/**
 * 更新协议的文本编码：UTF-8字节的Base64，不换行
 */
public class CodecUtil {
    public static String encode(String text) throws Exception {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public static String decode(String text) throws Exception {
        return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
    }
}
