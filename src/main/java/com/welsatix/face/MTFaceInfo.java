package com.welsatix.face;

/** A face that the camera's detector found, as the cocos games ask for it (onGetFaceInfo). */
public class MTFaceInfo {
}
