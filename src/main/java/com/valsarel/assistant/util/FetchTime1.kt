package com.valsarel.assistant.util

import e.f.a.c.b.HttpRequester
import e.f.a.j.ResponseWrapper
import org.json.JSONObject

/**
 * Builds a new HttpRequester on every call, so no requester state carries over between calls. The
 * String from l is handed straight to ResponseWrapper.b.
 */
suspend fun fetchTime1(url: String): JSONObject {
    return HttpRequester().l(url)
        .let { res ->
            ResponseWrapper.b(res)
        }
}
