/*
 * Holds the two best teams, rich and active, as one hall section and parcels them as nested
 * objects, rich first.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupHallTeam implements GroupHallBase, Parcelable {

    public GroupHallTeamItem rich;
    public GroupHallTeamItem active;

    public GroupHallTeam() {
        super();
    }

    public GroupHallTeam(List<GroupHallTeamItem> items) {
        // The first item becomes rich and the second becomes active. A null list or one with fewer
        // than two items leaves both null, and any items beyond the second are ignored.
        if (items != null && items.size() > 1) {
            rich = items.get(0);
            active = items.get(1);
        }
    }

    protected GroupHallTeam(Parcel in) {
        // Reads rich and then active, the order writeToParcel uses.
        rich = in.readParcelable(GroupHallTeamItem.class.getClassLoader());
        active = in.readParcelable(GroupHallTeamItem.class.getClassLoader());
    }

    public static final Creator<GroupHallTeam> CREATOR = new Creator<GroupHallTeam>() {
        @Override
        public GroupHallTeam createFromParcel(Parcel in) {
            return new GroupHallTeam(in);
        }

        @Override
        public GroupHallTeam[] newArray(int size) {
            return new GroupHallTeam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(rich, flags);
        dest.writeParcelable(active, flags);
    }

}
