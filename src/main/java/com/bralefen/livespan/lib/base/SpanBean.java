package com.bralefen.livespan.lib.base;

import android.util.SparseArray;

/**
 * Data of one chat-line span, stored by slot key (e.g. 66 the user, 67 the knight badge, 69 the
 * gift icon). The icon kinds read their slot with getData.
 */
public class SpanBean {

    private final SparseArray<Object> data = new SparseArray<>();

    public void setData(int key, Object value) {
        data.put(key, value);
    }

    public Object getData(int key) {
        return data.get(key);
    }
}
