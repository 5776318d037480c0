package com.bralefen.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Reflection on generic types. */
public class ClassUtils {

    /**
     * The class given for the type parameter of genericType where cls (or one of its
     * superclasses) implements or extends it, e.g. Gift for a ModelRequestListener&lt;Gift&gt;;
     * null when it is not a plain class.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getGenericClass(Class<?> cls, Class<?> genericType) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                Class<T> found = argumentOf(t, genericType);
                if (found != null) {
                    return found;
                }
            }
            Class<T> found = argumentOf(c.getGenericSuperclass(), genericType);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> argumentOf(Type type, Class<?> genericType) {
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == genericType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<T>) arg;
            }
            if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                return (Class<T>) ((ParameterizedType) arg).getRawType();
            }
        }
        return null;
    }
}
