/*
 * Exposes Kotlin's COROUTINE_SUSPENDED marker as a plain function returning Any.
 */
package app.coroutine2

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

fun getCoroutineSuspended(): Any {
    return COROUTINE_SUSPENDED
}
