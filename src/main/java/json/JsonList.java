package json;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array; nested objects and arrays are JsonObject and JsonList.
 */
public class JsonList {
    public final List<Object> items = new ArrayList<>();

    public JsonList() {
    }

    public JsonList(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            items.add(JsonObject.wrap(array.get(i)));
        }
    }

    public final JsonList add(Object value) {
        items.add(value);
        return this;
    }

    public final JSONArray toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Object o : items) {
            array.put(JsonObject.unwrap(o));
        }
        return array;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return "[]";
        }
    }
}
