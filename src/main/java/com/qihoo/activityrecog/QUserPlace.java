/*
 * Holds one detected place result: a type code, confidence, enter or exit status, detection time
 * and location. It also keeps the address, indoor scene and categorized access-point list as raw
 * JSON strings, which getAddress, getIndoorScene and getCategorizedAp parse on each call, giving
 * null when the text is empty or malformed. writeToParcel and the private Parcel constructor must
 * keep the same field order so that CREATOR can rebuild the object on the other side. The static
 * getPlaceTypeName turns a type code into a display name through a map that is filled on first
 * use.
 */
package com.qihoo.activityrecog;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A detected user place result.
 */
public class QUserPlace implements QDetectedResult, Parcelable {
    private int type = QUserPlace.kPlaceUnknown; // Place type.
    private int confidence = 0; // Confidence level for a detected result.
    private int status = 0; // place detection status.
    private long time = 0L; // detection time.
    private Location location = null; // place GPS location.
    private String addrJSONString = ""; // JSON String for place address.
    private String indoorLocation = ""; // Not used anymore - reserved.
    private String indoorPOI = ""; // Not used anymore - reserved.
    private String indoorSceneJSON = "";
    private String categorizedApJSON = ""; // JSON String for categorized Ap list
    private long stepsNum = 0L; // Number of steps.
    private long drivingDuration = 0L; // Driving duration.

    // Valid values: 0: unknown, 101: Home, 102: Work, 103: School, 104: Shopping mall, 105: Medicare (Hospital etc.), 106: Train station, 107: Airport, 108: hotels,
    // 109: Parking facilities, 110: Sports venues, 111: Tourist attractions, 112: Catering (restaurant etc.), 113: Bus station, 114: subway stations,
    // 115: Gas Station, 116: Entertainment venues, 117: Cultural facilities (museums, science museum etc.)
    // 118: Government agencies, 119: Beauty Spa, 120: car service, 121: general buildings, 122: Bank, 123: agents,
    // 124: warehousing, 125: mobile phones business hall
    // 150: Bus, 151: Subway, 152: Train
    public static int kPlaceUnknown = 0;
    public static int kPlaceHome = 101;
    public static int kPlaceOffice = 102;
    public static int kPlaceSchool = 103;
    public static int kPlaceShopping = 104;
    public static int kPlaceHospital = 105;
    public static int kPlaceRailwayStation = 106;
    public static int kPlaceAirport = 107;
    public static int kPlaceHotel = 108;
    public static int kPlaceParkingLot = 109;
    public static int kPlaceSports = 110;
    public static int kPlaceAttraction = 111;
    public static int kPlaceRestaurant = 112;
    public static int kPlaceBusStation = 113;
    public static int kPlaceSubwayStation = 114;
    public static int kPlaceGasStation = 115;
    public static int kPlaceEntertainment = 116;
    public static int kPlaceMuseum = 117;
    public static int kPlaceGovernment = 118;
    public static int kPlaceSPA = 119;
    public static int kPlaceCarService = 120;
    public static int kPlaceBuilding = 121;
    public static int kPlaceBank = 122;
    public static int kPlaceAgency = 123;
    public static int kPlaceLogistics = 124; //物流仓库
    public static int kPlaceTelecom = 125;  //移动营业厅
    public static int kPlaceBus = 150;
    public static int kPlaceSubway = 151;
    public static int kPlaceTrain = 152;

    /**
     * Lies outside the 101–152 range used by the other place codes, and getPlaceTypeName names it
     * "Parking", distinct from kPlaceParkingLot (109), which maps to "ParkingLot".
     */
    public static int kPlaceParkedCar = 10; // Parked Car Place.

    /**
     * Values for setStatus and getStatus; every new instance starts with status 0, which is
     * kStatusUnkown.
     */
    public static int kStatusUnkown = 0;
    public static int kStatusEnter = 1;
    public static int kStatusExit = 2;

    /**
     * This map is filled lazily on the first call; getPlaceTypeName is synchronized, so only one
     * thread fills it and no reader sees it partly filled.
     */
    private static HashMap<Integer, String> placeTypeNames = new HashMap<Integer, String>(); // Place type names.

    /**
     * Get the name for a place type, or "Place" if the type has no name.
     */
    public static synchronized String getPlaceTypeName(int placeType) {
        if (placeTypeNames.isEmpty()) {
            placeTypeNames.put(kPlaceParkedCar, "Parking");
            placeTypeNames.put(kPlaceHome, "Home");
            placeTypeNames.put(kPlaceOffice, "Office");
            placeTypeNames.put(kPlaceSchool, "School");

            placeTypeNames.put(kPlaceShopping, "Shopping");
            placeTypeNames.put(kPlaceHospital, "Hospital");
            placeTypeNames.put(kPlaceRailwayStation, "RailwayStation");
            placeTypeNames.put(kPlaceAirport, "Airport");

            placeTypeNames.put(kPlaceHotel, "Hotel");
            placeTypeNames.put(kPlaceParkingLot, "ParkingLot");
            placeTypeNames.put(kPlaceSports, "Sports");
            placeTypeNames.put(kPlaceAttraction, "Attraction");

            placeTypeNames.put(kPlaceRestaurant, "Restaurant");
            placeTypeNames.put(kPlaceBusStation, "BusStation");
            placeTypeNames.put(kPlaceSubwayStation, "SubwayStation");
            placeTypeNames.put(kPlaceGasStation, "GasStation");

            placeTypeNames.put(kPlaceEntertainment, "Entertainment");
            placeTypeNames.put(kPlaceMuseum, "Museum");
            placeTypeNames.put(kPlaceGovernment, "Government");
            placeTypeNames.put(kPlaceSPA, "SPA");

            placeTypeNames.put(kPlaceCarService, "CarService");
            placeTypeNames.put(kPlaceBuilding, "Building");
            placeTypeNames.put(kPlaceBank, "Bank");
            placeTypeNames.put(kPlaceAgency, "Agency");

            placeTypeNames.put(kPlaceLogistics, "Logistics");
            placeTypeNames.put(kPlaceTelecom, "Telecom");
            placeTypeNames.put(kPlaceBus, "Bus");
            placeTypeNames.put(kPlaceSubway, "Subway");
            placeTypeNames.put(kPlaceTrain, "Train");
        }

        // kPlaceUnknown is never put in the map, so getPlaceTypeName(101) returns "Home" and
        // getPlaceTypeName(10) returns "Parking", while getPlaceTypeName(0) or an unlisted code
        // such as 126 returns the fallback "Place".
        if (placeTypeNames.containsKey(placeType)) {
            return placeTypeNames.get(placeType);
        } else {
            return "Place";
        }
    }

    /**
     * Status stays 0, the address, indoor and access-point strings stay empty, and steps and
     * driving duration stay 0, so the JSON-backed getters return null until the matching setter
     * supplies text.
     */
    public QUserPlace(int placeType, int confidence, long time, Location location) {
        this.type = placeType;
        this.confidence = confidence;
        this.time = time;
        this.location = location;
    }

    /**
     * Status, indoor scene, access-point list, steps and driving duration keep their defaults; a
     * null or empty addrJSONString makes getAddress return null.
     */
    public QUserPlace(int placeType, int confidence, long time, Location location, String addrJSONString, String indoorLocation, String indoorPOI) {
        this.type = placeType;
        this.confidence = confidence;
        this.time = time;
        this.location = location;
        this.addrJSONString = addrJSONString;
        this.indoorLocation = indoorLocation;
        this.indoorPOI = indoorPOI;
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them: type, confidence,
     * status, time, location, five strings, then stepsNum and drivingDuration. If the two lists
     * drift apart, every later field is read as the wrong value.
     */
    private QUserPlace(Parcel parcel) {
        this.type = parcel.readInt();
        this.confidence = parcel.readInt();
        this.status = parcel.readInt();
        this.time = parcel.readLong();
        // Passes Location's class loader so the platform can rebuild the Location that
        // writeToParcel wrote with writeParcelable.
        this.location =  parcel.readParcelable(Location.class.getClassLoader());

        this.addrJSONString = parcel.readString();
        this.indoorLocation = parcel.readString();
        this.indoorPOI = parcel.readString();
        this.indoorSceneJSON = parcel.readString();
        this.categorizedApJSON = parcel.readString();

        this.stepsNum = parcel.readLong();
        this.drivingDuration = parcel.readLong();
    }

    public void setType(int placeType) {
        this.type = placeType;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setAddress(String addrJSON) {
        this.addrJSONString = addrJSON;
    }

    @Override
    public LocAddress getAddress() {
        // Parses addrJSONString again on every call, so each call builds a new LocAddress rather
        // than returning a cached one; null or empty text gives null, and malformed JSON prints
        // its stack trace and also gives null.
        LocAddress address = null;
        if (this.addrJSONString != null && !this.addrJSONString.isEmpty()) {
            try {
                JSONObject jsonobj = new JSONObject(this.addrJSONString);
                address = LocAddress.parseAddress(jsonobj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return address;
    }

    @Deprecated
    public void setIndoorLocation(String indoorLocation) {
        this.indoorLocation = indoorLocation;
    }

    @Override
    @Deprecated
    public String getIndoorLocation() {
        return this.indoorLocation;
    }

    @Deprecated
    public void setIndoorPOI(String indoorPOI) {
        this.indoorPOI = indoorPOI;
    }

    @Override
    @Deprecated
    public String getIndoorPOI() {
        return this.indoorPOI;
    }

    public void setIndoorScene(String sceneJSON) {
        this.indoorSceneJSON = sceneJSON;
    }

    @Override
    public IndoorScene getIndoorScene() {
        // Same pattern as getAddress: indoorSceneJSON is parsed on each call, and missing or
        // malformed text yields null with the JSONException only printed.
        IndoorScene indoorScene = null;
        if (this.indoorSceneJSON != null && !this.indoorSceneJSON.isEmpty()) {
            try {
                JSONObject jsonobj = new JSONObject(this.indoorSceneJSON);
                indoorScene = IndoorScene.parse(jsonobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return indoorScene;
    }

    public void setDrivingDuration(long period) {
        this.drivingDuration = period;
    }

    public long getDrivingDuration() {
        return this.drivingDuration;
    }

    public void setStepsNum(long stepsNum) {
        this.stepsNum = stepsNum;
    }

    @Override
    public long getStepsNum() {
        return this.stepsNum;
    }

    public void setCategorizedAp(String categoriedAp) { this.categorizedApJSON = categoriedAp; }

    public ArrayList<ApInfo> getCategorizedAp() {
        // The stored text must be a JSON array; a JSON object string fails in the JSONArray
        // constructor and, like empty or null text, leaves apList null.
        ArrayList<ApInfo> apList = null;
        if (this.categorizedApJSON != null && !this.categorizedApJSON.isEmpty()) {
            try {
                JSONArray jarr = new JSONArray(this.categorizedApJSON);
                apList = ApInfo.parseApList(jarr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return apList;
    }

    public String getAddrJSONString() {
        return this.addrJSONString;
    }

    @Override
    public int getCategory() {
        // Returns the same fixed value for every place result whatever its type, unlike getType,
        // which returns the stored code.
        return 1;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public int getConfidence() {
        return this.confidence;
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    @Override
    public Location getLocation() {
        return this.location;
    }

    @Override
    public int describeContents() {
        // No special contents are flagged for any instance, so 0 is always returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format that the private Parcel constructor reads back field by
        // field; any field added here needs a read at the same position there. The flags argument
        // is not passed on, and location is written with 0.
        out.writeInt(this.type);
        out.writeInt(this.confidence);
        out.writeInt(this.status);
        out.writeLong(this.time);
        out.writeParcelable(this.location, 0);
        out.writeString(this.addrJSONString);
        out.writeString(this.indoorLocation);
        out.writeString(this.indoorPOI);
        out.writeString(this.indoorSceneJSON);
        out.writeString(this.categorizedApJSON);
        out.writeLong(this.stepsNum);
        out.writeLong(this.drivingDuration);
    }

    /**
     * The platform looks up this static field to turn a Parcel back into a QUserPlace, which it
     * does through the private constructor.
     */
    public final static Creator<QUserPlace> CREATOR = new Creator<QUserPlace>() {
        @Override
        public QUserPlace createFromParcel(Parcel parcel) {
            return new QUserPlace(parcel);
        }
        @Override
        public QUserPlace[] newArray(int size) {
            return new QUserPlace[size];
        }
    };
}
