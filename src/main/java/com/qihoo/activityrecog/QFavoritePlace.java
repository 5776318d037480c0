package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A place the user often stays at (home, office...): the place, its name, and each stay there
 * (start and duration).
 */
public class QFavoritePlace implements Parcelable {

    /** One stay: from startTime (ms) for duration ms. */
    public static class QTimeRange {
        public long startTime;
        public long duration;

        public QTimeRange(long startTime, long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    private QUserPlace place;
    private String name = "";
    private final List<QTimeRange> stayedTime = new ArrayList<QTimeRange>();

    public QFavoritePlace(QUserPlace place) {
        this.place = place;
    }

    private QFavoritePlace(Parcel parcel) {
        this.place = parcel.readParcelable(QUserPlace.class.getClassLoader());
        this.name = parcel.readString();
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            stayedTime.add(new QTimeRange(parcel.readLong(), parcel.readLong()));
        }
    }

    public QUserPlace getPlace() {
        return place;
    }

    public void setPlace(QUserPlace place) {
        this.place = place;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addStayedTime(long startTime, long duration) {
        stayedTime.add(new QTimeRange(startTime, duration));
    }

    public List<QTimeRange> getStayedTime() {
        return stayedTime;
    }

    /** The latest stay, which tells when the user is next expected to leave; null with none. */
    public QTimeRange getEstimatedTimeRange() {
        QTimeRange latest = null;
        for (QTimeRange range : stayedTime) {
            if (latest == null || range.startTime > latest.startTime) {
                latest = range;
            }
        }
        return latest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(place, flags);
        out.writeString(name);
        out.writeInt(stayedTime.size());
        for (QTimeRange range : stayedTime) {
            out.writeLong(range.startTime);
            out.writeLong(range.duration);
        }
    }

    public static final Creator<QFavoritePlace> CREATOR = new Creator<QFavoritePlace>() {
        @Override
        public QFavoritePlace createFromParcel(Parcel parcel) {
            return new QFavoritePlace(parcel);
        }

        @Override
        public QFavoritePlace[] newArray(int size) {
            return new QFavoritePlace[size];
        }
    };
}
