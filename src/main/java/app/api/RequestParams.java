/*
 * Collects request fields on top of the common parameters and serializes them, with a signature,
 * to a JSON string.
 */
package app.api;

import app.support.JsonWrapper;

import java.util.Map;

public class RequestParams {
    public Map<String, String> params;

    /**
     * Seeds the map with the common parameters on first use, so a caller's key replaces a common
     * one of the same name.
     */
    public RequestParams put(String key, String value) {
        if (params == null) {
            params = HttpClient.commonParams();
        }
        params.put(key, value);
        return this;
    }

    public String buildSignedJson() {
        if (params == null) {
            params = HttpClient.commonParams();
        }
        params.put("sign", HttpClient.signParams(params));
        JsonWrapper jsonWrapper = new JsonWrapper();
        for (String key : params.keySet()) {
            jsonWrapper.put(key, params.get(key));
        }
        return jsonWrapper.getJson().toString();
    }
}
