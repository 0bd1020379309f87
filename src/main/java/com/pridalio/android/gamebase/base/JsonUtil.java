/*
 * Converts between JSON and Java objects two ways: Gson for typed objects and strings, and
 * org.json trees turned into plain HashMap and ArrayList structures and back. toMap and toList
 * recurse through convertJsonValue and turn JSONObject.NULL into Java null; the deprecated
 * jsonObjectToMap and jsonArrayToList also recurse but keep JSONObject.NULL as is. toJSONObject
 * goes the other way, building JSONObject and JSONArray from maps and iterables.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Built once in the static block and shared by every call; Gson instances can be used from
     * several threads.
     */
    private static Gson gson;
    private static Gson prettyGson;

    static {
        gson = new Gson();
        prettyGson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
    }

    private static Object convertJsonValue(Object value) throws JSONException {
        // JSONObject.NULL is a sentinel object, so it is matched by identity and mapped to null.
        if (value == JSONObject.NULL) {
            return null;
        }

        if (value instanceof JSONObject) {
            return toMap((JSONObject)value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray)value);
        }

        return value;
    }

    public static <T> T fromJson(@NonNull Reader reader, @NonNull Class<T> classOfT){
        return gson.fromJson(reader, classOfT);
    }
    public static <T> T fromJson(@NonNull String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
    public static <T> T fromJson(@NonNull String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static boolean isEmptyObject(JSONObject jsonObject) {
        // names() gives null when there are no keys; a null argument throws.
        return jsonObject.names() == null;
    }

    @Deprecated
    public static List<Object> jsonArrayToList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); index++) {
            // Values come back as stored, so JSONObject.NULL stays in the list, unlike toList.
            Object object = jsonArray.get(index);
            if (object instanceof JSONObject) {
                object = jsonObjectToMap((JSONObject)object);
            }
            else if (object instanceof JSONArray) {
                object = jsonArrayToList((JSONArray)object);
            }

            list.add(object);
        }
        return list;
    }

    @Deprecated
    public static JSONObject jsonObjectFromMap(Map<String, Object> map) throws JSONException {
        if (map == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        JsonUtil.jsonObjectPutAll(json, map);
        return json;
    }

    @Deprecated
    public static void jsonObjectPutAll(JSONObject jsonObject, Map<String, Object> map)
            throws JSONException {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // putOpt does nothing when the key or value is null, so null entries are left out of
            // the JSON.
            jsonObject.putOpt(entry.getKey(), entry.getValue());
        }
    }

    @Deprecated
    public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);

            if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject)value);
            }
            else if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray)value);
            }
            map.put(key, value);
        }
        return map;
    }

    @Deprecated
    public static String jsonStringFromMap(Map<String, Object> map) throws JSONException {
        // A null map makes jsonObjectFromMap return null, so this throws NullPointerException for
        // null input.
        return jsonObjectFromMap(map).toString();
    }

    public static Object toJSONObject(Object object) throws JSONException {
        if (object instanceof Map) {
            final Map<?, ?> map = (Map) object;

            final JSONObject json = new JSONObject();
            for (Object key : map.keySet()) {
                // Keys are turned into strings with toString and values converted recursively; a
                // null value makes put drop the key, and a null key throws.
                json.put(key.toString(), toJSONObject(map.get(key)));
            }
            return json;
        }
        else if (object instanceof Iterable)
        {
            final Iterable<?> iterable = (Iterable) object;

            final JSONArray list = new JSONArray();
            for (Object val : iterable) {
                // Elements go in as they are, without the recursion used for map values, so a map
                // inside a list is not turned into a JSONObject here.
                list.put(val);
            }
            return list;
        }
        else {
            // Anything else, including null, strings and numbers, is returned unchanged.
            return object;
        }
    }

    public static String toJSONString(Object object) throws JSONException {
        final Object json = toJSONObject(object);
        // A null object gives null rather than the text "null".
        return json != null ? json.toString() : null;
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static String toJsonPretty(Object object) {
        return prettyGson.toJson(object);
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(convertJsonValue(array.get(i)));
        }
        return list;
    }

    public static Map<String, Object> toMap(String jsonString) throws JSONException {
        // Throws JSONException when the text is not a JSON object, e.g. an array.
        return toMap(new JSONObject(jsonString));
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            // Nested objects and arrays become maps and lists and JSON null becomes a null value,
            // e.g. {"a":null,"b":[1]} gives a -> null and b -> [1].
            Object value = convertJsonValue(object.get(key));

            map.put(key, value);
        }
        return map;
    }
}
