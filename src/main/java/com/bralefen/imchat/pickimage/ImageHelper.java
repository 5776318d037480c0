/*
 * Prepares picked images for sending. compressOrigin and compressThumb read the EXIF rotation,
 * decode the file at a fixed width (1080 or 300) with the height kept in proportion, rotate the
 * pixels, and save a JPEG-style copy named by the MD5 of the source path. The image-producing
 * methods return ImageParam. createParam instead copies a content Uri to a file and describes it.
 * ImageParam also parses a stored JSON description back into url, width and height. The
 * singleton's public instance methods are synchronized, so compress and copy calls run one at a
 * time.
 */
package com.bralefen.imchat.pickimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.MediaStoreCompat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageHelper {
    private static ImageHelper instance;

    private ImageHelper() {}

    /**
     * Finds the largest power of two that still leaves half the image above the target on both
     * axes. For 4000x3000 with a 1080x810 target, the halves are 2000x1500. At 1 neither 1500<=810
     * nor 2000<=1080 holds, so it tries 2, where 750<=810 and 2 is returned. The decode is then
     * 2000x1500, which scaleBitmap brings down to 1080x810.
     */
    private int calcSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        if ((height <= reqHeight) && (width <= reqWidth))
            return sampleSize;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        for (; ; ) {
            if (((halfHeight / sampleSize <= reqHeight) || (halfWidth / sampleSize <= reqWidth)))
                return sampleSize;
            sampleSize *= 2;
        }
    }

    /**
     * Lazy singleton; the class lock makes two first calls share one instance.
     */
    public static ImageHelper getInstance() {
        synchronized (ImageHelper.class) {
            if (instance == null)
                instance = new ImageHelper();
            return instance;
        }
    }

    /**
     * Builds {"url","width","height"}; a JSONException is ignored, so any keys put before it
     * remain.
     */
    private String buildParamJson(String urlString, int width, int height){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url",urlString);
            jsonObject.put("width",width);
            jsonObject.put("height",height);
        }catch (JSONException e){
        }
        return jsonObject.toString();
    }

    /**
     * Maps only the 90, 180 and 270 EXIF values to degrees. Normal, mirrored or transposed
     * orientations, a missing tag or an unreadable file all give 0.
     */
    private int readRotation(String srcPath){
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(srcPath);
            int orientation = exifInterface.getAttributeInt("Orientation",ExifInterface.ORIENTATION_NORMAL);
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation =  270;
                    break;
            }
        }catch (Exception e){

        }
        return rotation;
    }

    /**
     * Stretches to exactly width x height without filtering, so it does not keep the aspect ratio
     * itself. The input is recycled when a new bitmap comes back, so callers must not use it
     * afterwards.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height){
        Bitmap out = Bitmap.createScaledBitmap(bitmap, width, height, false);
        if(bitmap != out){
            bitmap.recycle();
        }
        return out;
    }

    /**
     * On OutOfMemoryError the input is returned unrotated. The input is recycled only when a
     * separate rotated copy was made.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation){
        if(null == bitmap){
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap out = null;
        try {
            out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }catch (OutOfMemoryError error){
        }
        if(null == out){
            out = bitmap;
        }
        if(bitmap != out){
            bitmap.recycle();
        }
        return out;
    }

    /**
     * options must come from a bounds-only decode so outWidth and outHeight are filled in for
     * calcSampleSize. Returns null if the file cannot be decoded.
     */
    public Bitmap decodeScaled(BitmapFactory.Options options, String srcPath, int max_w, int max_h){
        options.inSampleSize = calcSampleSize(options, max_w, max_h);
        options.inJustDecodeBounds = false;
        Bitmap out = BitmapFactory.decodeFile(srcPath, options);
        if(null == out){
            return null;
        }
        // The power-of-two decode is usually larger than the target, so this brings it to the
        // exact requested size.
        out = scaleBitmap(out,max_w,max_h);
        return out;
    }

    /**
     * Sizes of 0 fall back to 300. The ImageParam url field here holds the JSON string from
     * buildParamJson, not the file path.
     */
    public synchronized ImageParam createParam(String targetFilePath, Uri imgUri, int max_w, int max_h){
        if(max_w == 0){
            max_w = 300;
        }
        if(max_h == 0){
            max_h = 300;
        }
        File tagetFile = new File(targetFilePath);
        MediaStoreCompat.INSTANCE.copyUriToFile(imgUri,tagetFile);
        String paramJson = buildParamJson(targetFilePath,max_w, max_h);
        return new ImageParam(paramJson,max_w,max_h);
    }

    /**
     * Width is fixed at 1080 and height keeps the aspect ratio, e.g. 4000x3000 gives 1080x810.
     * Smaller images are scaled up too. Width and height are computed before rotation, and are
     * reported swapped for 90 and 270 degree images to match the saved file.
     */
    public synchronized ImageParam compressOrigin(String srcPath){
        int rotation = readRotation(srcPath);
        final int max_edge = 1080;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        final int max_w = max_edge;
        final int max_h = (int)(((double)max_w / (double)options.outWidth)*(double)options.outHeight);
        bitmap = decodeScaled(options, srcPath, max_w, max_h);
        bitmap = rotateBitmap(bitmap, rotation);
        // The same source path always maps to the same file name, so compressing it again
        // overwrites the earlier copy.
        String destPath = DiskUtils.getOriginImageDir() + MD5Util.md5(srcPath);
        BitmapUtilsLite.saveBitmap(bitmap, new File(destPath), 100);
        // Here url is the plain saved path, unlike compressThumb and createParam, which put a JSON
        // string in it.
        return new ImageParam(destPath, (rotation % 180 == 0) ? max_w : max_h, (rotation % 180 == 0) ? max_h : max_w);
    }

    /**
     * Same pipeline as compressOrigin with a 300px width and save quality 30, into the thumb
     * directory. The result carries the JSON description and rotation-adjusted sizes, e.g. a 90
     * degree 4000x3000 photo gives w=225, h=300.
     */
    public synchronized ImageParam compressThumb(String srcPath){
        int rotation = readRotation(srcPath);
        final int max_edge = 300;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        final int max_w = max_edge;
        final int max_h = (int)(((double)max_w / (double)options.outWidth)*(double)options.outHeight);
        bitmap = decodeScaled(options, srcPath, max_w, max_h);
        bitmap = rotateBitmap(bitmap, rotation);
        String destPath = DiskUtils.getThumbImageDir() + MD5Util.md5(srcPath);
        BitmapUtilsLite.saveBitmap(bitmap, new File(destPath), 30);
        int w = (rotation % 180 == 0) ? max_w : max_h;
        int h = (rotation % 180 == 0) ? max_h : max_w;
        String paramJson = buildParamJson(destPath, w, h);
        return new ImageParam(paramJson, w, h);
    }

    public static class ImageParam{
        public String url;
        public String url2;
        public int width;
        public int height;
        public String rawJson;
        public ImageParam(String url, int width, int height){
            this.url = url;
            this.width = width;
            this.height = height;
        }
        /**
         * Prefers url2 over url. rawJson is kept only when the chosen address starts with "http:".
         * Any parse failure is swallowed, so fields set before it stay and the rest remain null or
         * 0.
         */
        public ImageParam(String rawJson){
            try{
                JSONObject jsonObject = new JSONObject(rawJson);
                if(jsonObject.has("url2")){
                    this.url2 = jsonObject.optString("url2");
                }
                if(TextUtils.isEmpty(url2)){
                    if(jsonObject.has("url")){
                        this.url = jsonObject.optString("url");
                        if(this.url.startsWith("http:")){
                            this.rawJson = rawJson;
                        }
                    }
                }else{
                    if(url2.startsWith("http:")){
                        this.rawJson = rawJson;
                    }
                }
                if(jsonObject.has("sign2")){
                    String sign2 = jsonObject.optString("sign2");
                }
                String sign = jsonObject.optString("sign");
                // optInt gives 0 for a missing key, and 0x0 also falls into the small-image branch
                // below.
                this.width = jsonObject.optInt("width");
                this.height = jsonObject.optInt("height");
                // small images are scaled up so the shorter side... the longer side reaches the minimum size
                final float minS = DisplayUtils.dip2px(60);
                // Only when both sides are under minS is the longer side raised to minS and the
                // other scaled by the same factor. If minS were 180px, 120x60 gives k=120/180,
                // height 60/k=90, width 180, so 180x90.
                if(this.width < minS && this.height < minS){
                    if(this.width > this.height){
                        float k = ((float)this.width / minS);
                        this.height = (int)(((float)this.height/k));
                        this.width = (int)minS;
                    }else{
                        float minW = minS;
                        float k = ((float)this.height / minW);
                        this.width = (int)(((float)this.width/k));
                        this.height = (int)minS;
                    }
                }
            }catch (Exception e){

            }
        }
    }
}
