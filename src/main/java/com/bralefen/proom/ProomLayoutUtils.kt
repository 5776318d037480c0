/*
 * Converts sizes given against a fixed design width to screen pixels and back, and also parses
 * boolean and color strings and blurs bitmaps. Every size conversion shares the cached
 * screenScale. It is set on first use to the shorter display side divided by designWidth;
 * resetScale clears it and setDesignWidth recomputes it. NaN sizes mean the size was not given,
 * and they map to sentinel values.
 */
package com.bralefen.proom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.renderscript.RSRuntimeException
import android.text.TextUtils
import com.bralefen.base.BaseApplication
import com.qihoo.qchatkit.R
import jp.wasabeef.fresco.processors.internal.FastBlur
import jp.wasabeef.fresco.processors.internal.RSBlur

object ProomLayoutUtils {
    private var invalidInt: Int = Int.MIN_VALUE

    /**
     * Float.MIN_VALUE is the smallest positive float, so this sentinel is a tiny positive number,
     * not a negative one.
     */
    private var invalidFloat: Float = Float.MIN_VALUE

    private var designWidth: Float = 375f// reference width that design sizes are given in
    /**
     * Pixels per design unit, negative while not yet computed; a 1080 x 1920 display with
     * designWidth 375 gives 1080 / 375 = 2.88.
     */
    private var screenScale: Float = -1f
    /**
     * Only marks the scale stale; the next conversion reads the display again.
     */
    fun resetScale() {
        screenScale = -1f
    }

    /**
     * Returns a blurred bitmap of the same size, with radius 25, and recycles the input, so
     * callers must not use the input afterwards. RenderScript is tried on API 17 and up; FastBlur
     * is used when RenderScript throws or on older versions.
     */
    fun blurBitmap(context: Context, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        var bmp1 = Bitmap.createBitmap(width / 1, height / 1, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp1)
        canvas.scale(1 / 1f, 1 / 1f)
        val paint = Paint()
        paint.flags = Paint.FILTER_BITMAP_FLAG
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                RSBlur.blur(context, bmp1, 25)
            } catch (e: RSRuntimeException) {
                bmp1 = FastBlur.blur(bmp1, 25, true)
            }

        } else {
            bmp1 = FastBlur.blur(bmp1, 25, true)
        }
        val ret = Bitmap.createScaledBitmap(bmp1, bitmap.width, bitmap.height, true)
        bitmap.recycle()
        return ret
    }


    /**
     * Returns the default avatar drawable for "avatar" and 0 for any other type.
     */
    fun getDefaultHead(type: String): Int {
        when (type) {
            "avatar" -> {
                return R.drawable.head_default
            }
        }
        return 0
    }

    fun getInvalidFloat(): Float {
        return invalidFloat
    }

    fun getInvalidInt(): Int {
        return invalidInt
    }

    /**
     * An empty value gives def; otherwise only "0" and "false" in any case are false, so "no"
     * gives true.
     */
    fun parseBoolean(value: String, def: Boolean): Boolean {
        return if (TextUtils.isEmpty(value)) {
            def
        } else {
            "0" != value && !"false".equals(value, ignoreCase = true)
        }
    }

    /**
     * There is no default here: an empty string is not "0", so it gives true.
     */
    fun parseBoolean(value: String): Boolean {
        return "0" != value && !"false".equals(value, ignoreCase = true)
    }

    /**
     * Accepts only "#RRGGBB" and throws IllegalArgumentException otherwise; non-hex digits throw
     * NumberFormatException. "#FF0000" with alpha 0.5 gives alpha 127 and the color 0x7FFF0000.
     */
    fun parseColorWithAlpha(color: String, alpha: Double): Int {
        val result: Int
        if (TextUtils.isEmpty(color) || color.length != 7 || color[0] != '#') {
            throw IllegalArgumentException("Unknown color")
        } else {
            // Alpha outside 0..1 means opaque; inside that range it is truncated, so 0.999 gives
            // 254.
            var a: Long = if (alpha < 0 || alpha > 1) {
                255
            } else {
                (alpha * 255).toLong()
            }
            a = a shl 24
            result = (a or java.lang.Long.parseLong(color.substring(1), 16)).toInt()
        }
        return result
    }

    /**
     * Computes the scale on first use; at scale 2.88, 10.0 becomes 28.8.
     */
    fun designToPx(size: Double): Float {
        if (size.isNaN()) {
            return invalidFloat
        }
        if (screenScale < 0) {
            val realWidth = BaseApplication.getContext().resources.displayMetrics.widthPixels
            val realHeight = BaseApplication.getContext().resources.displayMetrics.heightPixels
            // Uses the shorter side, so portrait and landscape give the same scale.
            val screenWidth = if (realWidth > realHeight) realHeight else realWidth
            screenScale = screenWidth * 1f / designWidth
        }
        return (screenScale * size).toFloat()
    }

    fun designToPxFloat(size: Float): Float {
        if (size.isNaN()) {
            return invalidFloat
        }
        if (screenScale < 0) {
            val realWidth = BaseApplication.getContext().resources.displayMetrics.widthPixels
            val realHeight = BaseApplication.getContext().resources.displayMetrics.heightPixels
            val screenWidth = if (realWidth > realHeight) realHeight else realWidth
            screenScale = screenWidth * 1f / designWidth
        }
        return screenScale * size
    }

    /**
     * Truncates toward zero: 28.8 px gives 28.
     */
    fun designToPxInt(size: Double): Int {
        if (size.isNaN()) {
            return invalidInt
        }
        return designToPx(size).toInt()
    }

    fun designToPxIntFromFloat(size: Float): Int {
        if (size.isNaN()) {
            return invalidInt
        }
        return designToPxFloat(size).toInt()
    }

    /**
     * Recomputes the scale at once; width 360 on a 1080-pixel-wide screen gives 3.0.
     */
    fun setDesignWidth(width: Float) {
        designWidth = width
        val realWidth = BaseApplication.getContext().resources.displayMetrics.widthPixels
        val realHeight = BaseApplication.getContext().resources.displayMetrics.heightPixels
        val screenWidth = if (realWidth > realHeight) realHeight else realWidth
        screenScale = screenWidth * 1f / designWidth
    }

    /**
     * At scale 2.88, 100 px gives about 34.7; a scale of 0, from a zero-size display, returns size
     * unchanged.
     */
    fun pxToDesign(size: Float): Float {
        if (screenScale < 0) {
            val realWidth = BaseApplication.getContext().resources.displayMetrics.widthPixels
            val realHeight = BaseApplication.getContext().resources.displayMetrics.heightPixels
            val screenWidth = if (realWidth > realHeight) realHeight else realWidth
            screenScale = screenWidth * 1f / designWidth
        }
        return if (screenScale == 0f) {
            size
        } else size / screenScale
    }

    fun pxToDesignInt(size: Int): Float {
        if (screenScale < 0) {
            val realWidth = BaseApplication.getContext().resources.displayMetrics.widthPixels
            val realHeight = BaseApplication.getContext().resources.displayMetrics.heightPixels
            val screenWidth = if (realWidth > realHeight) realHeight else realWidth
            screenScale = screenWidth * 1f / designWidth
        }
        return if (screenScale == 0f) {
            size.toFloat()
        } else size.toFloat() / screenScale
    }

    /** Design sizes are read again from the screen: the next conversion takes its current width. */
    fun refresh() {
        resetScale()
    }

    /** The size a seat reports before its view is laid out. */
    fun getDefaultSize(): Int = 0

    /** A dimension that the layout does not give. */
    fun getUndefinedValue(): Float = -1f

    fun defaultDimension(): Float = getUndefinedValue()

    /** A dimension in design units, in pixels; NaN (not given) is the undefined value. */
    fun parseDimension(size: Double): Float = if (size.isNaN()) getUndefinedValue() else designToPx(size)

    /**
     * Same as parseDimension: NaN gives -1 and 10.0 gives 28.8 at scale 2.88.
     */
    fun dpToPx(size: Double): Float = parseDimension(size)

    /** Pixels back to design units, as the layout gives them. */
    fun formatDimension(px: Float): Double = pxToDesign(px).toDouble()

    fun pxToSize(px: Int): Double = pxToDesignInt(px).toDouble()

    /** A size in design units, in whole pixels; NaN (not given) is 0. */
    fun sizeToPx(size: Double): Int = if (size.isNaN()) 0 else designToPxInt(size)

    /** The text size of a label that gives none: 14 design units. */
    fun defaultTextSize(): Float = designToPx(14.0)

    /**
     * NaN gives the 14-unit default, which is 40.32 px at scale 2.88.
     */
    fun textSizeToPx(size: Double): Float = if (size.isNaN()) defaultTextSize() else designToPx(size)
}
