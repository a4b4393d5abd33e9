package app.support;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject built from text or by a put chain. Text that is not a JSON object gives an empty
 * object, so callers read it with opt* and get their defaults.
 */
public class JsonWrapper {
    private final JSONObject json;

    public JsonWrapper() {
        json = new JSONObject();
    }

    public JsonWrapper(String text) {
        json = parse(text);
    }

    public static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public JsonWrapper put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        return this;
    }
}
