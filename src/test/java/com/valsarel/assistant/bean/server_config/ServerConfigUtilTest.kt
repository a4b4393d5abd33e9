/*
 * Tests how ServerConfigUtil merges a fetched config into the cached one and into today's reminder
 * counters. MockApi answers the config path with whatever answer holds, so each request call swaps
 * in a new server reply, runs the request and reads back the config the app stored. Counters live
 * in SpHelper under today's yyyy-MM-dd date followed by a platform suffix.
 */
package com.valsarel.assistant.bean.server_config

import app.support.SpHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.MockApi
import testing.idleUntil
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ServerConfigUtilTest {
    private var answer = ""
    /**
     * Any other path gets null from the route, which MockApi turns into a 404.
     */
    private val api = MockApi { path, _ -> if (path == "utils/get-app-enable-params") answer else null }
    private val app = RuntimeEnvironment.getApplication()
    private val sp = SpHelper.getInstance(app)
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    @After
    fun stop() = api.stop()

    /**
     * Builds a config with three tools, a home notice and an event list; closed fills every
     * has_close field at once, and the third tool carries none.
     */
    private fun config(events: String, noticeId: String, closed: String) = """{"utils":[{"title":"淘宝尾款","has_close":"$closed"},
        {"title":"悬浮点击","has_close":"$closed"},{"title":"其他"}],"notice":{"home":{"id":"$noticeId","has_close":"$closed"}},
        "home":{"praise_has_close":"$closed"},"home_event_list":[$events]}"""

    private fun request(result: String): AndroidConfig {
        answer = result
        var ran = false
        ServerConfigUtil.getInstance().request { ran = true }
        assertTrue(idleUntil { ran })
        return ServerConfigUtil.getInstance().getConfig(app)
    }

    /**
     * Sets today's tb, jd, pdd and close counters to 1, so a test can see which of them a refresh
     * clears.
     */
    private fun setTodaysReminders() = listOf("tb", "jd", "pdd", "close").forEach { sp.putInt(today + it, 1) }

    @Test
    fun aRefreshKeepsTheUsersDismissalsAndClearsRemindersWhenTheEventsChange() {
        // Seeds the cache with events 3 and 5, notice n1 and everything closed, as if the user had
        // dismissed it all.
        ServerConfigUtil.getInstance().saveConf(com.google.gson.Gson().fromJson(config("""{"id":"3"},{"id":"5"}""", "n1", "1"), AndroidConfig::class.java))
        setTodaysReminders()
        // The server now lists events 3 and 7 and marks nothing closed; the user's closes are
        // expected to survive, while the changed event list clears the jd and pdd counters.
        val merged = request(MockApi.ok("""{"android":${config("""{"id":"3"},{"id":"7"}""", "n1", "0")}}"""))
        assertEquals(listOf("0", "0", "0"), merged.utils.map { it.is_new })
        assertEquals(listOf("1", "1", "0"), merged.utils.map { it.has_close })
        assertEquals("0", merged.utils[1].is_update)
        assertEquals("1", merged.notice.home.has_close)
        assertEquals("1", merged.home.praise_has_close)
        assertEquals(0, sp.getInt(today + "jd", 0))
        assertEquals(0, sp.getInt(today + "pdd", 0))

        setTodaysReminders()
        // A new notice id n2 is expected to come back open even though the answer says closed,
        // while the unchanged event list leaves the jd counter at 1.
        val renewed = request(MockApi.ok("""{"android":${config("""{"id":"3"},{"id":"7"}""", "n2", "1")}}"""))
        assertEquals("0", renewed.notice.home.has_close)
        assertEquals(1, sp.getInt(today + "jd", 0))
    }

    @Test
    fun aFirstRunMarksNewAndUpdatedToolsAndAMissingOrFailedAnswerKeepsTheCache() {
        // With no cached config, the first tool is expected to be marked new and the second
        // updated.
        val first = request(MockApi.ok("""{"android":${config("", "n1", "0")}}"""))
        assertEquals(listOf("1", "0", "0"), first.utils.map { it.is_new })
        assertEquals(listOf("0", "1", "0"), first.utils.map { it.is_update })

        // Neither an answer without android nor a failure code may change the stored config.
        val cached = sp.getString("server_new_config")
        request(MockApi.ok("{}"))
        request(MockApi.FAIL)
        assertEquals(cached, sp.getString("server_new_config"))
    }
}
