package com.valsarel.assistant.util

import app.api.ApiClient
import app.api.HttpClient
import app.support.JsonWrapper
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// Posts a JSON "getKey" request and wraps the body text, or "" when there is no body
suspend fun fetchTime15(url: String): JSONObject {
    // The payload is a fixed literal, so url is the only input that varies between calls.
    val body = "{\"actionName\": \"getKey\", \"keyName\": \"active_card\" }"
        .toRequestBody(ApiClient.JSON_MEDIA_TYPE)
    val request: Request = Request.Builder()
        .url(url)
        .addHeader("Content-Type", "application/json")
        .post(body)
        .build()
    // A null from body or string() falls through to orEmpty, so JsonWrapper.parse always receives a
    // non-null String.
    return HttpClient().createDefaultClient().newCall(request).execute().body
        ?.string()
        .orEmpty().let {
            JsonWrapper.parse(it)
        }
}
