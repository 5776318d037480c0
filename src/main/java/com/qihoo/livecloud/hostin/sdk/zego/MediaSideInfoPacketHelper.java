/*
 * Escapes and unescapes byte payloads with emulation prevention bytes, and packs and reads
 * big-endian 4-byte integers. When escaping, a 0x03 byte is inserted before any byte of value 0 to
 * 3 that follows two zero bytes. The output goes into a worst-case direct buffer that is then
 * trimmed to the bytes actually written. extractRawData does the reverse after a header that it
 * copies unchanged. getIntFrom and unpackData split a buffer into its leading 4-byte big-endian
 * value and the bytes after it.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import com.qihoo.livecloud.tools.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class MediaSideInfoPacketHelper {
    private static final String TAG = MediaSideInfoPacketHelper.class.getSimpleName();

    private static final int MEDIA_SIDE_INFO_MEDIA_TYPE_DATA_LENGTH = 4;

    /**
     * Result of preventFromEmulation2: data holds the escaped bytes and finalSize the count of
     * valid bytes in it.
     */
    public static class PreventResult {
        public int finalSize;
        public ByteBuffer data;
    }

    public static ByteBuffer preventFromEmulation(byte[] src) {
        // Worst-case output size, for example 4 source bytes give room for 6. Four zero bytes
        // actually produce 00 00 03 00 00, which is 5 bytes.
        int dstLength = src.length * 3 / 2;
        ByteBuffer dst = ByteBuffer.allocateDirect(dstLength);
        int zeroCount = 0;
        int dp = 0;
        for (int i = 0; i < src.length; i++) {
            // Returns null instead of writing past the allocated buffer.
            if (dp >= dstLength) {
                Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
                return null;
            }
            // zeroCount is the number of consecutive zero bytes since the last escape, capped at 2
            // by this branch.
            if (zeroCount < 2) {
                if (src[i] == 0) {
                    zeroCount++;
                }
                else {
                    zeroCount = 0;
                }
            }
            else {
                // after two zero bytes, a byte <= 3 needs an emulation prevention byte in front
                if ((src[i] & ~3) == 0) {
                    dst.put(dp++, (byte) 3);
                    if (dp >= dstLength) {
                        Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
                        return null;
                    }
                }
                // An inserted 0x03 breaks the run, so a zero written here counts as the first zero
                // of a new run.
                zeroCount = ((src[i] == 0) ? 1 : 0);
            }
            dst.put(dp++, src[i]);
        }
        // Copies the first dp bytes into an exactly sized direct buffer, returned with position 0
        // and limit dp. An empty source skips this and returns a zero-capacity buffer.
        if (dp != dstLength) {
            ((Buffer) dst).rewind();
            ByteBuffer b = ByteBuffer.allocateDirect(dp);
            ((Buffer) dst).limit(dp);
            b.put(dst);
            ((Buffer) b).rewind();
            dst = b;
        }
        return dst;
    }

    /**
     * Same escaping as preventFromEmulation. On overflow it returns the partly filled full-size
     * buffer with finalSize set to src.length instead of returning null.
     */
    public static PreventResult preventFromEmulation2(byte[] src) {

        int dstLength = src.length * 3 / 2;
        ByteBuffer dst = ByteBuffer.allocateDirect(dstLength);
        PreventResult preventResult = new PreventResult();
        int zeroCount = 0;
        int dp = 0;
        for (int i = 0; i < src.length; i++) {
            if (dp >= dstLength) {
                Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
                preventResult.finalSize = src.length;
                preventResult.data = dst;
                return preventResult;
            }
            if (zeroCount < 2) {
                if (src[i] == 0) {
                    zeroCount++;
                }
                else {
                    zeroCount = 0;
                }
            }
            else {
                if ((src[i] & ~3) == 0) {
                    dst.put(dp++, (byte) 3);
                    if (dp >= dstLength) {
                        Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
                        preventResult.finalSize = src.length;
                        preventResult.data = dst;
                        return preventResult;
                    }
                }
                zeroCount = ((src[i] == 0) ? 1 : 0);
            }
            dst.put(dp++, src[i]);
        }
        if (dp != dstLength) {
            ((Buffer) dst).rewind();
            ByteBuffer b = ByteBuffer.allocateDirect(dp);
            ((Buffer) dst).limit(dp);
            b.put(dst);
            ((Buffer) b).rewind();
            dst = b;
        }
        preventResult.finalSize = dp;
        preventResult.data = dst;
        return preventResult;
    }

    /**
     * Reads bytes 0 to 3 with absolute gets, so the position does not change. Bytes 00 00 01 02
     * give 258. length matters only when it is zero, which returns -1.
     */
    public static int getIntFrom(ByteBuffer buf, int length) {

        if (length == 0)
            return -1;

        int ret = 0;
        ret |= (buf.get(0) & 0xff) << 24;
        ret |= (buf.get(1) & 0xff) << 16;
        ret |= (buf.get(2) & 0xff) << 8;
        ret |= (buf.get(3) & 0xff);
        return ret;
    }

    /**
     * Copies headerLength bytes unchanged, then writes 00 00 for every 00 00 03 and drops the 03.
     * For example, a header followed by 00 00 03 01 becomes the header plus 00 00 01.
     */
    public static byte[] extractRawData(byte[] src, int headerLength) {
        int srcLength = src.length;
        ByteBuffer byteBuffer = ByteBuffer.allocate(srcLength);
        int i = 0;
        int j = 0;
        while (i < headerLength) {
            byteBuffer.put(j, src[i]);
            j ++;
            i ++;
        }
        // drop the emulation prevention byte of every 00 00 03 sequence
        while (i + 2 < srcLength) {
            if (src[i] == 0 && src[i + 1] == 0 && src[i + 2] == 3) {
                byteBuffer.put(j ++, src[i]);
                byteBuffer.put(j ++, src[i + 1]);
                i += 3;
            }
            else {
                byteBuffer.put(j ++, src[i]);
                i ++;
            }
        }
        // The last one or two bytes cannot start a 00 00 03 sequence, so they are copied as they
        // are.
        while (i < srcLength) {
            byteBuffer.put(j ++, src[i]);
            i++;
        }
        byte[] rawData;

        // With nothing removed, the backing array is returned directly. Otherwise the first j
        // bytes are copied; because all puts were absolute, the position is still 0.
        if (j == srcLength) {
            rawData = byteBuffer.array();
        }
        else {
            rawData = new byte[j];
            byteBuffer.get(rawData);
        }

        return rawData;
    }

    /**
     * Inverse of getIntFrom: 258 gives {0, 0, 1, 2}.
     */
    public static byte[] intToBytesBig(int i) {
        byte[] b = new byte[4];
        b[0] = (byte)((i >> 24) & 0xFF);
        b[1] = (byte)((i >> 16) & 0xFF);
        b[2] = (byte)((i >> 8) & 0xFF);
        b[3] = (byte)(i & 0xFF);
        return b;
    }

    /**
     * Skips the 4-byte leading value and returns the next length - 4 bytes, which moves buf's
     * position to length. A length below 4 gives a negative array size.
     */
    public static byte[] unpackData(ByteBuffer buf, int length) {
        byte[] rawData = new byte[length - MEDIA_SIDE_INFO_MEDIA_TYPE_DATA_LENGTH];
        ((Buffer) buf).position(MEDIA_SIDE_INFO_MEDIA_TYPE_DATA_LENGTH);
        buf.get(rawData);
        return rawData;
    }
}
