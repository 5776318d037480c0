/*
 * Holds the state of an interactive gift effect: sn, ts_id, a type, a prize list and hit. It can
 * be sent out as JSON through toJSON or across a Parcel. toJSON writes the scalar fields and adds
 * a prizes array only when the list has entries. The Parcel constructor reads the same five fields
 * back in the order writeToParcel wrote them.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftInteractiveInfo implements Parcelable {

    public String sn;
    public String ts_id;
    public int interactiveType;
    public List<Integer> prizes;
    public int hit;

    public GiftInteractiveInfo() {

    }

    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // With org.json, put with a null value drops the key, so a null sn or ts_id is absent from
        // the output.
        object.put("sn", sn);
        object.put("ts_id", ts_id);
        object.put("interactiveType", interactiveType);
        object.put("hit", hit);
        // A null list and an empty list are treated alike: the output then has no prizes key at
        // all.
        if (prizes != null && prizes.size() > 0){
            JSONArray prizeArray = new JSONArray();
            for (Integer integer : prizes){
                prizeArray.put(integer);
            }
            object.put("prizes", prizeArray);
        }
        return object;
    }

    @Override
    public String toString() {
        return "GiftInteractiveInfo{" +
                "sn='" + sn + '\'' +
                ", ts_id='" + ts_id + '\'' +
                ", interactiveType=" + interactiveType +
                ", prizes=" + prizes +
                ", hit=" + hit +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.ts_id);
        dest.writeInt(this.interactiveType);
        dest.writeList(this.prizes);
        dest.writeInt(this.hit);
    }

    protected GiftInteractiveInfo(Parcel in) {
        this.sn = in.readString();
        this.ts_id = in.readString();
        this.interactiveType = in.readInt();
        // The list is created before readList fills it, so prizes is never null after unparceling;
        // a null list written out comes back empty, which toJSON treats the same way.
        this.prizes = new ArrayList();
        in.readList(this.prizes, Integer.class.getClassLoader());
        this.hit = in.readInt();
    }

    public static final Creator<GiftInteractiveInfo> CREATOR = new Creator<GiftInteractiveInfo>() {
        @Override
        public GiftInteractiveInfo createFromParcel(Parcel source) {
            return new GiftInteractiveInfo(source);
        }

        @Override
        public GiftInteractiveInfo[] newArray(int size) {
            return new GiftInteractiveInfo[size];
        }
    };
}
