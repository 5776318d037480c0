package com.dalvalor.network;

import com.bralefen.network.HttpListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * Listener of a short-video tools request: takes the raw answer, parses it into the class the
 * subclass names and hands on the parsed data with the raw text.
 */
public abstract class AbsCameraHttpListener<T> implements HttpListener<String> {

    @Override
    public abstract void onResponse(String response);

    /** Class of the items in the answer. */
    public abstract Class getParseClass();

    public abstract void onDataReturn(T data, String source);

    /** The generic type raw&lt;args&gt;, for parsing a wrapper of the items' class. */
    public static Type type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public String toString() {
                return raw.getName() + Arrays.toString(args);
            }
        };
    }
}
