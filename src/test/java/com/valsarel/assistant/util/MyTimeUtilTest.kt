/*
 * Tests getTime's per-shop readings and the fetchTime15 and requestJson helpers against
 * TimeServers, which replaces the time servers with a TLS and a plain mock server. Read calls
 * getTime, waits for its first callback and records how long the call took. AssertOffset uses that
 * duration as the tolerance, since the answer's time is fixed before the request starts. Each test
 * sets the next answer with answerTls or answerPlain before reading.
 */
package com.valsarel.assistant.util

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import testing.TimeServers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.abs

// The JDK's TLS reads the replaced servers' trust store (see JiaozhunUtilTest).
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class MyTimeUtilTest {
    private val servers = TimeServers()

    @After
    fun stop() = servers.stop()

    /**
     * Holds one getTime callback's delay, offset and correct flag; being a data class lets whole
     * readings be compared.
     */
    private data class Reading(val delay: Long, val offset: Long, val correct: Boolean)

    private var elapsed = 0L

    private fun read(shop: String): Reading {
        val started = System.currentTimeMillis()
        val readings = LinkedBlockingQueue<Reading>()
        getTime(shop) { _, delay, offset, correct -> readings += Reading(delay, offset, correct) }
        // The !! fails the test when no callback comes within 10 seconds.
        return readings.poll(10, TimeUnit.SECONDS)!!.also { elapsed = System.currentTimeMillis() - started }
    }

    // The answer was made before the call, so the offset falls short of it by at most the whole call.
    private fun assertOffset(expected: Long, reading: Reading) {
        assertTrue(reading.correct)
        assertTrue("${reading.offset}", reading.offset in expected - elapsed..expected)
    }

    @Test
    fun getTimeGivesTheOffsetFromJsonAndTextPlatforms() {
        // A 90,000 ms skew makes the server's clock run a minute and a half ahead.
        val skew = 90_000L
        servers.answerTls("""{"currentTime2":${System.currentTimeMillis() + skew}}""")
        assertOffset(skew, read("京东"))
        // Only the second request's path is compared; the first is taken off the queue unchecked.
        assertEquals("/client.action?functionId=queryMaterialProducts&client=wh5", servers.tls.run { takeRequest(); takeRequest() }.path)

        // 小米 answers whole seconds.
        val seconds = System.currentTimeMillis() / 1000 + 3600
        servers.answerTls("servertime=$seconds;")
        // The expected offset is the answer's seconds times 1000 minus the local time.
        assertOffset(seconds * 1000 - System.currentTimeMillis(), read("小米"))
    }

    @Test
    fun getTimeMarksUnreadableAnswersAndSkipsUnknownShops() {
        servers.answerTls("""{"data":{}}""")
        val missing = read("淘宝")
        assertFalse(missing.correct)
        // The fallback offset is start - end + delay, about minus the delay.
        assertTrue(abs(missing.offset + missing.delay) <= 1)

        servers.answerTls("no digits")
        assertFalse(read("魅族").correct)

        servers.answerPlain("""{"success":"0"}""")
        assertFalse(read("北京").correct)

        // An empty shop is expected to give 0, 0 and incorrect, and 系统时间 0, 0 and correct.
        assertEquals(Reading(0, 0, false), read(""))
        assertEquals(Reading(0, 0, true), read("系统时间"))
        // The TLS server must have seen exactly 4 requests in this test.
        assertEquals(4, servers.tls.requestCount)
    }

    @Test
    fun fetchTimePostsItsPayloadAndRequestJsonParsesTheBody() = runBlocking {
        servers.answerPlain("""{"ok":1}""")
        // fetchTime15 is expected to POST a JSON body with actionName getKey and return the parsed
        // reply.
        assertEquals(1, fetchTime15("http://api.k780.com/key").optInt("ok"))
        val post = servers.plain.takeRequest()
        assertEquals("POST http://api.k780.com/key HTTP/1.1", post.requestLine)
        assertEquals("getKey", org.json.JSONObject(post.body.readUtf8()).getString("actionName"))
        assertTrue(post.getHeader("Content-Type")!!.startsWith("application/json"))

        servers.answerPlain("""{"t":5}""")
        assertEquals(5, requestJson("http://api.k780.com/t").optInt("t"))
        servers.answerPlain("<html>")
        // A body that is not JSON is expected to come back as an empty JSONObject.
        assertEquals(0, requestJson("http://api.k780.com/t").length())
    }
}
