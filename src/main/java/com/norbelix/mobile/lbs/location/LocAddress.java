package com.norbelix.mobile.lbs.location;

import org.json.JSONException;
import org.json.JSONObject;

/** The address of a location, as the location server returns it. */
public class LocAddress {
    private static final String[] KEYS = {"country", "province", "city", "district", "street", "street_number", "adcode", "detail"};

    public String country = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public String street = "";
    public String streetNumber = "";
    public String adcode = "";
    public String detail = "";
    /** The address of the area (AOI) the location lies in, which the scene SDK sets from a place's "aoi_addr". */
    private String aoiAddress = "";

    /** Reads the address fields of the JSON; missing ones stay empty. Null for a null JSON. */
    public static LocAddress parseAddress(JSONObject json) {
        if (json == null) {
            return null;
        }
        LocAddress a = new LocAddress();
        a.country = json.optString("country", "");
        a.province = json.optString("province", "");
        a.city = json.optString("city", "");
        a.district = json.optString("district", "");
        a.street = json.optString("street", "");
        a.streetNumber = json.optString("street_number", "");
        a.adcode = json.optString("adcode", "");
        a.detail = json.optString("detail", "");
        return a;
    }

    /** The address in the server's JSON form, which parseAddress reads back. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        String[] values = {country, province, city, district, street, streetNumber, adcode, detail};
        try {
            for (int i = 0; i < KEYS.length; i++) {
                json.put(KEYS[i], values[i]);
            }
        } catch (JSONException ignored) {
            // keys are fixed strings
        }
        return json;
    }

    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getDetail() { return detail; }
    public String getAoiAddress() { return aoiAddress; }
    public void setAoiAddress(String aoiAddress) { this.aoiAddress = aoiAddress; }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
