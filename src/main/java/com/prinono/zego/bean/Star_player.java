/*
 * Holds a player's effect configuration and picks one effect at random when that configuration is
 * usable. isSupportedEffectModule gates getRandomEffectBean, which returns null unless the check
 * passes.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class Star_player implements Parcelable {
    public boolean is_player;
    public String last_time;
    public String activity_id;//活动id
    public String config_id;//配置id
    public List<Effect> effects = null;

    public Star_player() {
    }

    /**
     * 随机取一个特效配置
     */
    public Effect getRandomEffectBean() {
        if (!isSupportedEffectModule()) {
            return null;
        } else {
            int size = effects.size();
            // Scales Math.random to 0..99 and wraps the result into range with the list size. For
            // example, with 3 effects and a random value of 0.57 the index is 57 % 3 = 0. The gate
            // above ensures size is at least 1, so the modulo never divides by zero.
            int i = ((int) (Math.random() * 100)) % size;
            return effects.get(i);
        }
    }


    /**
     * 当前特效模块能不能使用
     */
    public boolean isSupportedEffectModule() {
        // All conditions must hold: is_player is true, activity_id and config_id are neither null
        // nor empty, and effects is non-null with at least one element.
        boolean supported = false;
        if (is_player) {
            if (!TextUtils.isEmpty(activity_id) && !TextUtils.isEmpty(config_id)) {
                if (effects != null && effects.size() > 0) {
                    supported = true;
                }
            }
        }
        return supported;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.is_player ? 1 : 0));
        dest.writeString(this.last_time);
        dest.writeString(this.activity_id);
        dest.writeString(this.config_id);
        // effects is written with writeTypedList and rebuilt with Effect.CREATOR, so a null list
        // comes back null.
        dest.writeTypedList(this.effects);
    }

    protected Star_player(Parcel in) {
        this.is_player = in.readByte() != 0;
        this.last_time = in.readString();
        this.activity_id = in.readString();
        this.config_id = in.readString();
        this.effects = in.createTypedArrayList(Effect.CREATOR);
    }

    public static final Creator<Star_player> CREATOR = new Creator<Star_player>() {
        @Override
        public Star_player createFromParcel(Parcel source) {
            return new Star_player(source);
        }

        @Override
        public Star_player[] newArray(int size) {
            return new Star_player[size];
        }
    };
}
