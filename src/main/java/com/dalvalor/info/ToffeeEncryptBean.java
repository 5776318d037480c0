/*
 * Parses JSON into an instance of the given class through JSONUtils, and returns null on any
 * exception.
 */
package com.dalvalor.info;

import com.engine.utils.JSONUtils;

public class ToffeeEncryptBean<T> {

    public <T> T parseString(String json, Class<? extends T> cls) {
        try {
            return (T) JSONUtils.fromJson(cls, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
