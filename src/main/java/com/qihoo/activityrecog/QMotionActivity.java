/*
 * Holds one motion activity result and carries it between processes as a Parcelable. The
 * constructors and setters fill the type, confidence, time, location, address JSON text and step
 * count. writeToParcel writes these fields in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must be changed
 * together. The address stays as text and is parsed into a LocAddress only when getAddress is
 * called. Category and status are fixed at 0, and the indoor getters return empty values.
 */
package com.qihoo.activityrecog;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A detected motion activity of the user (category 0 of the recogniser's results): its type (0
 * unknown, 3 walking, 6 in a vehicle, 20 asleep, 21 awake, ...), how sure, when and where, and the
 * steps counted by then.
 */
public class QMotionActivity implements QDetectedResult, Parcelable {
    private int type = 0;
    private int confidence = 0;
    private long time = 0L;
    private Location location = null;
    /**
     * Starts as "" so getAddress returns null until setAddress supplies text; setAddress may also
     * store null, which getAddress treats the same way.
     */
    private String addrJSONString = "";
    private long stepsNum = 0L;

    public QMotionActivity() {
    }

    public QMotionActivity(int type, int confidence, long time) {
        // Passes a null location, so the address text and the step count keep their defaults of ""
        // and 0.
        this(type, confidence, time, null);
    }

    public QMotionActivity(int type, int confidence, long time, Location location) {
        this.type = type;
        this.confidence = confidence;
        this.time = time;
        this.location = location;
    }

    /**
     * Reads int, int, long, Parcelable, String, long in exactly the order writeToParcel writes
     * them; any mismatch would shift every later field.
     */
    private QMotionActivity(Parcel parcel) {
        this.type = parcel.readInt();
        this.confidence = parcel.readInt();
        this.time = parcel.readLong();
        // Uses Location's class loader so the framework class can be recreated; a location written
        // as null reads back as null.
        this.location = parcel.readParcelable(Location.class.getClassLoader());
        this.addrJSONString = parcel.readString();
        this.stepsNum = parcel.readLong();
    }

    /** The name of an activity type, or "Activity<type>" for a type without one. */
    public static String getActivityName(int type) {
        switch (type) {
            case 0:
                return "Unknown";
            case 3:
                return "Walking";
            case 6:
                return "InVehicle";
            case 20:
                return "Asleep";
            case 21:
                return "Awake";
            default:
                // For example, type 7 gives "Activity7".
                return "Activity" + type;
        }
    }

    public String getActivityName() {
        return getActivityName(type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setAddress(String addrJSON) {
        this.addrJSONString = addrJSON;
    }

    public String getAddrJSONString() {
        return addrJSONString;
    }

    public void setStepsNum(long stepsNum) {
        this.stepsNum = stepsNum;
    }

    @Override
    public int getCategory() {
        return 0;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getConfidence() {
        return confidence;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public LocAddress getAddress() {
        // Null or empty text means no address was set, so this returns null without parsing.
        if (addrJSONString == null || addrJSONString.isEmpty()) {
            return null;
        }
        try {
            return LocAddress.parseAddress(new JSONObject(addrJSONString));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    @Deprecated
    public String getIndoorLocation() {
        return "";
    }

    @Override
    @Deprecated
    public String getIndoorPOI() {
        return "";
    }

    @Override
    public IndoorScene getIndoorScene() {
        return null;
    }

    @Override
    public long getStepsNum() {
        return stepsNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(confidence);
        out.writeLong(time);
        // Written with no extra flags; a null location still writes a marker, which the reading
        // constructor turns back into null.
        out.writeParcelable(location, 0);
        out.writeString(addrJSONString);
        out.writeLong(stepsNum);
    }

    /**
     * Parcel looks up this public static field by the name CREATOR to rebuild instances.
     */
    public static final Creator<QMotionActivity> CREATOR = new Creator<QMotionActivity>() {
        @Override
        public QMotionActivity createFromParcel(Parcel parcel) {
            return new QMotionActivity(parcel);
        }

        @Override
        public QMotionActivity[] newArray(int size) {
            return new QMotionActivity[size];
        }
    };
}
