package com.valsarel.assistant.util

import app.api.ApiClient
import app.support.JsonWrapper
import org.json.JSONObject

/**
 * Builds a new HttpRequester on every call, so no requester state carries over between calls. The
 * String from l is handed straight to ResponseWrapper.b.
 */
suspend fun fetchTime1(url: String): JSONObject {
    return ApiClient().fetchSync(url)
        .let { res ->
            JsonWrapper.parse(res)
        }
}
