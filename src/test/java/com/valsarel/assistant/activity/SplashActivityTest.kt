/*
 * Robolectric tests for the launch screen. On a first launch a consent dialog holds back every
 * request until it is accepted; after that the global config is fetched and cached, the ad SDK is
 * initialised and home opens. A later launch skips the dialog, and declining kills the process.
 * The mock server answers only the global config route, with an ad app id that the first test
 * looks for in the cache.
 */
package com.valsarel.assistant.activity

import android.os.Process
import android.view.View
import app.support.SpHelper
import com.bytedance.sdk.openadsdk.TTAdSdk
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
import org.robolectric.shadows.ShadowProcess
import testing.MockApi
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val api = MockApi(mapOf("init/get-global-config" to MockApi.ok("""{"android":{"ad":{"app_id":"5001","splash":"887"}}}""")))
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = api.stop()

    /**
     * Pops the next started activity and checks that it is HomeActivity, so each start is seen
     * once.
     */
    private fun homeOpened() = shadowOf(app).nextStartedActivity?.component?.className == HomeActivity::class.java.name

    @Test
    fun theFirstLaunchAsksForConsentThenFetchesTheConfigTriesTheAdAndOpensHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // No request goes out before consent.
        assertTrue(api.requests.isEmpty())
        dialog.findViewById<View>(R.id.btnYes).performClick()
        // Accepting stores isFirst as false, so the next launch skips the dialog.
        assertFalse(SpHelper.getInstance(app).getBoolean("isFirst", true))

        assertTrue(idleUntil { homeOpened() })
        assertTrue(SpHelper.getInstance(app).getString("server_config").contains("5001"))
        assertTrue(TTAdSdk.isInitSuccess())
        // By the time home opens, the fallback container is visible and the splash is finishing.
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.fallbackContainer).visibility)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aLaterLaunchGoesStraightOn() {
        // With isFirst stored false, no dialog is created at all.
        SpHelper.getInstance(app).putBoolean("isFirst", false)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(idleUntil { homeOpened() })
    }

    @Test
    fun declineEndsTheProcess() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNo).performClick()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // Declining leaves isFirst unset, so the dialog comes back on the next launch.
        assertTrue(SpHelper.getInstance(app).getBoolean("isFirst", true))
    }
}
