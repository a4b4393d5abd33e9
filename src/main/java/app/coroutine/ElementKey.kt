/*
 * Provides a context key that can match elements through a chain of base keys, resolving nested
 * ElementKeys to the outermost plain key once, at construction.
 */
package app.coroutine

import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

/**
 * 可多态匹配的上下文 Key：以 [baseKey] 链最顶层的 Key 作为父 Key，由 `safeCast` 将元素转换为子类型。
 */
abstract class ElementKey<B : Element, E : B>(
    baseKey: Key<B>,
    private val safeCast: (Element) -> E?,
) : Key<E> {
    /**
     * Example: A built on Key and B built on A give B a topKey of Key.
     */
    private val topKey: Key<*> =
        if (baseKey is ElementKey<*, *>) baseKey.topKey else baseKey

    fun isSubKeyOf(key: Key<*>): Boolean =
        key === this || topKey === key

    fun tryCast(element: Element): E? = safeCast(element)
}
