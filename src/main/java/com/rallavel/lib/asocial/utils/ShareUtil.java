/*
 * Helpers for sharing: shrinking images to a byte budget, decoding and downscaling image files,
 * building a share caption from a feed or a share link, and small checks on paths, URLs and an
 * installed package. The size helpers share one loop: encode the image, then, while the output in
 * whole kilobytes is over maxKb, encode it again as JPEG at a lower quality. compressBitmapToSize
 * decodes the result back into a Bitmap, and the other size helpers return the bytes. Feed and
 * link captions both go through buildShareText, which puts a fixed ID label before the uid.
 */
package com.rallavel.lib.asocial.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareUtil {
    /**
     * Steps the quality down by 10 from 100 until the JPEG fits. Size is counted in whole
     * kilobytes by integer division, so 50.9 KB passes a 50 KB limit. At worst there are ten more
     * encodes, and the last is at quality 0 whatever its size.
     */
    public static Bitmap compressBitmapToSize(Bitmap src,int maxKb){
        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        int quality=100;
        while(outputStream.toByteArray().length / 1024 > maxKb && quality > 0){
            outputStream.reset();
            quality -= 10;
            if(quality < 0) quality = 10;
            src.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        // If the first full-quality encode already fits, the caller gets src itself rather than a
        // decoded copy.
        if(quality==100)
            return src;
        ByteArrayInputStream bais = new ByteArrayInputStream(outputStream.toByteArray());

        // Otherwise the smaller JPEG bytes are decoded into a new Bitmap, so the returned image
        // carries the compression loss.
        return BitmapFactory.decodeStream(bais, null, null);
    }

    /**
     * 筛选分享图片的尺寸
     */
    public static Bitmap decodeSampledBitmap(String path){
        // The first pass fills only outWidth and outHeight and allocates no pixels; the second
        // pass decodes with the chosen sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;
        int ratio = 1;
        // Example: 1920x1080 is landscape and wider than 480, so the ratio is (int)(1920/480) = 4.
        // 700x1000 gives (int)(1000/800) = 1. A square image keeps ratio 1 at any size. The
        // decoder rounds inSampleSize down to a power of two.
        if(width>height&&width>480)
            ratio = (int)((float)width/480f);
        else if(width<height&&height>800)
            ratio = (int)((float)height/800f);

        // Keeps the sample size at 1 or more.
        if(ratio<=0){
            ratio = 1;
        }
        options.inSampleSize = ratio;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(String path){
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Scales the bitmap down so its longer side is at most maxSide, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap src,int maxSide){
        if(src==null)
            return null;
        int longSide = Math.max(src.getWidth(), src.getHeight());
        if(longSide<=maxSide)
            return src;
        // Example: 1200x800 with maxSide 600 gives scale 0.5 and a 600x400 result. Math.max(1, …)
        // stops a very thin side from rounding to 0, which createScaledBitmap rejects.
        float scale = maxSide / (float) longSide;
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)), Math.max(1, Math.round(src.getHeight() * scale)), true);
    }

    public static byte[] compressPngToSize(Bitmap src,int maxKb){
        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
        // The first encode is lossless PNG, where the quality argument has no effect. When that is
        // over maxKb, the loop encodes again as JPEG, so the returned bytes are PNG only if the
        // first attempt fits.
        src.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        int quality=100;
        while(outputStream.toByteArray().length / 1024 > maxKb && quality > 0){
            outputStream.reset();
            quality -= 10;
            if(quality < 0) quality = 10;
            src.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        return outputStream.toByteArray();
    }

    /**
     * Same quality loop as compressBitmapToSize, but returns the encoded bytes; a limit the image
     * can't reach ends at quality 0.
     */
    public static byte[] compressJpegToSize(Bitmap src,int maxKb){
        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        int quality=100;
        while(outputStream.toByteArray().length / 1024 > maxKb && quality > 0){
            outputStream.reset();
            quality -= 10;
            if(quality < 0) quality = 10;
            src.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        return outputStream.toByteArray();
    }

    public static byte[] compressThumbnail(Bitmap src,int maxKb) {
        int width = 200;
        // Scales to a fixed width of 200 px and keeps the proportion: 1000x750 becomes 200x150,
        // since 750*200/1000 = 150.
        int dstHeight = src.getHeight() * width / src.getWidth();
        Bitmap bitmap = Bitmap.createScaledBitmap(src, width, dstHeight, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            int quality = 80;
            // Uses >=, so the output must be strictly under maxKb. Qualities tried are 80, 60, 40
            // and 20; then 0 is replaced by 10. The next step goes negative, and a last encode at
            // 5 ends the loop whatever its size.
            while (baos.toByteArray().length / 1024 >= maxKb) {
                quality = quality - 20;
                baos.close();
                baos = null;
                baos = new ByteArrayOutputStream();
                if (quality == 0) {
                    quality = 10;
                } else if (quality < 0) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 5, baos);
                    break;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recycles the scaled copy once its bytes are in baos.
        bitmap.recycle();
        return baos.toByteArray();
    }

    public static String buildFeedShareText(BaseFocusFeed feed) {
        if (feed == null) {
            return "";
        }
        String srcUid = "";
        if(feed.author!=null)
        	srcUid = feed.author.getDisplayUidOrUid();
        // For a video feed whose origin has an author, that author's uid replaces the feed
        // author's. With no author at all, the caption is the label with an empty uid.
        if(feed instanceof VideoFeed){
            //视频，需发起人uid
            VideoFeed videoFeed = (VideoFeed) feed;
            if(videoFeed.origin!=null && videoFeed.origin.author!=null){
            	srcUid = videoFeed.origin.author.getDisplayUidOrUid();
            }
        }
        return buildShareText(srcUid);
    }
    
    public static String buildShareText(String uid) {
    	return "快呀ID:" + uid;
    }

    /**
     * The watermark text of a clip recorded in a live room, from the room's share link: the same
     * "ID" line as a feed's, for the anchor that the link's author parameter names; empty when the
     * link names none.
     */
    public static String getShareText(String shareUrl) {
        if (shareUrl == null) {
            return "";
        }
        // getQueryParameter returns null when the parameter is absent; a link ending in
        // "?author=123" yields the caption for 123.
        String author = Uri.parse(shareUrl).getQueryParameter("author");
        return author == null || author.isEmpty() ? "" : buildShareText(author);
    }
    
    public static final boolean isGifPath(String path) {
        if (path == null) {
            return false;
        }
        // The check is case-sensitive, so "a.GIF" is not treated as a GIF.
        if (path.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    public static boolean isQqInstalled(Context context){
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // installed false.
            packageManager.getPackageInfo("com.tencent.mobileqq", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // QQ 未安装
        }
        return installed;
    }
    
    public static final boolean isFileExists(String filepath){
        if(filepath==null)
            return false;
        File file = new File(filepath);
        // exists() is also true for a directory.
        if(file.exists()){
            return true;
        }
        return false;
    }

    public static final boolean isHttpUrl(String url) {
        if(null != url && (url.startsWith("http://") || url.startsWith("https://"))) return true;

        return false;
    }
}
