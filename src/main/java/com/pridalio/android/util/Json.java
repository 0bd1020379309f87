/*
 * Holds exactly one JSONObject or JSONArray, chosen by the constructor: a map becomes an object, a
 * collection becomes an array of its wrapped elements, and an existing JSONObject is kept as is.
 * The accessors give back the held value when its kind matches, and a new empty one otherwise.
 * toMap turns the held object into plain Java values recursively: nested objects become maps,
 * arrays become lists, and JSONObject.NULL becomes null.
 */
package com.pridalio.android.util;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON object or array built from maps, collections or org.json values, and read back as maps.
 */
public class Json {

    private final Object value;

    public Json(@NonNull Map<String, ?> map) {
        this.value = new JSONObject(map);
    }

    public Json(@NonNull Collection<?> collection) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object element : collection) {
            Object wrapped = JSONObject.wrap(element);
            // Only a non-null element that wrap cannot convert fails the whole constructor; a null
            // element is let through.
            if (element != null && wrapped == null) {
                throw new JSONException("Not a JSON value: " + element);
            }
            array.put(wrapped);
        }
        this.value = array;
    }

    public Json(@NonNull JSONObject jsonObject) {
        this.value = jsonObject;
    }

    @NonNull
    public JSONObject toJsonObject() {
        // On an array-backed instance this is a new empty object, so toMap then gives an empty
        // map.
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    @NonNull
    public JSONArray toJsonArray() {
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    @NonNull
    public Map<String, Object> toMap() {
        return toMap(toJsonObject());
    }

    @NonNull
    public String toJsonPrettyString() {
        try {
            return value instanceof JSONObject ? ((JSONObject) value).toString(2) : ((JSONArray) value).toString(2);
        } catch (JSONException e) {
            // If indented output fails, the compact form from toString is returned instead.
            return toString();
        }
    }

    @Override
    public String toString() {
        return value.toString();
    }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.opt(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
