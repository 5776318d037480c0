/*
 * Keeps, per subtype, the highest incrid seen, and accepts a notice only when its incrid is not
 * below that value.
 */
package com.bralefen.bean.chat;

import android.util.SparseArray;

/**
 * 赶英超美消息去重：同一 subtype 只接受 incrid 不小于已记录值的消息
 */
public class ChatExceedRankHelper {

    private final SparseArray<Integer> incridBySubtype;

    public boolean recordRank(ChatExceedRank chatBean) {
        if (chatBean == null) {
            return false;
        }
        int subtype = chatBean.subtype;
        int incrid = chatBean.incrid;
        // The first notice of a subtype is always accepted and becomes the baseline.
        if (incridBySubtype.indexOfKey(subtype) < 0) {
            incridBySubtype.put(subtype, incrid);
            return true;
        }
        int storage = incridBySubtype.get(chatBean.subtype);
        // Equal ids pass: with 5 stored, incrid 5 is accepted, while 4 is rejected and 5 stays
        // stored.
        if (storage <= incrid) {
            incridBySubtype.put(subtype, incrid);
            return true;
        }
        return false;
    }

    public void reset() {
        incridBySubtype.clear();
    }

    public ChatExceedRankHelper() {
        incridBySubtype = new SparseArray<>();
    }
}
