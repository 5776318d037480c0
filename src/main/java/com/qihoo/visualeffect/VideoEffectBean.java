/*
 * Describes one visual effect applied to a video over a time span: the effect kind, a start and
 * end in milliseconds, and an untyped payload. The bean can travel through Android parcels or Java
 * serialization, or be turned into JSON. The parcel path carries only the effect kind and the two
 * times, and it writes and reads them back in the same order.
 */
package com.qihoo.visualeffect;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvalor.network.ToffeeGsonUtils;

import java.io.Serializable;

public class VideoEffectBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 7247714666080613254L;
    public long endTimeMs;
    public EFFECT_TYPE effectType;
    public long startTimeMs;
    public Object data;

    public String getJsonString() {
        return ToffeeGsonUtils.toJson(this);
    }

    public VideoEffectBean() {
    }

    /**
     * Android's parcel machinery calls this to rebuild beans through the protected Parcel
     * constructor.
     */
    public static final Creator<VideoEffectBean> CREATOR = new Creator<VideoEffectBean>() {
        @Override
        public VideoEffectBean createFromParcel(Parcel parcel) {
            return new VideoEffectBean(parcel);
        }

        @Override
        public VideoEffectBean[] newArray(int size) {
            return new VideoEffectBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The enum is stored as its ordinal, with -1 for null, so MIRROR_LR goes out as 4;
        // reordering or inserting constants changes what older parcels decode to.
        parcel.writeInt(effectType == null ? -1 : effectType.ordinal());
        parcel.writeLong(this.startTimeMs);
        parcel.writeLong(this.endTimeMs);
    }

    protected VideoEffectBean(Parcel parcel) {
        int tmpEffectType = parcel.readInt();
        this.effectType = tmpEffectType == -1 ? null : EFFECT_TYPE.values()[tmpEffectType];
        // Must read the two longs in the same order writeToParcel wrote them, start first and then
        // end.
        this.startTimeMs = parcel.readLong();
        this.endTimeMs = parcel.readLong();
    }

    public enum EFFECT_TYPE {

        //正常、无特效
        NORMAL,
        //三重图象
        TRIPLE_SCALE,
        //特效2
        EFFECT2,
        //特效3
        EFFECT3,

        //左右镜像
        MIRROR_LR,
        //RGB舞
        RGB_SHIFT,
        //炫彩
        COLORFILTER,
        //上下镜像
        MIRROR_UD,
        //影像
        AFTER_IMAGE,
        //鱼眼镜头
        FISH_EYE,
        //缩放移动
        SCALE_MOVE,
        //镜像砖
        PATTEN,
        //万花筒
        KALEIDOSCOPE,
        /**
         * 旋转缩放
         */
        ROTZOOM,
        /**
         * 景深
         */
        FOCUS_SHIFT,
        /**
         * 径向模糊
         */
        ZOOM_BLUR,
        /**
         * 哈哈镜
         */
        DEFORM,
        /**
         * 右手砖(扇形)
         */
        MOVE_PATTEN,
        /**
         * 经典负片
         */
        INVERSE,
        /**
         * 边缘发光
         */
        EDGE_GLOW,
        /**
         * 对焦闪烁
         */
        COLOR_FLASH,
    }

}
