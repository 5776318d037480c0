package com.dalvalor.info;

import com.engine.utils.JSONUtils;

public class ToffeeEncryptBean<T> {

    /**
     * Returns null when parsing throws, so callers must handle null as well as a parsed object.
     */
    public <T> T parseString(String str, Class<? extends T> cls) {
        try {
            return (T) JSONUtils.fromJson(cls, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
