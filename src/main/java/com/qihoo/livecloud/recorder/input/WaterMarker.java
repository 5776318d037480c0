/*
 * Stamps a translucent bitmap into NV21 frames in place. enableWaterMark validates the image,
 * rotates it to the configured frame rotation, maps the caller's position into frame pixels and
 * checks the fit. It then caches the result as NV21 plus a full-resolution alpha plane via
 * transformARGB2NV21, and addWaterMark blends that cache into each frame. All state is static and
 * shared by every instance, so setMediaSetting must run before enableWaterMark to take effect.
 */
package com.qihoo.livecloud.recorder.input;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.tools.Logger;

public class WaterMarker {
    private static final String TAG = "WaterMark";
    /**
     * Watermark as NV21: w*h luma bytes, then w*h/2 interleaved V,U bytes.
     */
    static byte[] _nv21Array;
    static byte[] _alphaArray;
    static float _alpha;
    /**
     * Watermark top-left in frame pixels after rotation mapping; _w and _h are its rotated size.
     */
    static int _x;
    static int _y;
    static int _w;
    static int _h;
    static int _bgw = 1280;// source width
    static int _bgh = 720; // source height
    /**
     * Read by addWaterMark; set only when every check in enableWaterMark passes.
     */
    static boolean _doWatermark;
    static int _rotate = 90;

    @Deprecated
    public static void addWaterMark(byte[] bgData, int bgw, int bgh) {
        // When enabled, bgData must be a bgw-wide NV21 frame; the rectangle was bounds-checked
        // against _bgw and _bgh, not against these arguments.
        if (!_doWatermark)
            return;
        int shiftX = _x;
        int shiftY = _y;
        int width = _w;
        int height = _h;
        byte[] wmData = _nv21Array;
        byte[] alphaArray = _alphaArray;

        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                int i = w + h * width;
                // Luma blends with the 16 offset removed and restored: wmY byte 235 (219) at alpha
                // 255 over srcY byte 16 (0) gives 218+0+16 = 234, since >>8 divides by 256, not
                // 255.
                int wmY = (wmData[i] & 0xFF) - 16;
                int wmAlpha = alphaArray[i] & 0xFF;
                int srcY = (bgData[(h + shiftY) * bgw + shiftX + w] & 0xFF) - 16;
                int dstAlpha = 255 - (alphaArray[i] & 0xFF);
                int dstY = ((wmAlpha * wmY) >> 8) + ((dstAlpha * srcY) >> 8) + 16;
                // A byte below 16 makes a negative term, and >> keeps the sign, hence the clamp
                // before the byte cast.
                if (dstY < 0) {
                    dstY = 0;
                } else if (dstY > 255) {
                    dstY = 255;
                }
                bgData[(h + shiftY) * bgw + shiftX + w] = (byte) dstY;

            }
        }
        int userBufferWidth = bgw;
        int userBufferHeight = bgh;

        int wmUVOffset = width * height;
        int UVoffset = 0;
        // Frame chroma starts at bgw*bgh, with bgw bytes per row and each row covering two luma
        // rows; for example, 1280x720 with shiftX 100 and shiftY 50 gives 921600+25*1280+100 =
        // 953700.
        int bgUVOffset = userBufferWidth * userBufferHeight + shiftY / 2 * userBufferWidth + shiftX;
        // height/2 chroma rows of width bytes each, blended without the luma offset.
        for (int h = 0; h < height / 2; h++) {
            for (int w = 0; w < width; w++) {
                int wmUV = wmData[wmUVOffset + UVoffset + w] & 0xFF;
                // alpha is full resolution: UV row h maps to alpha row 2h
                int wmAlpha = alphaArray[UVoffset * 2 + w] & 0xFF;
                int srcUV = bgData[bgUVOffset + h * userBufferWidth + w] & 0xFF;
                int dstAlpha = 255 - (alphaArray[UVoffset * 2 + w] & 0xFF);
                int dstUV = (wmAlpha * wmUV + dstAlpha * srcUV) >>> 8;
                if (dstUV < 0)
                    dstUV = 0;
                else if (dstUV > 255)
                    dstUV = 255;

                bgData[bgUVOffset + h * userBufferWidth + w] = (byte) dstUV;

            }

            UVoffset += width;
        }
    }

    /**
     * Needs nv21 of width*height*3/2 bytes and alpha of width*height bytes; each pixel gives a Y
     * byte, and each 2x2 block gives one V,U pair taken from its top-left pixel, not averaged.
     */
    public static void transformARGB2NV21(byte[] nv21, byte[] alpha, int[] argbs, int width, int height) {
        final int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Sign-extends when alpha is 128 or more, so the mask on the next line is needed.
                int A = argbs[index] >> 24;
                A &= 0xff;
                int R = (argbs[index] >> 16) & 0xFF;
                int G = (argbs[index] >> 8) & 0xFF;
                int B = argbs[index] & 0xFF;
                // well known RGB to YUV algorithm
                int y = ((66 * R + 129 * G + 25 * B + 128) >>> 8) + 16;
                // For opaque white, y = (220*255+128)>>>8 + 16 = 219+16 = 235, and u and v reduce
                // to 128>>8 = 0 plus 128.
                int u = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                int v = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                //        RGB to YUV
                //        Y = 0.299R + 0.587G + 0.114B ;
                //        U = –0.169R – 0.331G + 0.5B + 128;
                //        V = 0.5R – 0.419G – 0.081B + 128;
                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.

                // ---Y---
                nv21[yIndex++] = (byte) (y < 0 ? 0 : (y > 255 ? 255 : y));
                // ---VU---
                if (j % 2 == 0 && index % 2 == 0) {
                    // An even j makes j*width even, so index parity equals i parity; V precedes U
                    // as NV21 requires.
                    nv21[uvIndex++] = (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
                    nv21[uvIndex++] = (byte) (u < 0 ? 0 : (u > 255 ? 255 : u));
                }
                alpha[j * width + i] = (byte) A;

                index++;
            }
        }
    }

    @Deprecated
    public void enableWaterMark(boolean enable, Bitmap img, int x, int y, float alpha) {
        // Cleared first so every early return, OutOfMemoryError included, leaves the watermark
        // off.
        _doWatermark = false;
        if (!enable) {
            _doWatermark = false;
            return;
        } else if (!img.hasAlpha()) {
            _doWatermark = false;
            return;
        } else if (!(img.getWidth() % 2 == 0 && img.getHeight() % 2 == 0)) {
            _doWatermark = false;
            return;
        }
        Bitmap rotate;
        switch (_rotate) {
            case 0:
                _w = img.getWidth();
                _h = img.getHeight();
                _x = x;
                _y = y;
                // The >= test means the mark must end before the last column and row: with _bgw
                // 1280 and _w 200, _x 1079 passes but 1080 is rejected.
                if (_x + _w >= _bgw || _y + _h >= _bgh || _x < 0 || _y < 0) {
                    _doWatermark = false;
                    if (Logger.LOG_ENABLE) {
                        Logger.e(TAG, "enableWaterMark _x:" + _x + "_w:" + _w + "_y:" + _y + "_h:" + _h + "_bgw:" + _bgw
                                + "_bgh:" + _bgh);
                    }
                    return;
                }
                // No copy is made here, so getNV21fromBitmap recycles the caller's own bitmap.
                rotate = img;
                break;
            case 90:
                Matrix matrix = new Matrix();
                matrix.setRotate(270, img.getWidth() / 2.0F, img.getHeight() / 2.0F);
                try {
                    rotate = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    return;
                }

                _w = rotate.getWidth();
                _h = rotate.getHeight();
                _x = y;
                // x now counts up from the frame bottom: _bgh 720, x 20 and _h 100 give _y 600; y
                // becomes the column.
                _y = _bgh - x - _h;

                if (_x + _w >= _bgw || _y + _h >= _bgh || _x < 0 || _y < 0) {
                    _doWatermark = false;
                    if (Logger.LOG_ENABLE) {
                        Logger.e(TAG, "enableWaterMark _x:" + _x + "_w:" + _w + "_y:" + _y + "_h:" + _h + "_bgw:" + _bgw
                                + "_bgh:" + _bgh);
                    }
                    return;
                }
                break;
            case 180:
                Matrix matrix1 = new Matrix();
                matrix1.setRotate(180, img.getWidth() / 2.0F, img.getHeight() / 2.0F);
                try {
                    rotate = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix1, true);
                } catch (OutOfMemoryError e) {
                    return;
                }
                _w = rotate.getWidth();
                _h = rotate.getHeight();
                _x = _bgw - x - _w;
                _y = _bgh - y - _h;

                if (_x + _w >= _bgw || _y + _h >= _bgh || _x < 0 || _y < 0) {
                    _doWatermark = false;
                    if (Logger.LOG_ENABLE) {
                        Logger.e(TAG, "enableWaterMark _x:" + _x + "_w:" + _w + "_y:" + _y + "_h:" + _h + "_bgw:" + _bgw
                                + "_bgh:" + _bgh);
                    }
                    return;
                }
                break;
            case 270:
                Matrix matrix2 = new Matrix();
                matrix2.setRotate(90, img.getWidth() / 2.0F, img.getHeight() / 2.0F);
                try {
                    rotate = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix2, true);
                } catch (OutOfMemoryError e) {
                    return;
                }
                _w = rotate.getWidth();
                _h = rotate.getHeight();
                _x = _bgw - y - _w;
                _y = x;

                // Here the x extent is tested against _bgw and the y extent against _bgh, as in
                // the other cases.
                if (_x + _w >= _bgw || _y + _h >= _bgh || _x < 0 || _y < 0) {
                    _doWatermark = false;
                    if (Logger.LOG_ENABLE) {
                        Logger.e(TAG, "enableWaterMark _x:" + _x + "_w:" + _w + "_y:" + _y + "_h:" + _h + "_bgw:" + _bgw
                                + "_bgh:" + _bgh);
                    }
                    return;
                }
                break;
            default:
                _doWatermark = false;
                return;

        }

        _doWatermark = true;
        _alpha = alpha;
        getNV21fromBitmap(_w, _h, rotate);

    }

    /**
     * width and height must equal the bitmap's size for getPixels; fresh static buffers replace
     * the old ones, and the bitmap is recycled, so it must not be used again.
     */
    @Deprecated
    void getNV21fromBitmap(int width, int height, Bitmap bitmap) {
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        _nv21Array = new byte[width * height * 3 / 2];
        _alphaArray = new byte[width * height];
        transformARGB2NV21(_nv21Array, _alphaArray, argb, width, height);
        //free the bitmap
        bitmap.recycle();
    }

    /**
     * Rotation and size only feed enableWaterMark's mapping and bounds checks, so a change applies
     * from its next call.
     */
    @Deprecated
    public void setMediaSetting(MediaSettings setting) {
        _rotate = setting.getRotate();
        _bgw = setting.getSourceWidth();
        _bgh = setting.getSourceHeight();
    }
}
