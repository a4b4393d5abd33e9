package com.valsarel.assistant.util

import e.f.a.c.b.HttpRequester

/**
 * Returns the String from l unwrapped, unlike fetchTime1, so callers get the raw text.
 */
suspend fun fetchTime14(url: String): String {
    return HttpRequester().l(url)
}
