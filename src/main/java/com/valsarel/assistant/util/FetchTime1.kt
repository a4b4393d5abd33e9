package com.valsarel.assistant.util

import app.api.ApiClient
import app.support.JsonWrapper
import org.json.JSONObject

/**
 * Builds a new ApiClient on every call, so no requester state carries over between calls. The
 * String from fetchSync is handed straight to JsonWrapper.parse.
 */
suspend fun fetchTime1(url: String): JSONObject {
    return ApiClient().fetchSync(url)
        .let { res ->
            JsonWrapper.parse(res)
        }
}
