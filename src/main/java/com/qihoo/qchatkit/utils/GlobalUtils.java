/*
 * Static helpers for the chat UI. They cover activity launching and transition animations, a
 * shared main-thread Handler, keyboard, network and permission checks, text checks, file-size
 * formatting, storage folder lookup, and bitmap scaling and corner rounding. Three image-fitting
 * methods share one scaling rule: compressBitmapByWH with an Activity, setDataByWH and
 * getFitDrawable. Under that rule a landscape image is scaled so its height matches dimen T11, and
 * any other image so its width matches T10 on screens up to 720 px wide or T11 on wider ones. Each
 * of the three writes its result size into the static newWidth and newHeight fields, so those
 * fields hold only the most recent call's result.
 */
package com.qihoo.qchatkit.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.didiglobal.booster.instrument.ShadowToast;
import com.bralefen.env.AppEnvLite;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.push.ALog;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GlobalUtils {
    public static final int CHAT_NO_NET = 57;

    public static final int PUBLISH_PLACARD_DIALOG_MODE_LOADING = 53;
    public static final int PUBLISH_PLACARD_DIALOG_MODE_SUCCESS = 54;
    public static final int PUBLISH_PLACARD_DIALOG_MODE_FAILURE = 55;
    public static final int PUBLISH_PLACARD_DIALOG_MODE_CLEAR = 56;
    public static final String fromIM = "from_im";
    public static final String packageName = AppEnvLite.getPackageName();
    public static final String className = "com.bralefen.profile.ta.PersonalActivity";
    public static final String CaneraClassName =  "com.bralefen.imchat.pickimage.TakePicActivity";
    private static Handler handler;
    private static final int SOFT_KEYBOARD_FLAGS = 0;

    private static final int IMAGE_MODE_ONE = 30;
    private static final int IMAGE_MODE_TWO = 31;
    private static final int IMAGE_MODE_THREE = 32;
    public static int imageMode;
    /**
     * Width and height in pixels of the bitmap produced or computed by the latest fit call. Every
     * caller shares these fields, so read them right after the call and on the same thread.
     */
    public static int newWidth;
    public static int newHeight;


    /**
     * Returns true only for the two codes -9998 and -9999; every other code, including 0, gives
     * false.
     */
    public static boolean checkErrorInit(Context context, int errorCode) {
        return -9998 == errorCode || -9999 == errorCode ;
    }

    /**
     * Passes the uid as a decimal string extra named "userid", plus a fixed "from" marker. If no
     * activity matches packageName and className, startActivity throws ActivityNotFoundException.
     */
    public static void throwPackageStartActivity(Activity activity, String packageName, String className, long uid) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        String uidStr = String.valueOf(uid);
        intent.putExtra("userid", uidStr);
        intent.putExtra("from", "group_chat");
        activity.startActivity(intent);
    }

    /**
     * A null bitmap gives null instead of an empty drawable.
     */
    public static BitmapDrawable BitmapToDrawable(Context context, Bitmap bp) {
        if (bp != null) {
            return new BitmapDrawable(context.getResources(), bp);
        } else {
            return null;
        }
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
        // Android honours overridePendingTransition only right after finish or startActivity, so
        // the override must follow finish directly.
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public static void goActivity(Activity activity) {
        // Sets only the enter and exit animations and starts nothing itself; call it immediately
        // after startActivity.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static Handler getHandler() {
        // The Handler is created lazily on the first call and then reused, so every caller posts
        // to the same main-looper Handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }


    /**
     * bitmap转为圆角
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (null == bitmap) {
            return null;
        }
        // Draws an opaque white rounded rectangle on a transparent ARGB_8888 canvas the size of
        // the source. It then draws the source with SRC_IN, which keeps source pixels only where
        // the rectangle is opaque, so the corners outside the radius stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xffffffff;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent first, because SRC_IN takes its shape from the
        // destination alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    //bitmap为UI界面进行裁剪使用的方法
    public static BitmapDrawable getRoundBitmapDrawable(Bitmap bitmap) {
        if (bitmap != null) {
            // A radius of half the width turns a square bitmap into a circle; for example, 100x100
            // gives radius 50.
            return new BitmapDrawable(toRoundCorner(bitmap, bitmap.getWidth() / 2));
        } else {
            return null;
        }
    }



    public static BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
        if (bitmap != null) {
            // The corner radius comes from the chat_image_radius dimension, read through the
            // application context.
            return new BitmapDrawable(toRoundCorner(bitmap, PepperGroupChatApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.chat_image_radius)));
        } else {
            return null;
        }
    }

    public static BitmapDrawable getBitmapDrawable(int resId) {
        // Assumes the resource is a BitmapDrawable; any other drawable type fails the cast with
        // ClassCastException.
        Bitmap bitmap1 = ((BitmapDrawable)PepperGroupChatApplication.getContext().getResources().getDrawable(resId)).getBitmap();
        return new BitmapDrawable(toRoundCorner(bitmap1, bitmap1.getWidth() / 2));
    }



    private static int getResourceDimen(int dimen) {
        // getDimensionPixelSize rounds to whole pixels and gives at least 1 for a nonzero
        // dimension.
        return PepperGroupChatApplication.getContext().getResources().getDimensionPixelSize(dimen);
    }


    public static boolean getInternetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Returns true as soon as any listed network reports CONNECTED; an empty list, or none
        // connected, gives false.
        NetworkInfo[] info = manager.getAllNetworkInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    /**
     * 隐藏输入法
     */
    public static void hidenSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 是否显示输入法
     */
    public static void showSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }


    /**
     * 获得ListView中的子项
     */
    public static View getUpdateView(ListView lv, int position) {
        // 第一个可见的位置
        int mbeforePosition = lv.getFirstVisiblePosition();
        // The child index is the offset from the first visible row plus one. For example, position
        // 5 with first visible 3 gives child index 3. Positions above the visible range return
        // null, and getChildAt also returns null past the last child.
        int mnextPosition = position - mbeforePosition;
        if (mnextPosition >= 0) {
            mnextPosition++;
            return lv.getChildAt(mnextPosition);
        } else {
            return null;
        }
    }




    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getWidth gives the default display's width in pixels.
        return display.getWidth();
    }


    public static boolean getSoftKeyboardStatus(Activity activity) {
        boolean isClose = true;
        int flags = activity.getWindow().getAttributes().softInputMode;
        // Reports closed only when softInputMode is exactly 0; any other mode, including adjust or
        // state flags, counts as not closed.
        if (flags == SOFT_KEYBOARD_FLAGS) {
            isClose = true;
        } else {
            isClose = false;
        }
        return isClose;
    }

    public static String getMD5code(String Key) {
        String keyMD5 = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII keys hash according to that
            // charset.
            md5.update(Key.getBytes());
            byte[] b = md5.digest();
            StringBuffer stringResult = new StringBuffer("");
            for (int byteCount = 0; byteCount < b.length; byteCount++) {
                // Java bytes are signed, so adding 256 maps -128..-1 to 128..255. Values below 16
                // get a leading 0 so every byte yields two hex digits; for example, 10 becomes
                // "0a". The result is 32 lowercase hex characters.
                int intOfValue = b[byteCount];
                if (intOfValue < 0) {
                    intOfValue += 256;
                }
                if (intOfValue < 16) {
                    stringResult.append("0");
                }
                stringResult.append(Integer.toHexString(intOfValue));
            }
            keyMD5 = stringResult.toString();
        } catch (Exception e) {
        }
        // Any exception is swallowed, and the empty string is returned.
        return keyMD5;
    }



    public static boolean isEnglishMessage(String message) {
        // The trimmed text must be one or more ASCII letters; blank text gives false, and a null
        // argument throws.
        return message.trim().matches("[a-zA-Z]+");
    }

    public static boolean isEnglishAtMessage(String message) {
        // Same rule as isEnglishMessage, but ASCII digits are also allowed.
        return message.trim().matches("[a-z0-9A-Z]+");
    }

    public static boolean isContentEndSpace(String str) {
        // Checks only for the space character; tabs and newlines at the end give false.
        if (str.endsWith(" ")) {
            return true;
        }
        return false;
    }

    public static void showToast(Context context, String content) {
        Toast toast = ShadowToast.makeText(context, content, Toast.LENGTH_SHORT);
        ShadowToast.show(toast);
    }


    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // With a null activity the metrics stay zeroed, so widthPixels is 0. The fit methods treat
        // that as a screen of 720 px or less.
        if (activity != null)
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    private static String FormetFileSize(long fileS) {
        // Divides by powers of 1024 and keeps two decimals. For example, 512 gives "512.00B", 1536
        // gives 1536/1024 = "1.50KB", and 3145728 gives "3.00MB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled separately because the "#.00" pattern would print it as ".00".
        if (fileS == 0) {

            fileSizeString = "0B";
        } else if (fileS < 1024) {

            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {

            fileSizeString = df.format((double) fileS / 1.024E3) + "KB";
        } else if (fileS < 1073741824) {

            fileSizeString = df.format((double) fileS / 1.048576E6) + "MB";
        } else {

            fileSizeString = df.format((double) fileS / 1.073741824E9) + "GB";
        }

        return fileSizeString;
    }

    public static String getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            // A directory is summed recursively; a plain file is measured directly.
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            // Any error is only printed, the size stays 0, and the result is "0B".
            e.printStackTrace();

        }
        return FormetFileSize(blockSize);
    }

    /**
     * Removes every lord from the given list in place, and also every admin when SpecifyRol is
     * true, then returns that same list. Null entries are kept. The list must be mutable, or
     * removeAll throws.
     */
    public static List<QHGroupMember> filterLordAndAdmins(List<QHGroupMember> userProtos, boolean SpecifyRol) {
        List<QHGroupMember> filterList = new ArrayList<>();
        for (QHGroupMember user : userProtos) {
            if (user != null && (user.isLord() || (SpecifyRol && user.isAdmin()))) {
                filterList.add(user);
            }
        }
        userProtos.removeAll(filterList);
        return userProtos;
    }

    private static long getFileSize(File file) throws Exception
    {
        long size = 0;
        // available() on a fresh FileInputStream gives the file's byte count as an int. A missing
        // file is created empty and reported as 0.
        if (file.exists()){
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                // The finally block closes the stream even if available() throws.
                fis.close();
            }
        }
        else{
            file.createNewFile();
        }
        return size;
    }

    private static long getFileSizes(File f) throws Exception
    {
        long size = 0;
        File flist[] = f.listFiles();
        // Recurses into subdirectories and adds every plain file's size.
        for (int i = 0; i < flist.length; i++)
        {
            if (flist[i].isDirectory())
            {
                size = size + getFileSizes(flist[i]);
            } else
            {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }


    /**
     *  生成实时时间
     */
    public static String formatCurrentTime() {
        Date currentTime = new Date();
        // Uses the default locale and time zone, with minute precision.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(currentTime);
    }

    /**
     * 按目标宽度等比缩放Bitmap
     */
    public static Bitmap compressBitmapByWH(byte[] data, int destWidth, int destHeight) {
        // Scales uniformly by destWidth divided by the original width, keeping the aspect ratio.
        // For example, 800x600 with destWidth 400 gives scale 0.5 and a 400x300 result. The data
        // must decode to a bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        int orgHeight = bitmap.getHeight();
        int orgWidth = bitmap.getWidth();
        Matrix matrix = new Matrix();
        float scale = (float) destWidth / orgWidth;
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, orgWidth, orgHeight, matrix, true);
    }

    /**
     * 对Bitmap进行宽高裁剪
     */
    public static Bitmap compressBitmapByWH(Activity activity, byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if(bitmap == null) {
            return null;
        }
        Matrix matrix = null;
        int orgHeight = bitmap.getHeight();
        int orgWidth = bitmap.getWidth();
        if(orgHeight <= 0 || orgWidth <= 0) {
            return null;
        }
        int deviceWidth = getDisplayMetrics(activity).widthPixels;
        float scaleHeight = 1.0F;
        float scaleWidth = 1.0F;
        matrix = new Matrix();
        int destW = getResourceDimen(R.dimen.T10);
        int destH = getResourceDimen(R.dimen.T11);
        // Worked example: suppose T11 resolves to 300 px. A 400x800 portrait image on a 1080 px
        // screen takes the else branch, gets scale 300/400 = 0.75 and becomes 300x600. An 800x400
        // landscape image gets 300/400 = 0.75 and becomes 600x300.
        if(orgWidth > orgHeight) {
            scaleHeight = scaleWidth = (float)getResourceDimen(R.dimen.T11) / (float)orgHeight;
            matrix.postScale(scaleWidth, scaleHeight);
            // A scale of zero or less, as when the dimension resolves to 0, returns null instead
            // of building a bitmap.
            if(scaleWidth <= 0.0F) {
                return null;
            }
        } else {
            scaleHeight = scaleWidth = (float)(deviceWidth <= 720? destW:destH) / (float)orgWidth;
            matrix.postScale(scaleWidth, scaleHeight);
            if(scaleWidth <= 0.0F) {
                return null;
            }
        }

        // Bitmap.createBitmap may return the source itself when nothing changes; otherwise it
        // returns a new filtered copy.
        Bitmap orgBitmap = Bitmap.createBitmap(bitmap, 0, 0, orgWidth, orgHeight, matrix, true);
        if (null != orgBitmap){
            newWidth = orgBitmap.getWidth();
            newHeight = orgBitmap.getHeight();
        }
        return orgBitmap;

    }

    /**
     * 计算Bitmap缩放后的宽高并写入size，返回缩放矩阵
     */
    public static Matrix setDataByWH(Activity activity, Bitmap bitmap, int[] size) {
        if(bitmap == null) {
            return null;
        }
        int orgHeight = bitmap.getHeight();
        int orgWidth = bitmap.getWidth();
        if(orgHeight <= 0 || orgWidth <= 0) {
            return null;
        }
        int deviceWidth = getDisplayMetrics(activity).widthPixels;
        // Applies the same rule as compressBitmapByWH but builds no bitmap. It returns the scale
        // matrix and writes the truncated scaled width and height into size[0] and size[1] and
        // into newWidth and newHeight. size must have room for two entries.
        Matrix matrix = new Matrix();
        int destW = getResourceDimen(R.dimen.T10);
        int destH = getResourceDimen(R.dimen.T11);
        if(orgWidth > orgHeight) {
            // Worked example: suppose T11 is 200 px. A 1000x500 image then gets scale 0.2, so size
            // becomes {200, 100}.
            float scale = (float)getResourceDimen(R.dimen.T11) / (float)orgHeight;
            matrix.postScale(scale, scale);
            newWidth = (int) (orgWidth * scale);
            newHeight = (int) (orgHeight * scale);
            if(scale <= 0.0F) {
                return null;
            }
        } else {
            float scale = (float)(deviceWidth <= 720? destW:destH) / (float)orgWidth;
            matrix.postScale(scale, scale);
            newWidth = (int) (orgWidth * scale);
            newHeight = (int) (orgHeight * scale);
            if(scale <= 0.0F) {
                return null;
            }
        }
        size[0] = newWidth;
        size[1] = newHeight;
        return matrix;
    }


    /**
     * 对file保存为bitmap,并对宽高裁剪
     */
    public static Bitmap getFitDrawable(Activity activity, String file, int radius) {
        Bitmap orgBitmap = BitmapFactory.decodeFile(file);
        if(orgBitmap == null) {
            return null;
        }
        int orgHeight = orgBitmap.getHeight();
        int orgWidth = orgBitmap.getWidth();
        if(orgHeight <= 0 || orgWidth <= 0) {
            return null;
        }
        int deviceWidth = getDisplayMetrics(activity).widthPixels;
        float scaleHeight = 1.0F;
        float scaleWidth = 1.0F;
        // Fits the decoded file with the same landscape and portrait rule, then rounds the corners
        // with radius px as toRoundCorner does.
        Matrix matrix = new Matrix();
        int destW = getResourceDimen(R.dimen.T10);
        int destH = getResourceDimen(R.dimen.T11);
        if(orgWidth > orgHeight) {
            scaleHeight = scaleWidth = (float)getResourceDimen(R.dimen.T11) / (float)orgHeight;
            matrix.postScale(scaleWidth, scaleHeight);
            if(scaleWidth <= 0.0F) {
                return null;
            }
        } else {
            scaleHeight = scaleWidth = (float)(deviceWidth <= 720? destW:destH) / (float)orgWidth;
            matrix.postScale(scaleWidth, scaleHeight);
            if(scaleWidth <= 0.0F) {
                return null;
            }
        }

        Bitmap orgBitmap1 = Bitmap.createBitmap(orgBitmap, 0, 0, orgWidth, orgHeight, matrix, true);
        // The original is recycled only when createBitmap returned a different object, since it
        // can return the same instance.
        if (!orgBitmap1.equals(orgBitmap)) {
            orgBitmap.recycle();
        }
        if (null != orgBitmap1){
            newWidth = orgBitmap1.getWidth();
            newHeight = orgBitmap1.getHeight();
        }

        if (orgBitmap1 == null){
            return null;
        }
        Bitmap output = Bitmap.createBitmap(orgBitmap1.getWidth(), orgBitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = -1;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, orgBitmap1.getWidth(), orgBitmap1.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = (float)radius;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(orgBitmap1, rect, rect, paint);
        // The scaled intermediate is recycled once drawn, so only the rounded output stays alive,
        // and the caller owns it.
        orgBitmap1.recycle();
        return output;
    }

    /**
     * 获取图片目录
     * 外置存储可用时位于DCIM下，否则位于应用缓存目录下
     */
    public static String getPictureFolder() {
        String path = "";
        if(Environment.getExternalStorageState().equals("mounted")) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "快呀";
        } else {
            path = PepperGroupChatApplication.getContext().getCacheDir() + File.separator + "快呀";
        }

        // The folder is created when missing, so callers can write into the returned path
        // directly.
        File picFolder = new File(path);
        if(!picFolder.exists()) {
            picFolder.mkdirs();
        }

        return path;
    }

    public static String getCameraFolder() {

        String path = "";
        // Returns the public DCIM Camera directory when external storage is mounted and that
        // directory exists. If the path checked does not exist, it returns the album folder
        // instead.
        if (Environment.getExternalStorageState().equals("mounted")){
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
        }

        File file = new File(path);
        if (!file.exists()){

            return getAlbumFolder();

        }
        return path;

    }


    /**
     * FOLDER_PICTURE holds the same name getPictureFolder uses. getAlbumFolder nests FOLDER_ALBUM
     * inside that picture folder.
     */
    private final static String FOLDER_PICTURE = "快呀";
    private final static String FOLDER_ALBUM = "快呀相册";

    public static String getAlbumFolder() {
        String path = getPictureFolder() + File.separator + FOLDER_ALBUM;
        File picFolder = new File(path);
        if (!picFolder.exists()) {
            picFolder.mkdirs();
        }
        return path;
    }


    public static boolean checkPermissions(Context context, String permission) {
        // Checks the permission against this app's own package name.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 得到baseLine与Y轴center的距离
     * BaseLine在Y轴上坐标 + distanceOfBaseLineAndCenterY就是
     * 最终要画依据Y轴拉伸文字的中心点
     */
    public static int distanceOfBaselineAndCenterY(Paint paint){
        // Worked example: with ascent -30 and descent 8, the height is 38 and the result is 19 - 8
        // = 11.
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int distanceOfBaselineAndDescent = fontMetricsInt.descent;
        int height = fontMetricsInt.descent - fontMetricsInt.ascent;
        return height / 2 - distanceOfBaselineAndDescent;
    }


    public static Bitmap getNameBitmap(Context context, EditText editText,String str){
        String groupName = str;
        Paint markPaint = new Paint();
        markPaint.setColor(context.getResources().getColor(R.color.FC5));
        markPaint.setAntiAlias(true);
        markPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.T1));
        float distance = 0;
        int height = 0;
        Rect tbounds = new Rect();
        // After getTextBounds, bottom is replaced with the font height, so the bitmap height is
        // font height minus the negative top. For example, top -20 and font height 30 give 50.
        markPaint.getTextBounds(groupName, 0, groupName.length(), tbounds);
        height = Tools.getFontHeight(markPaint);
        tbounds.bottom = height;
        int width = (int) markPaint.measureText(groupName);

        Paint.FontMetrics fm = markPaint.getFontMetrics();
        ALog.i("chat_debug","--GlobalUtils--getNameBitmap--descent-->>" + (int) Math.abs(fm.descent));
        // The width comes from measureText, which covers the full advance of the string.
        Bitmap aleBitmap = Bitmap.createBitmap(width, tbounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(aleBitmap);
        // Fills the bitmap with green before the text is drawn on it.
        canvas.drawColor(Color.GREEN);
        // Worked example: with ascent -24, descent 6 and a bitmap height of 50, the baseline is
        // (24 - 6) / 2 + 25 = 34.
        distance = (Math.abs(fm.ascent) - fm.descent) /2 + tbounds.height()/2;
        canvas.drawText(groupName, tbounds.left, distance, markPaint);
        return aleBitmap;

    }


    public static void jumpToBralefenMyTab(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.setComponent(new ComponentName(AppEnvLite.getPackageName(), "com.bralefen.main.MainActivity"));
        // tab_index is passed as the string "4", while me_tab_index is an int.
        intent.putExtra("tab_index", "4");
        intent.putExtra("me_tab_index", 1);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK lets this work from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

}
