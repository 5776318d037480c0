/*
 * Wraps AES in CBC mode with PKCS5 padding for whole byte arrays. A string key is cut or
 * zero-padded to nBits/8 bytes, and the IV is the first 16 key bytes with the leading four
 * optionally replaced by yhm. Encrypter and Decrypter each build one Cipher in init and use it in
 * encrypt or decrypt, so init must run first. init swallows failures, and the later call rethrows
 * them as an IllegalStateException. simpleEncrypt and simpleDecrypt run init and one operation on
 * a fresh instance.
 */
package com.qihoo.qchat.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {
    private static final String TAG = "qchat.aesHelper";

    /**
     * Needs key to hold at least 16 bytes, so an nBits below 128 makes arraycopy throw, which init
     * then catches.
     */
    private static byte[] convertIV(byte[] key, int yhm) {
        int ivLen = 16;
        byte[] newIV = new byte[ivLen];
        System.arraycopy(key, 0, newIV, 0, ivLen);

        // the first 4 bytes of the IV are replaced by yhm (big endian) when it is non-zero
        if (yhm != 0) {
            // For example, yhm 0x01020304 sets IV bytes 0 to 3 to 01 02 03 04, and IV bytes 4 to
            // 15 stay equal to key bytes 4 to 15.
            newIV[3] = (byte) (yhm & 0xFF);
            newIV[2] = (byte) ((yhm >> 8) & 0xFF);
            newIV[1] = (byte) ((yhm >> 16) & 0xFF);
            newIV[0] = (byte) ((yhm >> 24) & 0xFF);
        }

        return newIV;
    }

    private static byte[] ensureKey(String key, int nBits) throws Exception {
        int keyLen = nBits / 8;
        // getBytes uses the platform default charset. With nBits 128, a 3-byte key gets 13 zero
        // bytes appended and a 20-byte key keeps only its first 16.
        byte[] keyBin = key.getBytes();

        if (keyBin.length > keyLen) {
            byte[] copy = new byte[keyLen];
            System.arraycopy(keyBin, 0, copy, 0, keyLen);

            return copy;
        } else if (keyBin.length < keyLen) {
            byte[] fill = new byte[keyLen];
            System.arraycopy(keyBin, 0, fill, 0, keyBin.length);

            return fill;
        }

        return keyBin;
    }

    public static byte[] simpleDecrypt(String key, int nBits, int yhm, byte[] data) throws Exception {
        AesHelper.Decrypter decrypter = new AesHelper.Decrypter();
        decrypter.init(key, nBits, yhm);

        return decrypter.decrypt(data);
    }

    public static byte[] simpleEncrypt(String key, int nBits, int yhm, byte[] data) throws Exception {
        AesHelper.Encrypter encrypter = new AesHelper.Encrypter();
        encrypter.init(key, nBits, yhm);

        return encrypter.encrypt(data);
    }

    public static class Decrypter {
        private Cipher cipher;
        /**
         * Holds the exception caught in init so decrypt can attach it as the cause.
         */
        private Exception initError;

        public byte[] decrypt(byte[] data) throws Exception {
            if (this.cipher == null) {
                throw new IllegalStateException("cipher not initialized", this.initError);
            }
            return this.cipher.doFinal(data);
        }

        public void init(String key, int nBits, int yhm) {
            try {
                byte[] cipherKey = AesHelper.ensureKey(key, nBits);
                SecretKeySpec keySpec = new SecretKeySpec(cipherKey, "AES");

                byte[] iv = AesHelper.convertIV(cipherKey, yhm);
                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                this.cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            } catch (Exception e) {
                this.initError = e;
                e.printStackTrace();
                Logger.i(AesHelper.TAG, e.toString());
                this.cipher = null;
            }
        }
    }

    public static class Encrypter {
        private Cipher cipher;
        private Exception initError;

        public byte[] encrypt(byte[] data) throws Exception {
            if (this.cipher == null) {
                throw new IllegalStateException("cipher not initialized", this.initError);
            }
            return this.cipher.doFinal(data);
        }

        public void init(String key, int nBits, int yhm) {
            try {
                byte[] cipherKey = AesHelper.ensureKey(key, nBits);
                SecretKeySpec keySpec = new SecretKeySpec(cipherKey, "AES");

                byte[] iv = AesHelper.convertIV(cipherKey, yhm);
                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                this.cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            } catch (Exception e) {
                this.initError = e;
                e.printStackTrace();
                Logger.i(AesHelper.TAG, e.toString());
                this.cipher = null;
            }
        }
    }
}
