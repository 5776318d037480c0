/*
 * Base entity that fills its public fields from a JSONObject by reflection when it is built with
 * the JSON constructor. For each field of the runtime class, the JSON key is the SerializedName
 * value or else the field name. Primitives and Strings are read with the matching opt call, nested
 * objects become BaseModel subclasses through their own JSONObject constructors, and arrays become
 * lists of such subclasses. Anything else goes to the overridable UnKnownType hook. A failure on
 * one field is logged and skipped, so the remaining fields still load.
 */
package com.dalvalor.db;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.qihoo.persistence.AbsTableEntity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseModel extends AbsTableEntity {

    public BaseModel() {
    }

    public BaseModel(Cursor cursor) {
    }

    public BaseModel(JSONObject json) {
        // This runs inside the superclass constructor, so a subclass's field initializers and
        // constructor body run afterwards and overwrite any value copied here for those fields.
        CopyValue(getClass(), this, json);
    }

    /**
     * Receives the field type, the field's current value and the raw JSON value; the default
     * returns null, which leaves the field unchanged. A non-null result is stored only for object
     * and array values; for other values the result is discarded.
     */
    protected Object UnKnownType(Class<?> type, Object value, Object jsonValue) {
        return null;
    }

    /**
     * Skips fields that are both static and final, such as class constants; subclasses can
     * override this to skip more.
     */
    protected boolean excludeField(Field f) {
        int modifier = f.getModifiers();
        if (Modifier.isFinal(modifier) && Modifier.isStatic(modifier)) {
            return true;
        } else {
            return false;
        }
    }

    private void CopyValue(Class<?> cl, BaseModel entity, JSONObject jsonObject) {
        String name = null;
        Class<?> ct = null;

        // getFields returns only public fields, inherited ones included, so non-public fields are
        // never filled.
        Field[] fs = cl.getFields();
        for (Field f : fs) {
            if (excludeField(f)) {
                continue;
            }

            name = getFieldName(f);
            ct = f.getType();
            f.setAccessible(true);
            try {
                // A missing key takes org.json's opt default: 0 for integer types, false for
                // booleans, an empty string for Strings, and NaN for float and double.
                if (ct.equals(int.class)) {
                    f.setInt(entity, jsonObject.optInt(name));
                } else if (ct.equals(long.class)) {
                    f.setLong(entity, jsonObject.optLong(name));
                } else if (ct.equals(byte.class)) {
                    // Narrowing casts keep only the low bits, so a JSON value of 300 becomes the
                    // byte 44.
                    f.setByte(entity, (byte) jsonObject.optInt(name));
                } else if (ct.equals(float.class)) {
                    f.setFloat(entity, (float) jsonObject.optDouble(name));
                } else if (ct.equals(double.class)) {
                    f.setDouble(entity, jsonObject.optDouble(name));
                } else if (ct.equals(boolean.class)) {
                    f.setBoolean(entity, jsonObject.optBoolean(name));
                } else if (ct.equals(char.class)) {
                    f.setChar(entity, (char) jsonObject.optInt(name));
                } else if (ct.equals(short.class)) {
                    f.setShort(entity, (short) jsonObject.optInt(name));
                } else if (ct.equals(String.class)) {
                    f.set(entity, jsonObject.optString(name));
                } else {
                    Object value = jsonObject.opt(name);
                    // opt returns null for a missing key, which leaves the field as it was; a JSON
                    // null arrives as JSONObject.NULL and falls through to the last branch.
                    if (value == null) {

                    } else if (value instanceof JSONObject) {
                        if (BaseModel.class.isAssignableFrom(f.getType())) {
                            Class<BaseModel> bc = (Class<BaseModel>) f.getType();
                            // getConstructor finds only a public constructor taking a JSONObject;
                            // without one, a NoSuchMethodException is logged and the field stays
                            // unset.
                            Constructor<BaseModel> co = bc.getConstructor(JSONObject.class);
                            BaseModel newInstance = co.newInstance((JSONObject) value);
                            f.set(entity, newInstance);
                        } else {
                            Object v = UnKnownType(f.getType(), f.get(entity), value);
                            if (v != null) {
                                f.set(entity, v);
                            }
                        }
                    } else if (value instanceof JSONArray) {
                        // A null result means the field is not a list of BaseModel or parsing
                        // failed, so the hook gets the raw array instead.
                        List<BaseModel> list = parseJsonArrayToList(cl, ct, f, (JSONArray) value);
                        if (list != null) {
                            f.set(entity, list);
                        } else {
                            Object va = UnKnownType(f.getType(), f.get(entity), value);
                            if (va != null) {
                                f.set(entity, va);
                            }
                        }
                    } else {
                        UnKnownType(f.getType(), f.get(entity), value);
                    }
                }
            } catch (IllegalAccessException e) {
                Log.e("wlc", "CopyValue:" + cl.getName() + "|" + e.getMessage());
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                Log.e("wlc", "CopyValue:" + cl.getName() + "|" + e.getMessage());
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Log.e("wlc", "CopyValue:" + cl.getName() + "|" + e.getMessage());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.e("wlc", "CopyValue:" + cl.getName() + "|" + e.getMessage());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.e("wlc", "CopyValue:" + cl.getName() + "|" + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("wlc", "CopyValue:" + cl.getName() + "|" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private String getFieldName(Field f) {
        String name = null;
        SerializedName annotation = f.getAnnotation(SerializedName.class);
        if (annotation == null) {
            name = f.getName();
        } else {
            name = annotation.value();
        }
        return name;
    }

    /**
     * Builds a list only when three things hold: the field's declared type is a List, its element
     * type resolves to a BaseModel subclass, and the declared type can be created with a
     * no-argument constructor. A field declared as the List interface throws on newInstance and
     * yields null, and any other unmet case also returns null.
     */
    private List<BaseModel> parseJsonArrayToList(Class<?> cl, Class<?> ct, Field f, JSONArray array) {
        try {
            if (ct instanceof Class && List.class.isAssignableFrom(ct)) {
                List<BaseModel> baseList = null;
                Type g = f.getGenericType();
                if (g != null && g instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) g;
                    Type[] arr = pt.getActualTypeArguments();
                    if (arr[0] instanceof Class) {
                    } else {
                        // element type is a type variable: resolve it from the generic superclass
                        Type superClass = cl.getGenericSuperclass();
                        // Uses the first type argument of the runtime class's generic superclass,
                        // so a subclass declaring Base<Item> resolves the element type to Item; a
                        // superclass without type arguments fails the cast and the method returns
                        // null.
                        pt = (ParameterizedType) superClass;
                        arr = pt.getActualTypeArguments();
                    }
                    if (BaseModel.class.isAssignableFrom((Class<?>) arr[0])) {
                        baseList = (List<BaseModel>) ct.newInstance();
                        for (int i = 0; i < array.length(); i++) {
                            Class<BaseModel> bc = (Class<BaseModel>) arr[0];
                            Constructor<BaseModel> c = bc.getConstructor(JSONObject.class);
                            // optJSONObject gives null for an element that is not an object, and
                            // that null is passed straight to the element's JSONObject
                            // constructor.
                            baseList.add(c.newInstance(array.optJSONObject(i)));
                        }
                    }
                }
                return baseList;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("wlc", "parseJsonArrayToList:" + ct.getName() + ";" + f.getName() + "|" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

}
