/*
 * Checks the Continuation, startCoroutine variants and ElementKey of the app.coroutine package
 * against kotlin.coroutines behaviour. Recorder captures whatever result a coroutine delivers. The
 * first test starts a plain block, a failing block and a suspending block with a receiver. The
 * second looks an interceptor up, and removes it, through keys that reach ContinuationInterceptor
 * either directly or through another ElementKey.
 */
package app.coroutine

import kotlinx.coroutines.CoroutineName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class StartCoroutineTest {
    /**
     * Implements the package's own Continuation, unlike the kotlin.coroutines one named in full
     * further down. It keeps the delivered result so a test can check it after the coroutine ends;
     * null means it has not been resumed yet.
     */
    private class Recorder<T> : Continuation<T> {
        override val context: CoroutineContext = EmptyCoroutineContext
        var result: Result<T>? = null

        override fun resumeWith(result: Result<T>) {
            this.result = result
        }
    }

    @Test
    fun resultsAndExceptionsReachTheProjectsContinuation() {
        val done = Recorder<Int>()
        suspend { 6 * 7 }.startCoroutine(done)
        assertEquals(42, done.result!!.getOrThrow())

        val failed = Recorder<Int>()
        val failing: suspend () -> Int = { error("boom") }
        failing.startCoroutine(failed)
        assertEquals("boom", failed.result!!.exceptionOrNull()!!.message)

        // The standard continuation handed out by suspendCoroutine. Resuming it with 3 is what
        // lets the suspended block finish.
        var resume: kotlin.coroutines.Continuation<Int>? = null
        val later = Recorder<String>()
        val block: suspend String.() -> String = { this + suspendCoroutine<Int> { resume = it } }
        block.startCoroutineWithReceiver("n=", later)
        // Still null, because the block is suspended and has not called its completion yet.
        assertNull(later.result)
        resume!!.resume(3)
        assertEquals("n=3", later.result!!.getOrThrow())
    }

    private open class Interceptor : ContinuationInterceptor {
        override val key: CoroutineContext.Key<*> get() = ContinuationInterceptor
        override fun <T> interceptContinuation(continuation: Continuation<T>) = continuation
        override fun releaseInterceptedContinuation(continuation: Continuation<*>) {}
    }

    private class Other : Interceptor()

    /**
     * Each key carries a base key and a cast. NestedKey reaches ContinuationInterceptor through
     * InterceptorKey, while OtherKey's cast rejects a plain Interceptor, so it finds nothing.
     */
    private object InterceptorKey : ElementKey<ContinuationInterceptor, Interceptor>(ContinuationInterceptor, { it as? Interceptor })
    private object NestedKey : ElementKey<Interceptor, Interceptor>(InterceptorKey, { it as? Interceptor })
    private object OtherKey : ElementKey<ContinuationInterceptor, Other>(ContinuationInterceptor, { it as? Other })

    @Test
    fun elementKeysFindAndRemoveTheInterceptorThroughTheirRootKey() {
        val interceptor = Interceptor()
        assertSame(interceptor, interceptor[ContinuationInterceptor])
        assertSame(interceptor, interceptor[InterceptorKey])
        assertSame(interceptor, interceptor[NestedKey])
        assertNull(interceptor[OtherKey])
        assertNull(interceptor[CoroutineName])

        // minusKey drops the element only when the key's cast accepts it, which leaves the empty
        // context. A key that does not match returns the interceptor itself.
        assertSame(EmptyCoroutineContext, interceptor.minusKey(ContinuationInterceptor))
        assertSame(EmptyCoroutineContext, interceptor.minusKey(NestedKey))
        assertSame(interceptor, interceptor.minusKey(OtherKey))
        assertSame(interceptor, interceptor.minusKey(CoroutineName))
    }
}
