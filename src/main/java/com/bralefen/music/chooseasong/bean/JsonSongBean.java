/*
 * Wraps one Song so it can travel through a Parcel: the song is written as a nested Parcelable and
 * rebuilt with Song's class loader.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.kmusic.bean.search.Song;

public class JsonSongBean implements Parcelable {

    public Song song;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.song, flags);
    }

    public JsonSongBean() {
    }

    protected JsonSongBean(Parcel in) {
        // Song's class loader is passed so the nested object's class can be resolved; a song
        // written as null reads back as null.
        this.song = in.readParcelable(Song.class.getClassLoader());
    }

    public static final Creator<JsonSongBean> CREATOR = new Creator<JsonSongBean>() {
        @Override
        public JsonSongBean createFromParcel(Parcel source) {
            return new JsonSongBean(source);
        }

        @Override
        public JsonSongBean[] newArray(int size) {
            return new JsonSongBean[size];
        }
    };
}
