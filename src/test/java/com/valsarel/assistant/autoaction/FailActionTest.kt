/*
 * Tests FailAction's polling through a subclass whose checkState plays back a fixed list of
 * states. The first test checks when polling stops and how often the callback runs; the second
 * checks which named values addParam keeps in params.
 */
package com.valsarel.assistant.autoaction

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class FailActionTest {
    /**
     * Returns the scripted states in order, then 0 once the list is used up; checks counts every
     * poll so the test can tell how far polling went.
     */
    private class Scripted(states: List<Int>, callback: () -> Unit) : FailAction(callback) {
        private val left = ArrayDeque(states)
        val checks = AtomicInteger()

        override fun checkState(): Int {
            checks.incrementAndGet()
            return left.removeFirstOrNull() ?: 0
        }
    }

    @Test
    fun pollsEvery200msUntilDoneFailedOrTimeoutThenCallsBackOnce() {
        // Each of 1, -1 and -2 is expected to end polling the same way.
        for (end in listOf(1, -1, -2)) {
            val calls = AtomicInteger()
            val called = CountDownLatch(1)
            // With the script 0, 7, end, 0, the first two polls must not stop it and the third
            // must, so exactly 3 checks are expected; the trailing 0 would be a fourth.
            val action = Scripted(listOf(0, 7, end, 0)) { calls.incrementAndGet(); called.countDown() }
            val started = System.currentTimeMillis()
            action.start()
            assertTrue(called.await(5, TimeUnit.SECONDS))
            // Reaching the third poll takes two 200 ms waits, hence at least 400 ms.
            assertTrue(System.currentTimeMillis() - started >= 400)
            // The extra half second gives any further poll or second callback time to show up
            // before counting.
            Thread.sleep(500)
            assertEquals("$end", 3, action.checks.get())
            assertEquals(1, calls.get())
        }
    }

    @Test
    fun addParamKeepsOnlyNamedValues() {
        // An empty name, a null name or a null value is each expected to be dropped, leaving only
        // id.
        val action = Scripted(emptyList()) {}.addParam("id", 5).addParam("", 1).addParam(null, 2).addParam("none", null)
        assertEquals("""{"id":5}""", action.params.json.toString())
    }
}
