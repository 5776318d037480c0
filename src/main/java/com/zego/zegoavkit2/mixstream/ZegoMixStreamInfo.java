package com.zego.zegoavkit2.mixstream;

import com.zego.zegoavkit2.entity.MixStreamInfo;

/** One input stream of a mix and the rectangle it takes on the canvas (fields in MixStreamInfo). */
public class ZegoMixStreamInfo extends MixStreamInfo {
}
