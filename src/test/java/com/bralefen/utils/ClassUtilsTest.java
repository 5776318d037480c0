package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;

public class ClassUtilsTest {

    interface Listener<T> {
        void onResponse(T t);
    }

    static class Base implements Listener<String> {
        @Override
        public void onResponse(String s) {
        }
    }

    static class Sub extends Base {
    }

    @Test
    public void findsTheListenersTypeArgumentAlsoThroughSuperclasses() {
        assertEquals(String.class, ClassUtils.getGenericClass(Sub.class, Listener.class));
        Listener<List<Integer>> anonymous = new Listener<List<Integer>>() {
            @Override
            public void onResponse(List<Integer> o) {
            }
        };
        assertEquals(List.class, ClassUtils.getGenericClass(anonymous.getClass(), Listener.class));
        assertNull(ClassUtils.getGenericClass(Object.class, Listener.class));
    }
}
