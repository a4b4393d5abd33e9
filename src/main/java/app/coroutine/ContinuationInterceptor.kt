/*
 * Defines a context element that wraps continuations, and overrides key lookup and removal so that
 * polymorphic ElementKey keys can reach it. get and minusKey agree: an ElementKey matches only
 * when it is a sub key of this element's key and its cast returns non-null.
 */
package app.coroutine

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * 协程上下文中用于包装 [Continuation] 的拦截器元素。
 */
interface ContinuationInterceptor : CoroutineContext.Element {
    /**
     * 返回包装 [continuation] 后的 [Continuation]。
     */
    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * 释放已拦截的 [continuation]。
     */
    fun releaseInterceptedContinuation(continuation: Continuation<*>)

    /**
     * 按 Key 取元素；[ElementKey] 时按其父 Key 匹配并做类型转换。
     */
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        // An ElementKey matches if it is this element's key itself or its top key is that key;
        // even then tryCast may return null, and get returns null.
        if (key is ElementKey<*, *>) {
            @Suppress("UNCHECKED_CAST")
            return if (key.isSubKeyOf(this.key)) key.tryCast(this) as? E else null
        }
        @Suppress("UNCHECKED_CAST")
        return if (Key === key) this as E else null
    }

    /**
     * 按 Key 移除本元素；[ElementKey] 时按其父 Key 匹配。
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is ElementKey<*, *>) {
            return if (key.isSubKeyOf(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
        }
        // For plain keys only the companion Key matches, by identity; any other key leaves this
        // element in place.
        return if (Key === key) EmptyCoroutineContext else this
    }

    /**
     * [ContinuationInterceptor] 在上下文中的 Key。
     */
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>
}
