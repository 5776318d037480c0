package com.zego.zegoavkit2.mixstream;

/** Where a mix goes: a stream id, or a push address when isUrl is set. */
public class ZegoMixStreamOutput {
    public boolean isUrl;
    public String target;
}
