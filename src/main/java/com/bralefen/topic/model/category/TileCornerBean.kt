/*
 * Holds a tile's corner badge: a style string, text, colour and optional start and end counts.
 * Strings go through writeString/readString and the counts through writeValue/readValue, in the
 * same order on both sides. Because the counts are boxed, a null count is read back as null rather
 * than zero.
 */
package com.bralefen.topic.model.category

import android.os.Parcel
import android.os.Parcelable

class TileCornerBean() : Parcelable {
    // type – corner 展现的样式，见 Type
    // text – 文字
    // color – 字体颜色
    // count_start – 开始计数
    // count_end – 最终计数
    var type: String? = null
    var text: String? = null
    var color: String? = null
    var count_start: Int? = null
    var count_end: Int? = null

    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        text = parcel.readString()
        color = parcel.readString()
        count_start = parcel.readValue(Int::class.java.classLoader) as? Int
        count_end = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(text)
        parcel.writeString(color)
        parcel.writeValue(count_start)
        parcel.writeValue(count_end)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lists known values for the type string. The field itself stays a plain String, so a value
     * not listed here is kept as it is.
     */
    enum class Type(val value: String) {
        NO("no"),
        FIX("fix"),
        DOWN("down");
    }

    companion object CREATOR : Parcelable.Creator<TileCornerBean> {
        override fun createFromParcel(parcel: Parcel): TileCornerBean {
            return TileCornerBean(parcel)
        }

        override fun newArray(size: Int): Array<TileCornerBean?> {
            return arrayOfNulls(size)
        }
    }
}
