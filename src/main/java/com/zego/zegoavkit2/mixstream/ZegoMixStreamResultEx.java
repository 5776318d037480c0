package com.zego.zegoavkit2.mixstream;

import java.util.Arrays;

/** Outcome of a mix task: the input streams that were missing, if any. */
public class ZegoMixStreamResultEx {
    public String[] nonExistsStreamIDs = new String[0];

    @Override
    public String toString() {
        return "ZegoMixStreamResultEx{nonExistsStreamIDs=" + Arrays.toString(nonExistsStreamIDs) + "}";
    }
}
