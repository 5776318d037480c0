package com.bralefen.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of files (download and upload checks) and of strings (cache names, logged tokens). */
public class SecurityUtils {

    /** The file's MD5 as 32 lower-case hex characters; null when it cannot be read. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder(32);
            for (byte b : md.digest()) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String md5(String text) {
        return MD5Util.md5(text);
    }

    public static String hash(String text) {
        return MD5Util.md5(text);
    }

    public static String hashString(String text) {
        return MD5Util.md5(text);
    }

    /** A digest of a secret (e.g. a push token) that can be logged without showing it. */
    public static String digest(String secret) {
        return MD5Util.md5(secret);
    }
}
