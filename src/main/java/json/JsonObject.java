package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: keys keep their order, nested objects and arrays are JsonObject and JsonList.
 * put takes the value first and the key second.
 */
public class JsonObject {
    public final LinkedHashMap<String, Object> entries = new LinkedHashMap<>();

    public JsonObject() {
    }

    public JsonObject(String text) throws JsonException {
        try {
            Object value = new JSONTokener(text).nextValue();
            if (!(value instanceof JSONObject)) {
                throw new JsonException("not a JSON object: " + text);
            }
            copy((JSONObject) value);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }

    public JsonObject(JSONObject object) throws JSONException {
        copy(object);
    }

    private void copy(JSONObject object) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            entries.put(key, wrap(object.get(key)));
        }
    }

    static Object wrap(Object value) throws JSONException {
        if (value instanceof JSONObject) return new JsonObject((JSONObject) value);
        if (value instanceof JSONArray) return new JsonList((JSONArray) value);
        if (value == JSONObject.NULL) return null;
        return value;
    }

    static Object unwrap(Object value) throws JSONException {
        if (value instanceof JsonObject) return ((JsonObject) value).toJson();
        if (value instanceof JsonList) return ((JsonList) value).toJson();
        if (value == null) return JSONObject.NULL;
        return value;
    }

    public final JsonObject put(Object value, String key) throws JsonException {
        if (key == null) {
            throw new JsonException("null key");
        }
        entries.put(key, value);
        return this;
    }

    public final Object opt(String key) {
        return entries.get(key);
    }

    public final Object get(String key) {
        return entries.get(key);
    }

    /**
     * Throws when the key is missing or its value is not a number.
     */
    public final int getInt(String key) {
        Object value = entries.get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        return Integer.parseInt(String.valueOf(value).trim());
    }

    public final long getLong(String key) {
        Object value = entries.get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        return Long.parseLong(String.valueOf(value).trim());
    }

    /**
     * Never null: a missing key gives "".
     */
    public final String getString(String key) {
        Object value = entries.get(key);
        return value == null ? "" : value.toString();
    }

    public final JsonObject getObject(String key) {
        Object value = entries.get(key);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            object.put(e.getKey(), unwrap(e.getValue()));
        }
        return object;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
