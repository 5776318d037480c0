/*
 * Holds an access point id and a signal type parsed from JSON objects with "ap" and "c" keys.
 * Static helpers find a shared id between two lists and check whether any entry has signal type 1,
 * 2 or 3.
 */
package com.qihoo.activityrecog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApInfo {
    private String apId;
    private int signalType;


    /**
     * Returns the signal type of the first old entry, in old-list order, whose id appears in the
     * new list. It returns 0 when either list is null or empty, or when no id matches.
     */
    public static int findCommonSignalType(ArrayList<ApInfo> oldAps, ArrayList<ApInfo> newAps) {
        if (oldAps == null || newAps == null || oldAps.isEmpty() || newAps.isEmpty()) {
            return 0;
        }

        for (ApInfo oldAp : oldAps) {
            for (ApInfo newAp : newAps) {
                if (oldAp.getApId().equals(newAp.getApId())) {
                    return oldAp.getSignalType();
                }
            }
        }
        return 0;
    }


    /**
     * Example: c 30 maps to 1, 40 to 2 and 60 to 3, while 70 or a missing "c" leaves 0. A missing
     * "ap" gives an empty id. A non-object element stops parsing, and earlier entries are kept.
     */
    public static ArrayList<ApInfo> parseApList(JSONArray value) {
        ArrayList<ApInfo> apInfos = new ArrayList<>();
        try {
            for (int i = 0; i < value.length(); i++) {
                JSONObject object = value.getJSONObject(i);
                ApInfo apInfo = new ApInfo();
                apInfo.setApId(object.optString("ap"));
                // 将c值映射为信号类型1/2/3，其他值不设置
                int c = object.optInt("c");
                switch (c) {
                    case 10:
                    case 30:
                        apInfo.setSignalType(1);
                        break;
                    case 20:
                    case 40:
                        apInfo.setSignalType(2);
                        break;
                    case 50:
                    case 60:
                        apInfo.setSignalType(3);
                        break;
                    default:
                        break;
                }
                apInfos.add(apInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apInfos;
    }

    /**
     * 0, the value of an entry whose c was not mapped, does not count.
     */
    public static boolean isMovementType(int signalType) {
        return signalType == 1 || signalType == 2 || signalType == 3;
    }

    public static boolean hasMovementType(ArrayList<ApInfo> apInfos) {
        if(apInfos == null || apInfos.isEmpty()) {
            return false;
        }
        for (ApInfo apInfo : apInfos) {
            if(apInfo.isMovementType(apInfo.getSignalType())) {
                return true;
            }
        }
        return false;
    }

    public int getSignalType() {
        return signalType;
    }

    public void setApId(String id) {
        this.apId = id;
    }
    public String getApId() {
        return apId;
    }

    public void setSignalType(int type) {
        this.signalType = type;
    }
}
