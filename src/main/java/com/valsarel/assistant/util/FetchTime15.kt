package com.valsarel.assistant.util

import e.f.a.c.b.HttpClientFactory
import e.f.a.c.b.HttpRequester
import e.f.a.j.ResponseWrapper
import h.Request
import h.RequestBody
import org.json.JSONObject

// Posts a JSON "getKey" request and wraps the body text, or "" when there is no body
suspend fun fetchTime15(url: String): JSONObject {
    // The payload is a fixed literal, so url is the only input that varies between calls.
    val body = RequestBody.a.b(
        HttpRequester.a,
        "{\"actionName\": \"getKey\", \"keyName\": \"active_card\" }"
    )
    val request: Request = Request.Builder()
        .l(url)
        .a("Content-Type", "application/json")
        .j(body)
        .b()
    // A null from a() or k() falls through to orEmpty, so ResponseWrapper.b always receives a
    // non-null String.
    return HttpClientFactory().a().u(request).S().a()
        ?.k()
        .orEmpty().let {
            ResponseWrapper.b(it)
        }
}
