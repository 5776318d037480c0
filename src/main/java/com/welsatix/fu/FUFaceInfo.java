package com.welsatix.fu;

import com.welsatix.base.MTJSONUtils;

import java.util.ArrayList;
import java.util.List;

/** The faces that the FaceUnity tracker found in one frame, kept in its JSON form. */
public class FUFaceInfo {
    private final List<FUFaceData> face_datas = new ArrayList<>();

    public List<FUFaceData> getFace_datas() {
        return face_datas;
    }

    public void reset() {
        face_datas.clear();
    }

    public static String serialInfo(FUFaceInfo info) {
        return MTJSONUtils.toJson(info);
    }
}
