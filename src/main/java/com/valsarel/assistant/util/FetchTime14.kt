package com.valsarel.assistant.util

import app.api.ApiClient

/**
 * Returns the String from fetchSync unwrapped, unlike fetchTime1, so callers get the raw text.
 */
suspend fun fetchTime14(url: String): String {
    return ApiClient().fetchSync(url)
}
