/*
 * Formats feed list figures for display: distances become kilometre strings with an optional upper
 * cap, and counts become spannable text whose unit suffix and label are resized, bolded and set in
 * a custom font. The count builders use NumberUtils.formatWithUnit and pick their styling by
 * whether its output ends in one of the two unit strings.
 */
package com.bralefen.feed.list

import android.graphics.Typeface
import android.text.Spannable
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import com.bralefen.GlobalFunctionsLite
import com.bralefen.utils.NumberUtils
import java.math.BigDecimal

fun formatDistance(value: Double,maxDistance:Double): String {
    // Distances of 100 and above are shown whole and smaller ones with one decimal. ROUND_UP
    // rounds away from zero, so 12.31 becomes "12.4" and 100.2 becomes "101".
    val scale =if (value>=100) 0 else 1
    // BigDecimal.valueOf uses the double's shortest decimal form, so 0.1 stays 0.1 and ROUND_UP
    // keeps it as "0.1".
    val formatValue = BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_UP).toPlainString()
    // The cap applies only when maxDistance exceeds 1. With maxDistance 50 and value 73.2 the
    // result is "50km+", and a maxDistance of 1 or less disables the cap.
    if (maxDistance>1&&value>=maxDistance){
        return maxDistance.toInt().toString()+"km+"
    }
    return "$formatValue"+"km"
}
fun buildPopularitySpan(number: Long): CharSequence {
    val wkNum = NumberUtils.formatWithUnit(number)
    val text = "$wkNum 人气"
    if (wkNum.endsWith(NumberUtils.TEN_THOUSAND) || wkNum.endsWith(NumberUtils.HUNDRED_MILLION)) {
        val spannable= Spannable.Factory.getInstance().newSpannable(text)
        // The last TEN_THOUSAND.length characters of the number, its unit, are drawn at 85% size,
        // bold and in the custom font.
        spannable.setSpan(RelativeSizeSpan(0.85f), wkNum.length - NumberUtils.TEN_THOUSAND.length,wkNum.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD),wkNum.length-NumberUtils.TEN_THOUSAND.length,wkNum.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(GlobalFunctionsLite.newCustomFontSpan(), wkNum.length-NumberUtils.TEN_THOUSAND.length, wkNum.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The last three characters of text, the space and the two-character label, shrink to 75%
        // in both branches.
        spannable.setSpan(RelativeSizeSpan(0.75f), text.length - 3, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(GlobalFunctionsLite.newCustomFontSpan(), text.length-3, text.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    } else {
        val spannable= Spannable.Factory.getInstance().newSpannable(text)
        spannable.setSpan(RelativeSizeSpan(0.75f), text.length - 3, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(GlobalFunctionsLite.newCustomFontSpan(), text.length - 3, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}

fun buildNumberSpan(number: Long): CharSequence {
    val wkNum = NumberUtils.formatWithUnit(number)
    if (wkNum.endsWith(NumberUtils.TEN_THOUSAND) || wkNum.endsWith(NumberUtils.HUNDRED_MILLION)) {
        val spannable= Spannable.Factory.getInstance().newSpannable(wkNum)
        spannable.setSpan(RelativeSizeSpan(0.75f), wkNum.length - NumberUtils.TEN_THOUSAND.length,wkNum.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD),wkNum.length-NumberUtils.TEN_THOUSAND.length,wkNum.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(GlobalFunctionsLite.newCustomFontSpan(), wkNum.length-NumberUtils.TEN_THOUSAND.length, wkNum.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    } else {
        // Without a unit, the text is the plain digits of number, with no size or bold change.
        val spannable= Spannable.Factory.getInstance().newSpannable(number.toString())
        spannable.setSpan(GlobalFunctionsLite.newCustomFontSpan(), 0, wkNum.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}

/** A count shortened with its unit (as NumberUtils shows counts). */
fun formatCount(count: Long): String = NumberUtils.formatCount(count)
