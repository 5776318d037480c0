/*
 * Sets up a shared image loader for chat images and offers helpers that size image-message
 * bubbles, decode large photos at reduced resolution and undo their EXIF rotation. The static
 * block runs once when the class is first used, reading the context from
 * PepperGroupChatApplication to size the memory cache and configure the loader, so that context
 * needs to be set before any member is touched. decodeScaleImage chains the other helpers: a
 * bounds-only decode, a sample size from those bounds, a real decode, then rotation by the EXIF
 * angle.
 */
package com.qihoo.qchatkit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.face.ImChatUitl;
import com.bralefen.utils.FileUtilsLite;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchatkit.imageloader.cache.disc.impl.UnlimitedDiskCacheKIT;
import com.qihoo.qchatkit.imageloader.cache.memory.impl.LruMemoryCacheKIT;
import com.qihoo.qchatkit.imageloader.core.DisplayImageOptionsKIT;
import com.qihoo.qchatkit.imageloader.core.ImageLoaderConfigurationKIT;
import com.qihoo.qchatkit.imageloader.core.ImageLoaderKIT;
import com.qihoo.qchatkit.imageloader.core.assist.ImageScaleTypeKIT;
import com.qihoo.qchatkit.imageloader.core.assist.QueueProcessingTypeKIT;
import com.qihoo.qchatkit.imageloader.core.display.RoundedBitmapDisplayerKIT;
import com.qihoo.qchatkit.imageloader.core.display.SimpleBitmapDisplayerKIT;
import com.qihoo.qchatkit.utils.GlobalUtils;

import java.io.File;
import java.io.IOException;

public class ImageUtils {


    private static DisplayImageOptionsKIT avator_options;
    private static DisplayImageOptionsKIT icon_options;

    /**
     * Initialized before the static block below in textual order, so the disk cache built there
     * gets this directory.
     */
    private static File cacheDir = new File(getImageCacheDir()+"/Imageload");

    private static ImageLoaderKIT mImageLoaderKIT ;

    static {
        // Fallback memory class in megabytes when no context is set yet; the loader builder below
        // then receives that null context as well.
        int memoryClasspPerApp = 8;
        if(PepperGroupChatApplication.getContext()!=null){
            ActivityManager manager = (ActivityManager)PepperGroupChatApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            memoryClasspPerApp = manager.getMemoryClass();
        }
        // A quarter of the app's memory class in bytes, e.g. a memory class of 64 gives
        // 64*1024*1024/4 = 16,777,216 bytes for the memory cache.
        int memorySize = memoryClasspPerApp*1024*1024/4;

        icon_options = new DisplayImageOptionsKIT.Builder()
                .showImageOnLoading(R.drawable.default_head)
                .showImageForEmptyUri(R.drawable.default_head)                    // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_head)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleTypeKIT.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedBitmapDisplayerKIT(50))
                .build();

        avator_options =
                new DisplayImageOptionsKIT.Builder()
                        .showImageOnLoading(R.drawable.default_head)
                        .showImageForEmptyUri(R.drawable.default_head)                    // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.drawable.default_head)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .imageScaleType(ImageScaleTypeKIT.NONE)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .displayer(new SimpleBitmapDisplayerKIT())
                        .build();

        // Disk cache of up to 30 MB and 500 files; loads run on 10 threads in first-in-first-out
        // order.
        ImageLoaderConfigurationKIT config = new ImageLoaderConfigurationKIT.Builder(PepperGroupChatApplication.getContext())
                .threadPoolSize(10)
                .threadPriority(6)
                .tasksProcessingOrder(QueueProcessingTypeKIT.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCacheKIT(memorySize))
                .memoryCacheSize(memorySize)
                .discCache(new UnlimitedDiskCacheKIT(cacheDir))
                .discCacheSize(30*1024*1024)
                .discCacheFileCount(500)
                .writeDebugLogs()
                .build();

        mImageLoaderKIT = ImageLoaderKIT.getInstance();
        mImageLoaderKIT.init(config);
    }

    public static void calcWidthHeight(ImageMessageBody message){
        if (null == message) return;

        // A height of 0 means the size is unknown, so a square of 80 dp is used instead.
        if (0 == message.getHeight()){
            message.setWidth(ImChatUitl.dip2px(AppEnvLite.getContext(),80));
            message.setHeight(ImChatUitl.dip2px(AppEnvLite.getContext(),80));
        } else {
            DisplayMetrics dm = new DisplayMetrics();

            dm = AppEnvLite.getContext().getResources().getDisplayMetrics();
            int dispayWidth;
            // Takes the width in portrait and the height in landscape, so the cap follows the same
            // physical screen edge in both orientations.
            if (AppEnvLite.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                dispayWidth = dm.widthPixels;
            }else{
                dispayWidth = dm.heightPixels;
            }

            // Both sides are capped at half that edge while keeping the aspect ratio, e.g. edge
            // 1080 gives 540, and a 1200x800 image scales by 0.45 to 540x360; images already
            // within 540 keep their size.
            int maxLength = dispayWidth/2;
            int msgWidth = message.getWidth();
            int msgHeight = message.getHeight();
            if(msgWidth>maxLength||msgHeight>maxLength){
                float scale;
                if (msgWidth>msgHeight){
                    scale = (float)maxLength/msgWidth;
                    message.setWidth(maxLength);
                    message.setHeight((int) (msgHeight*scale));
                }else{
                    scale = (float)maxLength/msgHeight;
                    message.setHeight(maxLength);
                    message.setWidth((int) (msgWidth*scale));
                }
            }
        }
    }




    /**
     * Uses the larger of the height and width ratios, the one for the dimension that overshoots
     * most, and 1 when the image already fits; e.g. 4000x3000 against 640x960 gives width ratio 6
     * and height ratio 3, so 6.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options , int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // integer division: ratios are truncated before rounding
            final int heightRatio = Math.round(height / reqHeight);
            final int widthRatio = Math.round(width / reqWidth);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    public static Bitmap decodeScaleImage(String imagePath, int scaleWidth, int scaleHeight){
        // The first decode only fills outWidth and outHeight, so no pixels are allocated before
        // the sample size is known.
        BitmapFactory.Options options = getBitmapOptions(imagePath);
        options.inSampleSize = calculateInSampleSize(options,scaleWidth,scaleHeight);

        // Must be reset, otherwise the second decodeFile would again return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath,options);
        int digree = readPictureDegree(imagePath);
        // A null bitmap from an unreadable file is returned as is; for a rotated photo the
        // original is recycled once the rotated copy exists, and the caller owns only the returned
        // bitmap.
        if (null != bitmap && digree != 0){
            Bitmap bitmap1 = rotaingImageView(digree,bitmap);
            bitmap.recycle();
            return bitmap1;
        }
        return bitmap;
    }

    public static BitmapFactory.Options getBitmapOptions(String imagePath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath,options);

        return options;

    }
    public static String getImageCacheDir(){
        return FileUtilsLite.getBaseDir()+"Cache";
    }

    /**
     * Loads synchronously through the shared loader, so it blocks the calling thread; an empty or
     * null uri gives null without touching the loader.
     */
    public static Bitmap loadIcon(String uri){
        if (TextUtils.isEmpty(uri)) return null;
        return mImageLoaderKIT.loadImageSync(uri);
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; normal, missing, mirrored or
     * unreadable cases, including an IOException, all yield 0.
     */
    public static int readPictureDegree(String path){
        int degree = 0;
        try{
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Creates a new filtered bitmap rather than changing the source, which decodeScaleImage
        // then recycles; width and height swap for 90 and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void showAvator(String uri, ImageView view) {
        // An empty uri shows the default head at once instead of going through the loader's
        // empty-uri image.
        if (TextUtils.isEmpty(uri))
            view.setImageDrawable(GlobalUtils.getBitmapDrawable(R.drawable.default_head));
        else
            mImageLoaderKIT.displayImage(uri, view, avator_options);
    }

    public static final int SCALE_IMAGE_WIDTH = 640;
    public static final int SCALE_IMAGE_HEIGHT = 960;
}
