/*
 * Turns JSON text into plain Java maps and lists by walking the org.json tree recursively, so
 * callers need no org.json types.
 */
package com.daldara.game.common.code.impl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonObjectCoder {

    /**
     * Decodes a JSON object into a mutable map: nested objects become maps, arrays lists, JSON
     * null becomes null. Text that is not a JSON object gives def.
     */
    public Map<String, Object> decode(String json, Map<String, Object> def) {
        try {
            // Example: {"a":[1,{"b":null}]} gives a map whose a is a list holding 1 and a map with
            // b set to null.
            return toMap(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            return def;
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // A HashMap, so the key order of the text is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through as org.json parsed them; only the NULL
        // sentinel is turned into Java null.
        return value == JSONObject.NULL ? null : value;
    }
}
