package com.qihoo.qpush.report.storage;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The hash of the report agent's ids: the MD5 of the text as 32 hex digits.
 */
public class HashUtil {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(CommonUtil.toUtf8Bytes(text));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Throwable e) {
            CommonUtil.logException("HashUtil", "", e);
            return "";
        }
    }
}
