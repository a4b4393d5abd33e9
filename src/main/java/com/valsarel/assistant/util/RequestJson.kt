package com.valsarel.assistant.util

import app.api.ApiClient
import app.support.JsonWrapper
import org.json.JSONObject

// Fetches the given URL and parses the response body into a JSONObject.
suspend fun requestJson(url: String): JSONObject {
    // Failures from fetchSync or parse are not caught here and reach the caller.
    return JsonWrapper.parse(ApiClient().fetchSync(url))
}
