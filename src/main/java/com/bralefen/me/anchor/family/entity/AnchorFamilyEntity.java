/*
 * Parcelable family record holding its id, name, logo, boss details and a list of agents. Parcel
 * values carry no names, so writeToParcel and the Parcel constructor must keep the same field
 * order. The agent list is written as one typed list and rebuilt through AnchorAgent.CREATOR.
 */
package com.bralefen.me.anchor.family.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AnchorFamilyEntity implements Parcelable {

    public static final Creator<AnchorFamilyEntity> CREATOR = new Creator<AnchorFamilyEntity>() {
        @Override
        public AnchorFamilyEntity createFromParcel(Parcel in) {
            return new AnchorFamilyEntity(in);
        }

        @Override
        public AnchorFamilyEntity[] newArray(int size) {
            return new AnchorFamilyEntity[size];
        }
    };
    public String family_id;
    public String name;
    public String logo;
    public String boss_id;
    /**
     * boss_level is the only int among the boss fields, so it is written between boss_id and
     * boss_name with writeInt.
     */
    public int boss_level;
    public String boss_name;
    public String boss_avatar;
    public List<AnchorAgent> agent_list;

    protected AnchorFamilyEntity(Parcel in) {
        family_id = in.readString();
        name = in.readString();
        logo = in.readString();
        boss_id = in.readString();
        boss_level = in.readInt();
        boss_name = in.readString();
        boss_avatar = in.readString();
        // createTypedArrayList returns null when a null list was written, so agent_list can be
        // null after unparceling rather than empty.
        agent_list = in.createTypedArrayList(AnchorAgent.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(family_id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(boss_id);
        dest.writeInt(boss_level);
        dest.writeString(boss_name);
        dest.writeString(boss_avatar);
        dest.writeTypedList(agent_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
