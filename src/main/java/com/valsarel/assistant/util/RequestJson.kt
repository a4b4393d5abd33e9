package com.valsarel.assistant.util

import e.f.a.c.b.d_2
import e.f.a.j.k
import org.json.JSONObject

// Fetches the given URL and parses the response body into a JSONObject.
suspend fun requestJson(url: String): JSONObject {
    // Failures from l or b are not caught here and reach the caller.
    return k.b(d_2().l(url))
}
