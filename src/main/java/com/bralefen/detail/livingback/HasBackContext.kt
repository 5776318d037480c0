/*
 * Reports whether a LivingBackContext is present, treating null as false.
 */
package com.bralefen.detail.livingback

import androidx.arch.core.util.Function

internal object HasBackContext : Function<LivingBackContext, Boolean> {

    override fun apply(input: LivingBackContext?): Boolean {
        return input != null
    }

}
