/*
 * Models one song category with an id, name and cover, and parses a JSON "categories" array into a
 * list of them. Parsing returns an empty list for null or empty text and, on any failure, the
 * entries parsed so far. Beans also travel through a Parcel after BaseBean's fields.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌曲种类列表
 */
public class SongsCategoryBean extends BaseBean {
    public String id;
    public String name;
    public String cover;

    /**
     * Each object in "categories" becomes one bean; optString turns a missing id, name or cover
     * into an empty string.
     */
    public static ArrayList<SongsCategoryBean> parseString(String data) {
        ArrayList<SongsCategoryBean> bean = new ArrayList<SongsCategoryBean>();
        if (TextUtils.isEmpty(data)) {
            LivingLog.logDebug("歌曲分类", "歌手分类------数据是null，无法解析");
            return bean;
        }
        LivingLog.logDebug("歌曲分类", "歌手分类------数据=====" + data);
        try {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A response without "categories" throws here, and the method returns the empty
                // list.
                JSONArray categories = jsonObject.getJSONArray("categories");
                if (categories != null) {
                    for (int i = 0; i < categories.length(); i++) {
                        // A non-object element makes this cast throw, which ends parsing and keeps
                        // the earlier entries.
                        JSONObject singerJsonObject = (JSONObject) (categories.get(i));
                        if (singerJsonObject != null) {
                            SongsCategoryBean singerBean = new SongsCategoryBean();
                            singerBean.id = singerJsonObject.optString("id");
                            singerBean.name = singerJsonObject.optString("name");
                            singerBean.cover = singerJsonObject.optString("cover");
                            bean.add(singerBean);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return bean;
    }


    public SongsCategoryBean() {
    }

    /**
     * id, name and cover are parcelled, so all three survive a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so that super(in) in the constructor consumes them before id is
        // read.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cover);
    }

    /**
     * Reads in the same order writeToParcel writes: BaseBean fields, then id, then name, then cover.
     */
    protected SongsCategoryBean(Parcel in) {
        super(in);
        this.id = in.readString();
        this.name = in.readString();
        this.cover = in.readString();
    }

    public static final Parcelable.Creator<SongsCategoryBean> CREATOR = new Parcelable.Creator<SongsCategoryBean>() {
        @Override
        public SongsCategoryBean createFromParcel(Parcel source) {
            return new SongsCategoryBean(source);
        }

        @Override
        public SongsCategoryBean[] newArray(int size) {
            return new SongsCategoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the bean holds no special objects such as file descriptors.
        return 0;
    }
}
