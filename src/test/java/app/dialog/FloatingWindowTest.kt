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
import org.robolectric.shadows.ShadowLog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class FloatingWindowTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val looper = shadowOf(Looper.getMainLooper())

    @After
    fun close() {
        CountdownPopup.getInstance().dismiss()
    }

    private fun param(mode: Int, endIn: Long, isAuto: Boolean = false) = PopParam().apply {
        this.mode = mode
        shop = "系统时间"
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
    fun theClockShowsTheServerAdjustedTime() {
        val popup = show(param(0, 3_600_000).apply { offset = 7_200_000 })
        assertTrue(popup.isShowing)
        repeat(20) { if (text(popup).isEmpty()) looper.runOneTask() }
        val shown = SimpleDateFormat("HH:mm:ss").parse(text(popup))
        val expected = SimpleDateFormat("HH:mm:ss").run { parse(format(Date(System.currentTimeMillis() + 7_200_000))) }
        assertTrue("${text(popup)}", abs(shown.time - expected.time) <= 1000)

        popup.rootView.findViewById<View>(R.id.cancel_layout).performClick()
        assertFalse(popup.isShowing)
    }

    @Test
    fun theCountdownRunsToTheEndTime() {
        val popup = show(param(1, 3_000))
        looper.idleFor(Duration.ofMillis(20))
        assertEquals("00:00:02", text(popup))
        assertFalse("the restart panel shows only in auto mode", popup.rootView.findViewById<View>(R.id.panel).isShown)
        looper.idleFor(Duration.ofMillis(3_100))
        assertTrue(popup.timeUp)
        assertEquals("00:00:00:0", text(popup))
    }

    @Test
    fun inAutoModeTheEndReportsTheClickPointAndFadesTheBall() {
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "${activity.packageName}/.AutoClickService")
        ShadowLog.clear()
        val popup = show(param(1, 60_000, isAuto = true))
        popup.downX = 120f
        popup.downY = 340f
        popup.finishAndReport()
        assertTrue(ShadowLog.getLogs().any { it.msg == "event auto_click {total=3, x=120.0, y=340.0}" })
        assertTrue(FloatingBall.instance.isShowing)
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(FloatingBall.instance?.isShowing == true)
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
        val ball = FloatingBall.instance
        assertTrue(ball.isShowing)
        val view = ball.floatView
        val startX = view.x
        val startY = view.y
        touch(view, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(view, MotionEvent.ACTION_MOVE, 130f, 180f)
        touch(view, MotionEvent.ACTION_UP, 130f, 180f)
        assertEquals(startX + 30, popup.downX)
        assertEquals(startY + 80 + ball.statusBarHeight, popup.downY)
        assertFalse(ball.isShowing)
    }
}
