/*
 * Drives CountdownPopup and FloatingBall under Robolectric. It covers the clock and countdown text
 * on a platform's calibrated time, a popup closed before calibration answers, the auto-click
 * report, and the point picked by dragging the ball. Tests that use a platform's clock install
 * TimeServers that answer four TLS reads with a clock one hour ahead of the phone's. close waits
 * for all of those reads before stopping the servers. param builds the PopParam each test shows.
 * Time moves forward by idling the main looper, with a short real sleep where background reads
 * must land first.
 */
package app.dialog

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.valsarel.assistant.R
import com.valsarel.assistant.bean.PopParam
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog
import testing.TimeServers
import testing.idleUntil
import testing.stepUntil
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import kotlin.math.abs

// The JDK's TLS reads the replaced time servers' trust store; Conscrypt keeps the first one read.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class FloatingWindowTest {
    /**
     * One activity per test hosts every popup. Idling this main looper shadow is what advances the
     * popup's clock text and countdown in these tests.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Stays null in tests that use only the phone's time, so close skips the wait and the stop.
     */
    private var servers: TimeServers? = null

    /** 京东's clock, an hour ahead of the phone's. */
    private val skew = 3_600_000L

    @After
    fun close() {
        CountdownPopup.getInstance().dismiss()
        // calibrate's four reads (a tunnel and a request each) end first, so none reaches another test's servers.
        servers?.run { idleUntil { tls.requestCount >= 8 }; stop() }
    }

    /** 京东's time server answers calibrate's four reads with its skewed clock. */
    private fun skewedJd() {
        servers = TimeServers().apply { repeat(4) { answerTls("""{"currentTime2":${System.currentTimeMillis() + skew}}""") } }
    }

    /**
     * endIn is relative to the phone's now. For example, skew + 5000 ends 5 s away on a clock
     * running an hour ahead. The sizes and clickCount are fixed so the assertions on layout and
     * the auto-click report can rely on them.
     */
    private fun param(mode: Int, endIn: Long, isAuto: Boolean = false, shop: String = "系统时间") = PopParam().apply {
        this.mode = mode
        this.shop = shop
        endTime = System.currentTimeMillis() + endIn
        pW = 300
        pH = 80
        iconW = 40
        cancelW = 20
        textSize = 12f
        clickCount = 3
        this.isAuto = isAuto
    }

    private fun show(param: PopParam): CountdownPopup {
        val popup = CountdownPopup()
        popup.show(activity, param)
        return popup
    }

    private fun text(popup: CountdownPopup) = popup.rootView.findViewById<TextView>(R.id.timeView).text.toString()

    @Test
    @Config(qualifiers = "xhdpi")
    fun theClockShowsThePlatformsTimePlusTheOffset() {
        skewedJd()
        // An offset of 2 h is added on top of the platform's clock, so the shown time should read
        // now + skew + offset.
        val popup = show(param(0, 3_600_000, shop = "京东").apply { offset = 7_200_000 })
        assertTrue(popup.isShowing)
        assertEquals("the preview's text size, in px", 12f, popup.timeView.textSize)
        val format = SimpleDateFormat("HH:mm:ss")
        // Both sides are reduced to HH:mm:ss text and parsed back, so only the time of day is
        // compared. The result is how far the shown time trails the expected time.
        fun behind() = format.parse(format.format(Date(System.currentTimeMillis() + skew + 7_200_000))).time - format.parse(text(popup)).time
        // Waits until the text is set and lies within 2 s of the expected time.
        val reached = stepUntil { text(popup).isNotEmpty() && abs(behind()) <= 2_000 }
        assertTrue(text(popup), reached)

        popup.rootView.findViewById<View>(R.id.cancel_layout).performClick()
        assertFalse(popup.isShowing)
    }

    @Test
    fun theCountdownRunsToTheEndTimeOnThePlatformsClock() {
        skewedJd()
        // 京东's clock reaches the end time in 5 s, the phone's in an hour.
        val popup = show(param(1, skew + 5_000, shop = "京东"))
        // All four reads answered, and a moment for their reports to reach the main looper.
        assertTrue(idleUntil { servers!!.tls.requestCount >= 8 })
        // Real time for the background reads to post their reports, then a short idle so the main
        // looper runs them.
        Thread.sleep(300)
        looper.idleFor(Duration.ofMillis(20))
        // The end is 5 s away on the platform's clock, so once the reads are applied the countdown
        // shows under 5 s left. On the phone's clock alone it would show about an hour.
        assertTrue(text(popup), text(popup).matches(Regex("00:00:0[0-4]")))
        assertFalse("the restart panel shows only in auto mode", popup.rootView.findViewById<View>(R.id.panel).isShown)
        // Advancing just past those 5 s makes the countdown reach zero, set timeUp, and show the
        // all-zero text.
        looper.idleFor(Duration.ofMillis(5_100))
        assertTrue(popup.timeUp)
        assertEquals("00:00:00:0", text(popup))
    }

    @Test
    fun aPopupClosedBeforeCalibrationAnswersNeitherCountsDownNorReports() {
        skewedJd()
        // The popup ends 2 s away on the platform's clock and is closed at once. After the reads
        // finish and 3 s of looper time pass, timeUp must still be false.
        val popup = show(param(1, skew + 2_000, isAuto = true, shop = "京东"))
        popup.rootView.findViewById<View>(R.id.cancel_layout).performClick()
        assertTrue(idleUntil { servers!!.tls.requestCount >= 8 })
        Thread.sleep(300)
        looper.idleFor(Duration.ofSeconds(3))
        assertFalse(popup.timeUp)
    }

    @Test
    fun inAutoModeTheEndReportsTheClickPointAndFadesTheBall() {
        // Enables the app's AutoClickService in secure settings before finishing in auto mode. The
        // log is cleared so only this test's event is matched.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "${activity.packageName}/.AutoClickService")
        ShadowLog.clear()
        val popup = show(param(1, 60_000, isAuto = true))
        popup.downX = 120f
        popup.downY = 340f
        popup.finishAndReport()
        // The report carries clickCount as total and the downX and downY point set above. A second
        // of idle then lets the ball's fade finish.
        assertTrue(ShadowLog.getLogs().any { it.msg == "event auto_click {total=3, x=120.0, y=340.0}" })
        assertTrue(FloatingBall.instance.isShowing)
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(FloatingBall.instance?.isShowing == true)

        // 重新设置 while the ball fades: the fade's end finds that ball already removed.
        popup.finishAndReport()
        // The panel click opens a new picker ball while the old one is still fading. A second
        // later the new ball must still show, so the fade's end must not remove it.
        popup.rootView.findViewById<View>(R.id.panel).performClick()
        val picker = FloatingBall.instance
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(picker.isShowing)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun theBallReportsWhereItIsReleased() {
        val popup = show(param(1, 60_000, isAuto = true))
        popup.rootView.findViewById<View>(R.id.panel).performClick()
        // Clicking the panel opens the ball. 100 ms of idle lets it lay out, so its x and y are
        // final before the drag.
        val ball = FloatingBall.instance
        assertTrue(ball.isShowing)
        looper.idleFor(Duration.ofMillis(100))
        val view = ball.floatView
        val startX = view.x
        val startY = view.y
        // Drags the ball 30 px across and 80 px down. The point reported on release is the ball's
        // new top-left plus half its 48 px size, with the status bar height added to y.
        touch(view, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(view, MotionEvent.ACTION_MOVE, 130f, 180f)
        touch(view, MotionEvent.ACTION_UP, 130f, 180f)
        // The ball's centre: it is 48 px wide and high at this density.
        assertEquals(startX + 30 + 24, popup.downX)
        assertEquals(startY + 80 + ball.statusBarHeight + 24, popup.downY)
        assertFalse(ball.isShowing)

        // Reopened at the saved point and laid out, then released where it stands: the point stays.
        val saved = popup.downX to popup.downY
        popup.rootView.findViewById<View>(R.id.panel).performClick()
        looper.idleFor(Duration.ofMillis(100))
        touch(FloatingBall.instance.floatView, MotionEvent.ACTION_DOWN, 300f, 300f)
        touch(FloatingBall.instance.floatView, MotionEvent.ACTION_UP, 300f, 300f)
        assertEquals(saved, popup.downX to popup.downY)
    }
}
