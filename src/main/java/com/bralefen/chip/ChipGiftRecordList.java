package com.bralefen.chip;

import java.util.HashMap;

/** The local daily record of opened chip gifts (stored as JSON): its yyyyMMdd date and the records by appid. */
public class ChipGiftRecordList {
    public String date;
    public HashMap<String, ChipGiftRecordBean> chips;
}
