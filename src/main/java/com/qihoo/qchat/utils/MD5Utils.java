/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex.
 */
package com.qihoo.qchat.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密的工具类
 */
public class MD5Utils {

    /**
     * 获取MD5加密后的字符串
     *
     * @param src 原字符串
     * @return 返回加密后的字符串
     */
    public static String getMD5(String src) {
        String res;
        try {
            // 生成消息摘要：
            MessageDigest alga = MessageDigest.getInstance("MD5");
            byte[] digesta = alga.digest(src.getBytes("UTF-8"));

            // 转16进制字符串
            StringBuilder hex = new StringBuilder(digesta.length * 2);
            for (byte b : digesta) {
                // Pads bytes below 0x10 so each byte gives two characters: 0x0A becomes 0a, and a
                // digest string has 32 characters.
                if ((b & 0xFF) < 0x10) {
                    hex.append("0");
                }

                hex.append(Integer.toHexString(b & 0xFF));
            }

            res = hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
            // impossible flow path
            res = "0123456789ABCDEF" + System.nanoTime();
        }

        // If MD5 or UTF-8 is unavailable, res is a constant prefix followed by System.nanoTime()
        // rather than a hash.
        return res;
    }
}
