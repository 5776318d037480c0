/*
 * Holds the viewer's own entry in a ranking: position, score, joined flag and profile. It is built
 * either from a JSON object or restored from a Parcel. fromJSON maps a null object to null. The
 * Parcel write and read must keep the same field order after the BaseBean fields.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class MyRankBean extends BaseBean {
    public int pos; // 排行榜位置
    public long score; // 分数
    public int joined; // 是否已加入排行榜
    public AuchorBean user;

    public MyRankBean() {
        super();
    }

    public static MyRankBean fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MyRankBean item = new MyRankBean();
        // Missing keys read as 0, so an absent position or score looks the same as a real 0.
        item.pos = jsonObject.optInt("pos");
        item.score = jsonObject.optLong("score");
        item.joined = jsonObject.optInt("joined");
        // The nested user is fetched with optString, so a JSON object there becomes its text form,
        // which JSONUtils then parses. A missing key yields an empty string.
        item.user = JSONUtils.fromJson(AuchorBean.class, jsonObject.optString("user"));
        return item;
    }

    public static final Parcelable.Creator<MyRankBean> CREATOR = new Parcelable.Creator<MyRankBean>() {
        @Override
        public MyRankBean createFromParcel(Parcel source) {
            return new MyRankBean(source);
        }

        @Override
        public MyRankBean[] newArray(int size) {
            return new MyRankBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's fields go first, and the Parcel constructor reads them back through super(in)
        // before these four, in this same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pos);
        dest.writeLong(this.score);
        dest.writeInt(this.joined);
        dest.writeParcelable(this.user, flags);
    }

    protected MyRankBean(Parcel in) {
        super(in);
        this.pos = in.readInt();
        this.score = in.readLong();
        this.joined = in.readInt();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }
}
