package com.bralefen.ogre;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;

/** Helpers of the 3D avatar scenes: config files, PK bars and the bitmaps drawn over a PK. */
public class OgreUtils {
    /** Floats per bar vertex: x, y, then r, g, b, a. */
    private static final int VERTEX_FLOATS = 6;

    /**
     * The scene to open first, from the "begin" field of the gift's animate.json; null when there
     * is none.
     */
    public static String getSceneBeginData(String animateJson, String configRoot, String giftId) {
        if (TextUtils.isEmpty(animateJson)) {
            return null;
        }
        try {
            String begin = new JSONObject(animateJson).optString("begin", "");
            return TextUtils.isEmpty(begin) ? null : begin;
        } catch (Exception e) {
            return null;
        }
    }

    /** The config path of a scene item under the root (root/name/config.json), its folder made. */
    public static String createTmpConfigPath(String configRoot, String name) {
        if (configRoot == null || TextUtils.isEmpty(name)) {
            return null;
        }
        File dir = new File(configRoot, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "config.json").getAbsolutePath();
    }

    /**
     * The quad of a PK bar filled to progress (0..1) as a triangle strip of four vertices with
     * colours: the first colour at the bar's start, the second at its filled end. Mirrored bars
     * fill from the other side (x times factors[0]); others use factors[1].
     */
    public static float[] buildHaemalArray(int[] colors, float[] factors, float progress, boolean mirror) {
        float p = Math.max(0f, Math.min(1f, progress));
        float factor = mirror ? factors[0] : factors[1];
        float start = -1f * factor;
        float end = (-1f + 2f * p) * factor;
        float[] startColor = rgb(colors[0]);
        float[] endColor = rgb(colors.length > 1 ? colors[1] : colors[0]);
        float[][] points = {{end, -1f}, {start, -1f}, {end, 1f}, {start, 1f}};
        float[][] pointColors = {endColor, startColor, endColor, startColor};
        float[] out = new float[points.length * VERTEX_FLOATS];
        for (int i = 0; i < points.length; i++) {
            int o = i * VERTEX_FLOATS;
            out[o] = points[i][0];
            out[o + 1] = points[i][1];
            out[o + 2] = pointColors[i][0];
            out[o + 3] = pointColors[i][1];
            out[o + 4] = pointColors[i][2];
            out[o + 5] = 1f;
        }
        return out;
    }

    private static float[] rgb(int color) {
        return new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f};
    }

    /** The two players' names over the name background, receiver left and sender right. */
    public static Bitmap createPkNameBitmap(Context context, int backgroundResId, String receiverName, String senderName) {
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), backgroundResId);
        int width = background != null ? background.getWidth() : 720;
        int height = background != null ? background.getHeight() : 60;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        Paint paint = textPaint(height * 0.45f);
        float y = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(ellipsize(receiverName, 8), height * 0.3f, y, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(ellipsize(senderName, 8), width - height * 0.3f, y, paint);
        return bitmap;
    }

    /**
     * The invade notice: an avatar (from the path, else the resource, when withAvatar) on the
     * left, the title and sub-title with the name between them on the right.
     */
    public static Bitmap createInvadeBitmap(Context context, boolean withAvatar, String avatarPath, String title,
                                            String subTitle, String name, int avatarResId) {
        int width = 600;
        int height = 120;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(0xB3000000);
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, bg);
        float textLeft = height * 0.3f;
        if (withAvatar) {
            Bitmap avatar = !TextUtils.isEmpty(avatarPath) ? BitmapFactory.decodeFile(avatarPath) : null;
            if (avatar == null && avatarResId > 0) {
                avatar = BitmapFactory.decodeResource(context.getResources(), avatarResId);
            }
            if (avatar != null) {
                int pad = height / 10;
                canvas.drawBitmap(avatar, null, new Rect(pad, pad, height - pad, height - pad), null);
            }
            textLeft = height * 1.1f;
        }
        Paint paint = textPaint(height * 0.25f);
        canvas.drawText(nonNull(title) + " " + ellipsize(name, 8), textLeft, height * 0.42f, paint);
        paint.setColor(0xFFFFD54F);
        canvas.drawText(nonNull(subTitle), textLeft, height * 0.78f, paint);
        return bitmap;
    }

    /**
     * The blood a hit took ("-damage"): the PK item's updateTime carries the damage; the event
     * (1 or 2) only tells which hit it was.
     */
    public static Bitmap createDropBloodBitmap(int event, long updateTime) {
        String text = "-" + updateTime;
        Paint paint = textPaint(48);
        paint.setColor(0xFFFF3B30);
        paint.setFakeBoldText(true);
        int width = (int) Math.ceil(paint.measureText(text)) + 8;
        int height = (int) Math.ceil(paint.descent() - paint.ascent()) + 8;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 4, 4 - paint.ascent(), paint);
        return bitmap;
    }

    /**
     * The rendered picture with a view's snapshot drawn over it at the picture's size; without a
     * snapshot the picture is returned as it is.
     */
    public static Bitmap mergeBitmap(Bitmap base, Bitmap overlay) {
        if (base == null || overlay == null) {
            return base;
        }
        Bitmap merged = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(overlay, null, new Rect(0, 0, merged.getWidth(), merged.getHeight()), null);
        return merged;
    }

    private static Paint textPaint(float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size);
        return paint;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String ellipsize(String s, int max) {
        s = nonNull(s);
        return s.length() > max ? s.substring(0, max) + "…" : s;
    }
}
