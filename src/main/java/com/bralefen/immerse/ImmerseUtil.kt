/*
 * Makes the status bar immersive by letting the layout extend behind it when fitSystem is true and
 * by setting its colour. The light variant also asks for dark status bar icons. When fitSystem is
 * false, it adds that one flag to the flags already set. getTopMargin reports the status bar
 * height for pages laid out under the bar.
 */
package com.bralefen.immerse

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object ImmerseUtil {

    @JvmStatic
    fun immerseStatusBar(window: Window, fitSystem: Boolean, statusBarColor: Int) {
        if (fitSystem) {
            val decorView: View = window.decorView
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            // Assigning the flags replaces any visibility flags already on the decor view instead
            // of adding to them.
            decorView.systemUiVisibility = option
        }
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = statusBarColor
        }
    }

    /**
     * @param fitSystem 是否可以延伸到statusbar区域
     * @param statusBarColor 状态栏颜色
     */
    @JvmStatic
    fun immerseLightStatusBar(window: Window, fitSystem: Boolean, statusBarColor: Int) {
        if (fitSystem) {
            val decorView: View = window.decorView
            val option = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            decorView.systemUiVisibility = option
        } else {
            // OR-ing keeps the existing visibility flags and only adds the light status bar flag.
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = statusBarColor
        }
    }

}

/** The top margin that an immersed (full-screen) page keeps free: the status bar's height. */
fun getTopMargin(): Int = com.bralefen.utils.DisplayUtils.getStatusBarHeight(com.bralefen.env.AppEnvLite.getContext())
