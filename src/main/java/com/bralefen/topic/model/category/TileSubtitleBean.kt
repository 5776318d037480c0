/*
 * Holds a tile's subtitle: a type string, text, colour and optional min and max numbers for the
 * dynamic form. Fields are written and read in declaration order. min and max are boxed through
 * writeValue/readValue so that null stays distinct from zero.
 */
package com.bralefen.topic.model.category

import android.os.Parcel
import android.os.Parcelable

class TileSubtitleBean() : Parcelable {
    // type – 副标题类型，见 Type
    // text – 文字
    // color – 字体颜色
    // min – 最小动态数目
    // max – 最大动态数目

    var type: String? = null
    var text: String? = null
    var color: String? = null

    var min: Int? = null
    var max: Int? = null

    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        text = parcel.readString()
        color = parcel.readString()
        // as? Int gives null for a stored null, or for anything that is not an Int, instead of
        // throwing.
        min = parcel.readValue(Int::class.java.classLoader) as? Int
        max = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(text)
        parcel.writeString(color)
        parcel.writeValue(min)
        parcel.writeValue(max)
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class Type(val value: String) {
        NO("no"),
        FIX("fix"),
        DYNAMIC("dynamic");
    }

    companion object CREATOR : Parcelable.Creator<TileSubtitleBean> {
        override fun createFromParcel(parcel: Parcel): TileSubtitleBean {
            return TileSubtitleBean(parcel)
        }

        override fun newArray(size: Int): Array<TileSubtitleBean?> {
            return arrayOfNulls(size)
        }
    }
}
