/*
 * Tests DoubleElevenDialog against event lists saved as the cached server config. Each event
 * carries a quota num, a type and a title. Show calls showIfNeeded and counts how often the
 * continuation runs, whether or not a dialog appears. Click taps a button, then advances the main
 * looper one second so work posted by the click runs. Quotas are checked through today's
 * per-platform counters in SpHelper.
 */
package com.valsarel.assistant.dialog

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.base.BaseActivity
import app.support.SpHelper
import com.valsarel.assistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DoubleElevenDialogTest {
    private val sp = SpHelper.getInstance(RuntimeEnvironment.getApplication())
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
    private val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    private var continued = 0

    /**
     * Event i gets id i and title T followed by i, so titles can be matched to rows.
     */
    private fun saveEvents(vararg quotas: Pair<Int, String>) {
        val events = quotas.mapIndexed { i, (num, type) -> """{"id":"$i","num":"$num","type":"$type","title":"T$i","shop":"淘宝"}""" }
        sp.putString("server_new_config", """{"home_event_list":[${events.joinToString(",")}]}""")
    }

    private fun show() = DoubleElevenDialog().showIfNeeded(activity) { continued++ }

    private fun Dialog.click(id: Int): TextView = findViewById<TextView>(id).apply {
        performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun eachTapCountsAgainstItsPlatformsQuotaUntilAllAreUsed() {
        // Quotas of 2, 1 and 1: the first row needs two taps, the other two need one each.
        saveEvents(2 to "0", 1 to "1", 1 to "0")
        assertTrue(show())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("T0", dialog.findViewById<TextView>(R.id.tv_11_tb_title).text)
        assertEquals("去领取", dialog.findViewById<TextView>(R.id.bt_11_jd_recive).text)

        // One tap out of a quota of 2 leaves one for today and sets the tb counter to 1.
        assertEquals("今日还可领1次", dialog.click(R.id.bt_11_tb_recive).text)
        assertEquals(1, sp.getInt(today + "tb", 0))
        dialog.click(R.id.bt_11_jd_recive)
        // A row whose quota is used up is hidden.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layout_11_jd).visibility)
        dialog.click(R.id.bt_11_pdd_recive)
        assertTrue(dialog.isShowing)
        // Using the last remaining quota closes the dialog and runs the continuation once.
        dialog.click(R.id.bt_11_tb_recive)
        assertFalse(dialog.isShowing)
        assertEquals(1, continued)

        // With every quota used, showIfNeeded returns false but still runs the continuation,
        // bringing the count to 2.
        assertFalse(show())
        assertEquals(2, continued)
    }

    @Test
    fun closingHidesItForTheDayAndYesterdaysCountsAreDropped() {
        // One day earlier is 86,400,000 ms before now.
        val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - 86_400_000))
        sp.putInt(yesterday + "close", 1)
        saveEvents(1 to "0", 1 to "0")
        // With only two events the dialog is expected not to show.
        assertFalse(show())

        saveEvents(1 to "0", 1 to "0", 1 to "0")
        assertTrue(show())
        // Showing with three events is expected to clear yesterday's close counter.
        assertEquals(0, sp.getInt(yesterday + "close", 0))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.click(R.id.bt_11_close)
        assertFalse(dialog.isShowing)
        assertFalse(show())
        // Three continuations: the first refused show, the closed dialog and the refused show
        // after it.
        assertEquals(3, continued)
    }
}
