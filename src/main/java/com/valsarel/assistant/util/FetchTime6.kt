package com.valsarel.assistant.util

import e.f.a.c.b.HttpRequester
import e.f.a.j.ResponseWrapper
import org.json.JSONObject

/**
 * Same body as fetchTime1. Each call builds its own HttpRequester before wrapping the result.
 */
suspend fun fetchTime6(url: String): JSONObject {
    return HttpRequester().l(url)
        .let { res ->
            ResponseWrapper.b(res)
        }
}
