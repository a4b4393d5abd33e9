/*
 * Tests JiaozhunUtil's server-time reads against TimeServers, which answer each platform's time
 * request over TLS or plain HTTP. fetchServerTime turns each platform's response shape into a
 * TimeResBean holding serverTime, the round-trip spend, and diff against the phone's clock. Failed
 * reads come back marked as failed rather than thrown. calibrate makes four reads in the
 * background and reports a running mean of the successful ones, starting after the first read.
 */
package com.quasalin.util

import app.bean.TimeResBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import testing.TimeServers
import testing.idleUntil
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs

// The JDK's TLS reads the replaced servers' trust store when it is set; Conscrypt keeps the first
// trust store that any test read.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class JiaozhunUtilTest {
    /**
     * In milliseconds. The seconds-based shapes send the same instant without its last three
     * digits, so the expected value is 1_800_000_000_000.
     */
    private val serverNow = 1_800_000_000_123L
    private val servers = TimeServers()

    @After
    fun stop() = servers.stop()

    private fun readTls(name: String, answer: String): TimeResBean {
        servers.answerTls(answer)
        return JiaozhunUtil().fetchServerTime(name)
    }

    /**
     * spend must fit within the time the call took. diff must match local time minus server time
     * to within spend, since the local moment of the read lies somewhere in that window.
     */
    private fun assertRead(name: String, expected: Long, result: TimeResBean, before: Long) {
        assertTrue(name, result.isSuccess)
        assertEquals(name, expected, result.serverTime)
        assertTrue(name, result.spend in 0..(System.currentTimeMillis() - before))
        assertTrue(name, abs(result.diff - (before + result.spend - expected)) <= result.spend)
    }

    @Test
    fun eachPlatformsShapeGivesItsServerTime() {
        val cases = listOf(
            Triple("淘宝", """{"data":{"t":"$serverNow"}}""", serverNow),
            Triple("京东", """{"currentTime2":$serverNow}""", serverNow),
            Triple("华为", """{"serverTime":1800000000}""", 1_800_000_000_000L),
            Triple("小米", "servertime=1800000000;", 1_800_000_000_000L),
            Triple("多点", "cb({\"t\":$serverNow})", serverNow)
        )
        for ((name, answer, expected) in cases) {
            val before = System.currentTimeMillis()
            assertRead(name, expected, readTls(name, answer), before)
        }
        // The first TLS read goes through a CONNECT tunnel to port 443, followed by the request
        // for the timestamp path.
        assertEquals("CONNECT guide-acs.m.taobao.com:443 HTTP/1.1", servers.tls.takeRequest().requestLine)
        assertEquals("/gw/mtop.common.gettimestamp/*/", servers.tls.takeRequest().path)

        // The plain-HTTP shape answers a date-time string to the second, which is read back as the
        // same instant in the local zone.
        servers.answerPlain("""{"sysTime2":"${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(1_800_000_000_000L))}"}""")
        val before = System.currentTimeMillis()
        assertRead("北京", 1_800_000_000_000L, JiaozhunUtil().fetchServerTime("北京"), before)
        assertEquals("GET http://quan.suning.com/getSysTime.do HTTP/1.1", servers.plain.takeRequest().requestLine)
    }

    @Test
    fun failedReadsAreMarkedAndNeverThrow() {
        // A missing field marks the read as failed, with diff 0 and serverTime close to the
        // phone's now.
        val missing = readTls("拼多多", """{"other":1}""")
        assertFalse(missing.isSuccess)
        assertEquals(0, missing.diff)
        assertTrue(abs(missing.serverTime - System.currentTimeMillis()) < 5_000)

        val noDigits = readTls("魅族", "no time here")
        assertFalse(noDigits.isSuccess)
        assertEquals(0, noDigits.diff)

        // An unparsable date also fails, but with serverTime 0, unlike the missing-field case.
        servers.answerPlain("""{"sysTime2":"soon"}""")
        val unparsable = JiaozhunUtil().fetchServerTime("北京")
        assertFalse(unparsable.isSuccess)
        assertEquals(0, unparsable.serverTime)

        // The empty name fails and the system-time name succeeds without either sending a request,
        // as the request counts taken before and after show.
        val requests = servers.tls.requestCount + servers.plain.requestCount
        assertFalse(JiaozhunUtil().fetchServerTime("").isSuccess)
        assertTrue(JiaozhunUtil().fetchServerTime("系统时间").isSuccess)
        assertEquals(requests, servers.tls.requestCount + servers.plain.requestCount)
    }

    @Test
    fun calibrateReportsTheRunningMeanOfTheSuccessfulReadsAfterTheFirst() {
        val now = System.currentTimeMillis()
        // The third read fails and stays out of the mean.
        for (k in 1..4) servers.answerTls(if (k == 3) """{"other":1}""" else """{"currentTime2":${now - 10_000L * k}}""")
        val reports = mutableListOf<Triple<Long, Boolean, Boolean>>()
        JiaozhunUtil().calibrate("京东") { _, diff, success, end ->
            reports += Triple(diff, success, end)
        }
        assertTrue(idleUntil { reports.size == 3 })
        val expected = listOf(20_000L, 20_000L, 30_000L)
        for (i in 0..2) {
            assertTrue("${reports[i].first}", abs(reports[i].first - expected[i]) < 1_000)
        }
        assertEquals(listOf(true, false, true), reports.map { it.second })
        assertEquals(listOf(false, false, true), reports.map { it.third })
    }
}
