/*
 * Robolectric tests for the home screen's three tabs: the home tab with its entrance grid, banners
 * and running clock, a course tab, and a mine tab with the login state, update check and payment
 * refresh. The MockApi builds each body from the mutable fields below when a request arrives, so a
 * test changes versionCode, level, entrances or userInfoFails before or during a run to change
 * what the server answers. open builds the activity with setup and, unless a test needs the clock,
 * stops the home model at once. stop then ends that model and the mock server after every test.
 * stepUntil and idleUntil advance the main looper until a condition holds, which is how each
 * asynchronous response is awaited.
 */
package com.valsarel.assistant.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.LoadingDialogHelper
import app.support.SpHelper
import app.support.TokenStore
import app.support.UserPrefs
import com.valsarel.assistant.R
import com.valsarel.assistant.event.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testing.MockApi
import testing.idleUntil
import testing.latestToast
import testing.stepUntil

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read by the version route at request time; with 17 the update check reports the current
     * version, and the update test raises it to 18 to get the offer dialog.
     */
    private var versionCode = 17
    /**
     * User level returned by get-info; the mine test expects 2 to hide the VIP promo and show the
     * plain vip icon after pay_suc.
     */
    private var level = 2
    /**
     * Three titles, so the clock follows the third; withFewerThanThreeEntrances replaces this with
     * two.
     */
    private var entrances = """[{"title":"甲"},{"title":"乙"},{"title":"丙"}]"""
    /**
     * While true, get-info answers MockApi.FAIL, which the pay_suc test uses to check that the
     * loading dialog still closes.
     */
    private var userInfoFails = false
    private val api = MockApi { path, _ ->
        when (path) {
            "index/get-home-time-list" -> MockApi.ok(entrances)
            "index/get-topic-banner-list" -> MockApi.ok("""[{"desc":"校准服务器时间","card_url":"https://time.app-host.example/t"}]""")
            "init/judgment-app-version" -> MockApi.ok("""{"version_code":$versionCode,"version":"1.0.17","version_desc":"新版"}""")
            "user-info/get-info" -> if (userInfoFails) MockApi.FAIL else MockApi.ok("""{"id":"9","tel":"13800138000","user_level":$level}""")
            else -> null
        }
    }
    /**
     * Kept so stop and newIntent reach the same activity; it is lateinit, so stop needs every test
     * to have called open.
     */
    private lateinit var controller: ActivityController<HomeActivity>

    @After
    fun stop() {
        // Stopping the home model ends the clock whose every-frame redraw would otherwise keep the
        // looper busy.
        controller.get().homeModel?.stop()
        api.stop()
    }

    /**
     * The entrances, which start the clock, answer after the start: its every-frame redraw never
     * lets the looper fall idle, so a test without it stops the clock before they come.
     */
    private fun open(clock: Boolean = false): HomeActivity {
        // Delays the entrances by 1.5 s so setup returns first and the test can stop the clock
        // before the entrances start it.
        api.delays["index/get-home-time-list"] = 1_500
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        if (!clock) controller.get().homeModel!!.stop()
        return controller.get()
    }

    private fun text(activity: HomeActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Snapshot of live java.util.Timer threads, found by their default "Timer-" name prefix; a
     * snapshot taken before open lets a test pick out the timers the screen starts.
     */
    private fun timerThreads() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()

    /**
     * Each tab holds its icon at child 0 and its label at child 1; the label colour marks which
     * tab is selected.
     */
    private fun tabColor(tab: LinearLayout) = (tab.getChildAt(1) as TextView).currentTextColor

    @Test
    fun tabsSwitchWithTheirStylesBackStaysOnTutorialsAndToIndexSelects() {
        val activity = open()
        val blue = app.getColor(R.color.text_color_blue_1)
        val grey = app.getColor(R.color.text_color_5)
        // At start the home tab is selected: its label is blue and the other two are grey.
        assertEquals(listOf(blue, grey, grey), listOf(activity.homeTab, activity.courseTab, activity.mineTab).map { tabColor(it) })
        assertEquals(R.mipmap.home_bottom_sel, shadowOf((activity.homeTab.getChildAt(0) as ImageView).drawable).createdFromResId)

        activity.courseTab.performClick()
        assertEquals(1, activity.selectedIndex)
        assertEquals(blue, tabColor(activity.courseTab))
        assertTrue(activity.findViewById<View>(R.id.refreshLayout).isShown)
        // Back on the course tab must not finish the activity; compare the same call on the mine
        // tab below.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        // A new intent with toIndex 2 selects the mine tab on the running activity without
        // recreating it.
        controller.newIntent(Intent(app, HomeActivity::class.java).putExtra("toIndex", 2))
        assertEquals(2, activity.selectedIndex)
        assertEquals(blue, tabColor(activity.mineTab))
        assertTrue(activity.findViewById<View>(R.id.showMsSwitch).isShown)
        // Back on the mine tab finishes the activity, unlike back on the course tab.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theHomeTabShowsEntrancesBannersTheDelayColourAndTheClock() {
        // Timer threads already alive before this activity, so they are excluded from the check at
        // the end.
        val others = timerThreads()
        val activity = open(clock = true)
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The three entrances arrive after the 1.5 s delay set in open.
        assertTrue(stepUntil { grid.adapter?.itemCount == 3 })
        // With milliseconds shown, the clock reads hours, minutes, seconds and three-digit
        // milliseconds, e.g. 12:03:45:067.
        assertTrue(stepUntil { text(activity, R.id.timeView).matches(Regex("\\d\\d:\\d\\d:\\d\\d:\\d{3}")) })
        // With three entrances the clock title follows the third entry.
        assertEquals("丙", text(activity, R.id.titleView))
        assertTrue(stepUntil { activity.findViewById<View>(R.id.bannerDesc)?.let { (it as TextView).text == "校准服务器时间" } == true })

        val item = grid.adapter as app.adapter.EntranceAdapter
        // Wait for the first timer pass (these names are read from the local clock, with no delay)
        // before setting the delays.
        assertTrue(stepUntil { item.getItems().all { it.timeResBean?.getOffset() == 0 } })
        val ms = activity.findViewById<TextView>(R.id.msView)
        // Each pass sets an offset on the first entrance and clicks its row. The ms label must
        // then read e.g. "120ms" in the paired colour: 120, 30 and -250 each map to their own
        // colour resource.
        for ((offset, colour) in listOf(120 to R.color.color5C, 30 to R.color.color5A, -250 to R.color.color5Z)) {
            item.getItems()[0].timeResBean.setOffset(offset)
            // Measuring and laying out the grid by hand creates the view holder for position 0 so
            // it can be clicked.
            grid.measure(1080, 1920)
            grid.layout(0, 0, 1080, 1920)
            grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals("${offset}ms", ms.text)
            assertEquals(app.getColor(colour), ms.currentTextColor)
        }
        // Clicking an entrance also started the settings screen with that entrance's title as the
        // type extra; only the first started activity is checked.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("甲", settings.getStringExtra("type"))

        // Storing show_ms as false and posting the event drops the milliseconds, leaving hh:mm:ss.
        SpHelper.getInstance(app).putBoolean("show_ms", false)
        EventBus.getDefault().post(MessageEvent("show_ms"))
        assertTrue(stepUntil { text(activity, R.id.timeView).matches(Regex("\\d\\d:\\d\\d:\\d\\d")) })

        // Leaving the home screen ends the timer that reads the platforms' times.
        val readers = timerThreads() - others
        // At least one reader timer must exist, or the liveness check below would pass with
        // nothing to check.
        assertTrue(readers.isNotEmpty())
        controller.pause().stop().destroy()
        // Destroying the activity ends those threads; idleUntil waits until every one has exited.
        assertTrue(idleUntil { readers.none { it.isAlive } })
    }

    @Test
    fun withFewerThanThreeEntrancesTheClockFollowsTheFirst() {
        // With only two entrances the clock follows the first entry instead of the third.
        entrances = """[{"title":"甲"},{"title":"乙"}]"""
        val activity = open(clock = true)
        assertTrue(stepUntil { text(activity, R.id.timeView).matches(Regex("\\d\\d:\\d\\d:\\d\\d:\\d{3}")) })
        assertEquals("甲", text(activity, R.id.titleView))
    }

    @Test
    fun theMineTabRendersTheLoginStateAndLevelAndPaySucRefreshesTheUser() {
        val activity = open()
        // With no token stored, the mine tab shows the sign-in prompt and hides the unregister
        // item.
        activity.selectTab(2)
        assertEquals("注册/登录", text(activity, R.id.userNameText))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.unregisterItem).visibility)
        assertEquals("no config cached, so no app entry", View.GONE, activity.findViewById<View>(R.id.openAppLayout).visibility)

        // A stored token and a level-1 user, then a refresh, switch the tab to the signed-in state
        // with the promo shown.
        SpHelper.getInstance(app).putString("access_token", "t1")
        UserPrefs.getInstance().saveUserJson(JSONObject("""{"id":"9","tel":"13800138000","user_level":1}"""))
        activity.mineModel!!.refreshUserInfo()
        assertEquals("13800138000", text(activity, R.id.userNameText))
        assertEquals("退出登录", text(activity, R.id.loginHintText))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vipPromoLayout).visibility)
        assertEquals(R.mipmap.xmvip, shadowOf(activity.findViewById<ImageView>(R.id.vipLevelImage).drawable).createdFromResId)

        // The user info failing after a payment closes its loading dialog too.
        assertTrue(stepUntil { activity.homeModel!!.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 3 })
        userInfoFails = true
        EventBus.getDefault().post(MessageEvent("pay_suc"))
        // The dialog shows as soon as the event is posted, and it must close again after the
        // failed user fetch.
        assertTrue(LoadingDialogHelper.currentDialog.isShowing)
        assertTrue(stepUntil { !LoadingDialogHelper.currentDialog.isShowing })
        userInfoFails = false

        // A second pay_suc with a working server loads the level-2 user, which hides the promo.
        EventBus.getDefault().post(MessageEvent("pay_suc"))
        assertTrue(stepUntil { UserPrefs.getInstance().userBean.user_level == 2 && text(activity, R.id.userNameText).isNotEmpty() })
        assertTrue(stepUntil { activity.findViewById<View>(R.id.vipPromoLayout).visibility == View.GONE })
        assertEquals(R.mipmap.vip, shadowOf(activity.findViewById<ImageView>(R.id.vipLevelImage).drawable).createdFromResId)
        // Clicking the login item while signed in signs out, clearing both the shown name and the
        // token.
        activity.findViewById<View>(R.id.loginItem).performClick()
        assertEquals("注册/登录", text(activity, R.id.userNameText))
        assertFalse(TokenStore.getInstance().hasToken())

        activity.selectTab(0)
        assertEquals("pay_suc clears the home banners too", View.GONE, activity.findViewById<View>(R.id.banner_layout).visibility)
    }

    @Test
    fun theUpdateCheckOffersOnlyANewerVersion() {
        val activity = open()
        activity.selectTab(2)
        // With versionCode 17 the check only toasts; both toast helpers are tried, so the message
        // is found in either one.
        activity.mineModel!!.checkUpdate(true)
        assertTrue(stepUntil { latestToast() == "已经是最新版本" || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "已经是最新版本" })

        // Raising the server code to 18 makes the check show a dialog with the version name
        // instead.
        versionCode = 18
        activity.mineModel!!.checkUpdate(false)
        assertTrue(stepUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.version)?.text == "1.0.17" })
    }
}
