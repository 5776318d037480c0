/*
 * One song as sent with the karaoke lists, written to a Parcel field by field and rebuilt from it
 * in the same order.
 */
package com.bralefen.kmusic.bean.search;

import android.os.Parcel;
import android.os.Parcelable;

/** One song of the karaoke catalogue: its id, name, cover and album, how often it was asked for, and whether the room already has it. */
public class Song implements Parcelable {
    public String musicid;
    public String songname;
    public String cover;
    public String album;
    public String selects;
    public boolean chosen;

    public Song() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one must
     * go in the same place in the other, or every later value reads shifted.
     */
    protected Song(Parcel in) {
        musicid = in.readString();
        songname = in.readString();
        cover = in.readString();
        album = in.readString();
        selects = in.readString();
        chosen = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicid);
        dest.writeString(songname);
        dest.writeString(cover);
        dest.writeString(album);
        dest.writeString(selects);
        // The boolean travels as one byte: 1 for true, 0 for false; any non-zero byte reads back
        // as true.
        dest.writeByte(chosen ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
