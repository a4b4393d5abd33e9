package com.valsarel.assistant.util

import app.api.ApiClient
import app.support.JsonWrapper
import org.json.JSONObject

/**
 * Same body as fetchTime1. Each call builds its own ApiClient before wrapping the result.
 */
suspend fun fetchTime8(url: String): JSONObject {
    return ApiClient().fetchSync(url)
        .let { res ->
            JsonWrapper.parse(res)
        }
}
