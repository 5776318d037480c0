/*
 * Holds a user level push: parse fills the fields from a JSON object, and the class travels
 * between components as a Parcelable. writeToParcel and the Parcel constructor both let the base
 * class handle its part first, then write or read the subclass fields in one fixed order. The two
 * lists must stay in step, or every later field is read from the wrong slot. CREATOR rebuilds
 * instances through that constructor.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushUserLevelBean extends BasePushMessage {
    public static final int TYPE_USER = 1;
    public static final int TYPE_ZHUBO = 2;

    public String uid;
    public int level;
    public ArrayList<String> privilege;
    public int rank;
    public int type;
    public String url;

    /**
     * Not filled by parse; it is only carried through the parcel and printed by toString.
     */
    public String privilegeStr;

    public PushUserLevelBean() {
    }

    @Override
    public void parse(JSONObject object) {
        // A null object leaves every field at its previous value.
        if(object != null){
            this.uid = object.optString("uid");
            this.level = object.optInt("level");
            JSONArray jPrivileges = object.optJSONArray("privilege");
            // When the privilege key is absent or not an array, privilege is left as it was, so on
            // a new instance it stays null rather than becoming an empty list.
            if(jPrivileges != null) {
                int length = jPrivileges.length();
                this.privilege = new ArrayList<>();
                String privilegeItem;
                for(int i = 0; i<length; i++) {
                    privilegeItem = jPrivileges.optString(i);
                    privilege.add(privilegeItem);
                }
            }
            this.rank = object.optInt("rank");
            this.type = object.optInt("type");
            this.url = object.optString("url");
        }
    }

    @Override
    public String toString() {
        return "PushUserLevelBean{" +
                "uid='" + uid + '\'' +
                ", level=" + level +
                ", privilege=" + privilege +
                ", rank=" + rank +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", privilegeStr='" + privilegeStr + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeInt(this.level);
        // writeStringList keeps a null list distinct from an empty one, and createStringArrayList
        // in the constructor gives back null for it.
        dest.writeStringList(this.privilege);
        dest.writeInt(this.rank);
        dest.writeInt(this.type);
        dest.writeString(this.url);
        dest.writeString(this.privilegeStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected PushUserLevelBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.level = in.readInt();
        this.privilege = in.createStringArrayList();
        this.rank = in.readInt();
        this.type = in.readInt();
        this.url = in.readString();
        this.privilegeStr = in.readString();
    }

    public static final Parcelable.Creator<PushUserLevelBean> CREATOR = new Parcelable.Creator<PushUserLevelBean>() {
        @Override
        public PushUserLevelBean createFromParcel(Parcel source) {
            return new PushUserLevelBean(source);
        }

        @Override
        public PushUserLevelBean[] newArray(int size) {
            return new PushUserLevelBean[size];
        }
    };
}
