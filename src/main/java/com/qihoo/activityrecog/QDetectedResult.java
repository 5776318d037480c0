package com.qihoo.activityrecog;

import android.location.Location;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

/**
 * One detected result of the activity recogniser (a place visit or a motion activity): what kind
 * it is, how sure, when and where, and the place details known for it.
 */
public interface QDetectedResult {

    int getCategory();

    int getType();

    int getConfidence();

    int getStatus();

    long getTime();

    Location getLocation();

    LocAddress getAddress();

    @Deprecated
    String getIndoorLocation();

    @Deprecated
    String getIndoorPOI();

    IndoorScene getIndoorScene();

    long getStepsNum();
}
