package com.bralefen.chip;

import java.util.HashMap;

/** Today's opens of one chip appid: the total, and the counts per anchor uid and per room id. */
public class ChipGiftRecordBean {
    public int total;
    public HashMap<String, Integer> uids;
    public HashMap<String, Integer> roomids;
}
