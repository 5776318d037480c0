/*
 * Holds a badge level with its id, name, total and current counts and a rank URL. The fields cross
 * a Parcel after the superclass data; scrollPlay is not part of that Parcel data.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class PKCompetitionLevel extends BaseBean {
    public int badge_id;
    public String badge;
    public float total_count;
    public float have_count;
    public String rank_url;



    public PKCompetitionLevel() {

    }

    public List<String> scrollPlay;

    @Override
    public String toString() {
        return "PKCompetitionInformation{" +
                "badge='" + badge + '\'' +
                ", total_count=" + total_count +
                ", have_count=" + have_count +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.badge_id);
        dest.writeString(this.badge);
        dest.writeFloat(this.total_count);
        dest.writeFloat(this.have_count);
        dest.writeString(this.rank_url);
    }

    protected PKCompetitionLevel(Parcel in) {
        super(in);
        this.badge_id = in.readInt();
        this.badge = in.readString();
        this.total_count = in.readFloat();
        this.have_count = in.readFloat();
        this.rank_url = in.readString();
    }

    /**
     * Lets Parcel readers create single instances and arrays through the protected constructor.
     */
    public static final Parcelable.Creator<PKCompetitionLevel> CREATOR = new Parcelable.Creator<PKCompetitionLevel>() {
        @Override
        public PKCompetitionLevel createFromParcel(Parcel source) {
            return new PKCompetitionLevel(source);
        }

        @Override
        public PKCompetitionLevel[] newArray(int size) {
            return new PKCompetitionLevel[size];
        }
    };
}
