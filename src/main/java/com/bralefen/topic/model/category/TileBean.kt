/*
 * Holds one tile, shaped like the sample JSON above: background image, title, subtitle, corner
 * badge and click schema. The title, subtitle and corner parts are each Parcelables of their own.
 * The secondary constructor must read fields in exactly the order writeToParcel writes them: bg,
 * schema, title, subtitle, corner, which is not declaration order. CREATOR rebuilds a tile through
 * that constructor.
 */
package com.bralefen.topic.model.category

import android.os.Parcel
import android.os.Parcelable

/*
    "bg": "http://img.example/bg.gif",
    "title": {
      "text": "正在直播",
      "color": "#8ff776"
    },
    "subtitle": {
      "type": "fix/dynamic/no",
      "text": "1957" / "观看人数：2388"
    },
    "corner": {
      "type": "fix/down",
      "text": "hot" / "直播中"
    },
    "schema": "100000&liveid=sgeuadwgiuaiejkwk&time=1234223533&feedId=123456&shareSrc=xxx..."
 */
class TileBean() : Parcelable {
    // 背景图 bg
    var bg: String? = null
    // 标题 title
    var title: TileTitleBean? = null
    // 副标题 subtitle
    var subtitle: TileSubtitleBean? = null
    // 角标 corner
    var corner: TileCornerBean? = null
    // 点击 schema
    var schema: String? = null

    constructor(parcel: Parcel) : this() {
        bg = parcel.readString()
        schema = parcel.readString()
        // readParcelable uses each nested class's own loader, and it returns null for a part that
        // was written as null, so a missing title, subtitle or corner round-trips as null.
        title = parcel.readParcelable(TileTitleBean::class.java.classLoader)
        subtitle = parcel.readParcelable(TileSubtitleBean::class.java.classLoader)
        corner = parcel.readParcelable(TileCornerBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bg)
        parcel.writeString(schema)
        parcel.writeParcelable(title, flags)
        parcel.writeParcelable(subtitle, flags)
        parcel.writeParcelable(corner, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TileBean> {
        override fun createFromParcel(parcel: Parcel): TileBean {
            return TileBean(parcel)
        }

        override fun newArray(size: Int): Array<TileBean?> {
            return arrayOfNulls(size)
        }
    }
}
