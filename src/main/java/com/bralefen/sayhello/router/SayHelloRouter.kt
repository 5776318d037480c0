/*
 * ARouter provider contract that shows a tip from a string resource.
 */
package com.bralefen.sayhello.router

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface SayHelloRouter :IProvider{
    fun showTip(context: Context?, strRes: Int)
}
