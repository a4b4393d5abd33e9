/*
 * Robolectric tests for the countdown settings screen: overlay and accessibility permission flows,
 * the platform and end-time pickers, delay calibration, the offset and click-count sliders, and
 * skins gated by user level. The mock server answers get-info with the mutable level field and the
 * global config with per-tier click limits; reloadAs changes the level and forces a fresh load of
 * both. open caches a server config with the floating click enabled. It then starts the activity
 * with a type, isShowMs false and a t2_t4 of 35, made visible so layout runs. tap idles the main
 * looper one second before each click, and stop dismisses any popup a test left showing.
 */
package com.valsarel.assistant.activity

import android.app.AppOpsManager
import android.app.Dialog
import android.content.Intent
import android.os.Process
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.CountdownPopup
import app.dialog.DateTimePickerDialog
import app.support.SpHelper
import app.support.UserPrefs
import com.contrarywind.view.WheelView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.valsarel.assistant.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import testing.MockApi
import testing.idleUntil
import testing.latestToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SetingActivityTest {
    /**
     * Returned as user_level by get-info; 1 puts the user on the normal tier, capped at one click.
     */
    private var level = 1
    private val api = MockApi { path, _ ->
        when (path) {
            "user-info/get-info" -> MockApi.ok("""{"id":"9","user_level":$level}""")
            "init/get-global-config" -> MockApi.ok(
                """{"android":{"home":{"enable_float_click":1},"click_count":{
                   "normal":{"max_num":1,"desc":"普通用户最多1次"},"vip":{"max_num":5,"desc":"会员最多5次"},
                   "supper_vip":{"max_num":20,"desc":"超级会员最多20次"}}}}"""
            )
            else -> null
        }
    }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // CountdownPopup is reached through getInstance, so it is dismissed here to keep it from
        // showing in the next test.
        CountdownPopup.getInstance().dismiss()
        api.stop()
    }

    private fun open(): SetingActivity {
        // Cached before creation so the screen finds floating click enabled when it starts.
        SpHelper.getInstance(app).putString("server_config", """{"home":{"enable_float_click":1}}""")
        val intent = Intent(app, SetingActivity::class.java).putExtra("type", "系统时间").putExtra("isShowMs", false)
            .putExtra("t2_t4", 35)
        return Robolectric.buildActivity(SetingActivity::class.java, intent).setup().visible().get()
    }

    private fun tap(activity: SetingActivity, id: Int) {
        // Advancing one second runs pending posts and spaces consecutive taps a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(id).performClick()
    }

    /**
     * Pops the next started activity, so each call sees a later start or null.
     */
    private fun startedActivity() = shadowOf(app).nextStartedActivity

    @Test
    fun confirmShowsTheOverlayGuideOnceThenTheFloatingWindowWithTheChosenSettings() {
        // With the overlay permission granted, the first confirm shows a guide dialog instead of
        // the popup.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = open()
        // Offset 250, then tabFirst followed by tabSecond, which leaves mode 1 in the popup's
        // param.
        activity.findViewById<SeekBar>(R.id.offsetSeekBar).progress = 250
        activity.findViewById<View>(R.id.tabFirst).performClick()
        activity.findViewById<View>(R.id.tabSecond).performClick()
        tap(activity, R.id.confirmButton)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(CountdownPopup.getInstance().isShowing)

        // The second confirm, past the guide, opens the floating popup with the chosen settings.
        tap(activity, R.id.confirmButton)
        assertTrue(idleUntil { CountdownPopup.instance?.isShowing == true })
        val param = CountdownPopup.instance!!.param
        assertEquals(1, param.mode)
        assertEquals(250, param.offset)
        assertEquals("系统时间", param.shop)
        assertFalse(param.isShowMs)
        assertFalse(param.isAuto)
        assertEquals(activity.getCalendar()!!.timeInMillis, param.endTime)
        assertEquals(R.drawable.switch_close, param.skinResId)

        // A third confirm while the popup shows only toasts, asking the user to close the floating
        // window first.
        tap(activity, R.id.confirmButton)
        assertEquals("请先关闭浮窗", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutTheOverlayPermissionConfirmOpensItsSettings() {
        // With showGuide2 stored false, confirm here goes to the permission request rather than a
        // guide dialog.
        SpHelper.getInstance(app).putBoolean("showGuide2", false)
        ShadowSettings.setCanDrawOverlays(false)
        val appOps = app.getSystemService(AppOpsManager::class.java)
        // The app-op is set to errored as well as the settings flag, so the overlay permission
        // reads as denied.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val activity = open()
        tap(activity, R.id.confirmButton)
        // Idling runs the start of the overlay settings screen before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, startedActivity().action)
        assertFalse(CountdownPopup.getInstance().isShowing)
    }

    @Test
    fun autoClickShowsItsGuideOnceThenAsksForTheAccessibilityService() {
        val activity = open()
        val switch = activity.findViewById<SwitchMaterial>(R.id.autoOrderSwitch)
        // Checking the switch is refused and it reverts; the first attempt shows a guide and
        // starts nothing.
        switch.isChecked = true
        assertFalse(switch.isChecked)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(startedActivity())

        // The second attempt opens accessibility settings while the switch still stays off.
        switch.isChecked = true
        assertFalse(switch.isChecked)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, startedActivity().action)
    }

    @Test
    fun thePlatformAndTheEndTimeComeFromTheirPickers() {
        val activity = open()
        tap(activity, R.id.titleText)
        val wheel = ShadowDialog.getLatestDialog().findViewById<WheelView>(R.id.wheel_view)
        // Three names with the current choice at index 2.
        assertEquals(listOf("系统时间", "北京时间", "系统时间"), wheel.displayedValues.toList())
        assertEquals(2, wheel.value)
        // Firing the listener directly selects index 1 and updates the title text.
        shadowOf(wheel).onValueChangeListener.onValueChange(wheel, 2, 1)
        assertEquals("北京时间", activity.findViewById<TextView>(R.id.titleText).text)

        tap(activity, R.id.dateText)
        val picker = ShadowDialog.getLatestDialog()
        val end = activity.getCalendar()!!.clone() as Calendar
        // The picker opens at the activity's end time, with time3 holding its hour.
        assertEquals(end.get(Calendar.HOUR_OF_DAY), picker.findViewById<NumberPicker>(R.id.time3).value)
        // Setting time5 to 7 and confirming changes only the seconds and zeroes the milliseconds,
        // which the expected calendar below mirrors.
        picker.findViewById<NumberPicker>(R.id.time5).value = 7
        picker.findViewById<View>(R.id.confirm).performClick()
        end.set(Calendar.SECOND, 7)
        end.set(Calendar.MILLISECOND, 0)
        assertEquals(end.timeInMillis, activity.getCalendar()!!.timeInMillis)
        assertEquals(SimpleDateFormat("MM-dd HH:mm:ss").format(end.time), activity.findViewById<TextView>(R.id.dateText).text)
        assertFalse(picker.isShowing)

        // A day past the length of the month shown before stays.
        val days = DateTimePickerDialog(Dialog(activity)) {}
        // The first call shows a 30-day month; the second picks day 31 of a 31-day month, which
        // the day picker must keep instead of clamping it to 30.
        days.setDateTime("2027-04-10 10:00:00")
        days.setDateTime("2027-05-31 10:00:00")
        assertEquals(31, days.dayPicker.value)
    }

    @Test
    fun thePreviewIsSizedFromItsLaidOutWidth() {
        val preview = open().findViewById<View>(R.id.previewImage)
        shadowOf(Looper.getMainLooper()).idle()
        // The width comes from layout and the height is half of it plus 5: a width of 600 gives
        // 305.
        assertTrue(preview.layoutParams.width > 0)
        assertEquals(preview.layoutParams.width / 2 + 5, preview.layoutParams.height)
    }

    @Test
    fun calibrationShowsTheMeasuredDelay() {
        val activity = open()
        val text = activity.findViewById<TextView>(R.id.delayText)
        // The starting 35 comes from the t2_t4 extra; calibration replaces it with the measured
        // value, 0 here.
        assertEquals("当前延时：35ms", text.text)
        tap(activity, R.id.calibrateText)
        assertTrue(idleUntil { text.text == "当前延时：0ms" })
    }

    @Test
    fun theOffsetTextReadsAdvanceOrDelay() {
        val activity = open()
        val bar = activity.findViewById<SeekBar>(R.id.offsetSeekBar)
        val text = activity.findViewById<TextView>(R.id.offsetText)
        // Positive progress reads as an advance, and negative as a delay of its absolute value;
        // zero counts as a delay.
        bar.progress = 120
        assertEquals("提前120毫秒", text.text)
        bar.progress = -45
        assertEquals("延迟45毫秒", text.text)
        bar.progress = 0
        assertEquals("延迟0毫秒", text.text)
    }

    /**
     * Sets the slider and returns the label, which shows the count after the screen has applied
     * its limit.
     */
    private fun setCount(activity: SetingActivity, count: Int): String {
        activity.findViewById<SeekBar>(R.id.countSeekBar).progress = count
        return activity.findViewById<TextView>(R.id.countText).text.toString()
    }

    @Test
    fun clickCountWaitsForTheConfigThenFollowsTheUserLevelsTier() {
        val activity = open()
        // Before the config loads, any count is pushed back to 0, on the label and on the slider.
        assertEquals("0", setCount(activity, 3))
        assertEquals(0, activity.findViewById<SeekBar>(R.id.countSeekBar).progress)

        // Tapping the increase icon loads the user and config; at level 1 the cap is 1, and going
        // past it toasts the normal tier's description.
        tap(activity, R.id.clickIncreaseIcon)
        assertTrue(idleUntil { activity.isConfigLoaded() })
        assertEquals("1", setCount(activity, 3))
        assertEquals("普通用户最多1次", latestToast())

        reloadAs(activity, 2)
        // Level 2 allows up to 5: 4 stays, while 9 is cut to 5 with the vip toast.
        assertEquals("4", setCount(activity, 4))
        assertEquals("5", setCount(activity, 9))
        assertEquals("会员最多5次", latestToast())

        reloadAs(activity, 3)
        // At level 3 a count of 60 stays as set.
        assertEquals("60", setCount(activity, 60))
    }

    /** The user's level changes on the server; a click-count tap loads the user and config again. */
    private fun reloadAs(activity: SetingActivity, level: Int) {
        this.level = level
        // Clearing the loaded flag makes the next increase tap fetch the user and config again.
        activity.setConfigLoaded(false)
        tap(activity, R.id.clickIncreaseIcon)
        assertTrue(idleUntil { activity.isConfigLoaded() })
    }

    private fun tapSkin(activity: SetingActivity, index: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Idling lets the skin list bind its view holders before one is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun skinsAreGatedByTheUserLevel() {
        val activity = open()
        // At level 1, skin 2 needs membership and skin 5 a permanent one. Each toast is followed
        // by a start of VipActivity, the second with index 0, and the chosen skin stays 0.
        tapSkin(activity, 2)
        assertTrue(idleUntil { latestToast() == "仅限会员使用" })
        assertTrue(idleUntil { startedActivity()?.component?.className == VipActivity::class.java.name })
        tapSkin(activity, 5)
        assertTrue(idleUntil { latestToast() == "仅限永久会员使用" })
        var vip: Intent? = null
        assertTrue(idleUntil { startedActivity()?.also { vip = it } != null })
        assertEquals(0, vip!!.getIntExtra("index", -1))
        assertEquals(0, activity.getSkinIndex())

        // Signed out meanwhile, with no stored user: a skin prompts as for a non-member.
        UserPrefs.getInstance().clearUser()
        // Resetting the toasts means the next check sees only a toast shown after this point.
        org.robolectric.shadows.ShadowToast.reset()
        tapSkin(activity, 1)
        assertTrue(idleUntil { latestToast() == "仅限会员使用" })

        reloadAs(activity, 2)
        // Level 2 may take skin 3 but not skin 4, which keeps 3 selected and toasts the
        // permanent-member notice.
        tapSkin(activity, 3)
        assertEquals(3, activity.getSkinIndex())
        tapSkin(activity, 4)
        assertEquals(3, activity.getSkinIndex())
        assertTrue(idleUntil { latestToast() == "仅限永久会员使用" })

        reloadAs(activity, 3)
        // Level 3 may take skin 5.
        tapSkin(activity, 5)
        assertEquals(5, activity.getSkinIndex())
    }
}
