package app.coroutine

import kotlin.coroutines.CoroutineContext

/**
 * Base class for the single element size [CoroutineContext] implementations.
 */
abstract class AbstractElement(
  override val key: CoroutineContext.Key<*>
) : CoroutineContext.Element
