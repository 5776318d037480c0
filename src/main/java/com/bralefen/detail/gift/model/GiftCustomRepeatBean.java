/*
 * Holds one repeat-send option for a gift: its type, title, count, amount, all-in flag and count,
 * and a list of effect resources. `cloneOwner` copies these values from another instance.
 * `toJsonObject` turns the bean into a `JSONObject`. The `Parcel` constructor and `writeToParcel`
 * carry the same seven fields in one fixed order.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.google.gson.annotations.Expose;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCustomRepeatBean implements Parcelable {
	public boolean isAllIn;
	public int allInNum;
	public String type;
	public List<GiftEffectModel> effect_v3;
	@Expose
	public long amount;
	public long number;
	public String title;

	public GiftCustomRepeatBean() {

	}


	/**
	 * A null model leaves this bean unchanged. `effect_v3` is assigned by reference, so afterwards
	 * both beans share one list, and a change made through either is seen by both.
	 */
	public void cloneOwner(GiftCustomRepeatBean model) {
		if (model != null) {
			type = model.type;
			title = model.title;
			isAllIn = model.isAllIn;
			allInNum = model.allInNum;
			number = model.number;
			amount = model.amount;
			effect_v3 = model.effect_v3;
		}
	}

	public JSONObject toJsonObject() throws JSONException {
		// The bean is serialized to a JSON string by `JSONUtils` and then parsed again into a
		// `JSONObject`. A `JSONException` is thrown if that string is not a JSON object.
		JSONObject json = new JSONObject(JSONUtils.toJson(this));
		return json;
	}

    /**
     * Reads the fields in exactly the order `writeToParcel` writes them: type, title, number,
     * amount, the all-in byte, allInNum, then the effect list. Changing one side without the other
     * shifts every later read.
     */
    protected GiftCustomRepeatBean(Parcel in) {
        type = in.readString();
        title = in.readString();
        number = in.readLong();
        amount = in.readLong();
        isAllIn = in.readByte() != 0;
        allInNum = in.readInt();
        effect_v3 = in.createTypedArrayList(GiftEffectModel.CREATOR);
    }

    public static final Creator<GiftCustomRepeatBean> CREATOR = new Creator<GiftCustomRepeatBean>() {
        @Override
        public GiftCustomRepeatBean createFromParcel(Parcel source) {
            return new GiftCustomRepeatBean(source);
        }

        @Override
        public GiftCustomRepeatBean[] newArray(int size) {
            return new GiftCustomRepeatBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeLong(this.number);
        dest.writeLong(this.amount);
        // The flag travels as one byte, 1 for true. The reader treats any non-zero byte as true.
        dest.writeByte(this.isAllIn ? (byte) 1 : (byte) 0);
        dest.writeInt(this.allInNum);
        dest.writeTypedList(this.effect_v3);
    }
}
