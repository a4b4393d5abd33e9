/*
 * Tests UpdateAppDialog with an UpdateBean whose download URL points at a local MockWebServer.
 * Show opens the dialog and returns Robolectric's latest dialog, and the onClose flag records the
 * close callback. Activity starts are read from the application's shadow to see whether the market
 * or an installer was opened. Force and jump flags select the forced, market and download paths.
 */
package com.valsarel.assistant.dialog

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.base.BaseActivity
import app.support.SpHelper
import com.tbruyelle.rxpermissions3.RxPermissions
import com.valsarel.assistant.R
import com.valsarel.assistant.bean.UpdateBean
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
import testing.idleUntil
import testing.latestToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateAppDialogTest {
    private val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    /**
     * Answers the APK download; each test enqueues the responses it needs.
     */
    private val server = MockWebServer().apply { start() }
    private var closed = false

    @After
    fun stop() = server.shutdown()

    /**
     * Version 1.0.17 with code 18; force and jump default to 0.
     */
    private fun bean(force: Int = 0, jump: Int = 0) = UpdateBean().apply {
        version_code = 18
        version = "1.0.17"
        version_desc = "新功能"
        is_force = force
        is_jump_platform = jump
        version_url = server.url("/app.apk").toString()
    }

    private fun show(bean: UpdateBean): Dialog {
        UpdateAppDialog().show(activity, bean) { closed = true }
        return ShadowDialog.getLatestDialog()
    }

    private fun click(dialog: Dialog, id: Int) {
        // Idles the main looper for a second first, so whatever the dialog posted after showing
        // has run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        dialog.findViewById<View>(id).performClick()
    }

    private fun visible(dialog: Dialog, id: Int) = dialog.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Takes the next started activity off the shadow's queue, so each call sees only starts made
     * since the last one.
     */
    private fun startedUri() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data?.toString()

    @Test
    fun theDialogShowsTheVersionAndRemembersAClose() {
        val dialog = show(bean())
        assertEquals("1.0.17", dialog.findViewById<TextView>(R.id.version).text)
        assertEquals("新功能", dialog.findViewById<TextView>(R.id.versionDesc).text)
        assertTrue(visible(dialog, R.id.skipView) && visible(dialog, R.id.button_cancel))
        click(dialog, R.id.button_cancel)
        assertTrue(closed)
        assertFalse(dialog.isShowing)
        // With version_code 18 the remembered close is expected to be 17.
        assertEquals(17, SpHelper.getInstance(activity).getInt("up_app_d_clo_v", 0))
    }

    @Test
    fun aForcedUpdateCannotBeSkippedOrClosed() {
        val dialog = show(bean(force = 1))
        assertFalse(visible(dialog, R.id.skipView))
        assertFalse(visible(dialog, R.id.button_cancel))
    }

    @Test
    fun aMarketUpdateOpensTheMarket() {
        val dialog = show(bean(jump = 1))
        click(dialog, R.id.confirmView)
        assertEquals("market://details?id=com.valsarel.assistant", startedUri())
        assertFalse(dialog.isShowing)
    }

    /** Android 15 never grants the legacy storage permission, and the app's own files need none. */
    @Test
    fun aDownloadWithoutTheStoragePermissionInstallsThroughTheFileProvider() {
        // The body is enough to stand in for the file the download saves.
        server.enqueue(MockResponse().setBody("apk bytes"))
        val dialog = show(bean())
        click(dialog, R.id.confirmView)
        // The progress bar must appear during the download, then the dialog closes and the
        // installer gets a content URI from the file provider.
        assertTrue(idleUntil { visible(dialog, R.id.progressBar) })
        assertTrue(idleUntil { !dialog.isShowing })
        assertEquals("content://com.valsarel.assistant.fileProvider/apk/assistant.apk", startedUri())
    }

    @Test
    fun failedDownloadsAreRetriedThreeTimesThenTheMarketOpens() {
        val dialog = show(bean())
        // Each of four attempts gets a 500; after the first three the confirm button stays and
        // nothing is started, and only the fourth opens the market.
        for (attempt in 1..4) {
            server.enqueue(MockResponse().setResponseCode(500))
            click(dialog, R.id.confirmView)
            assertTrue(idleUntil { latestToast()?.startsWith("下载失败") == true })
            // Clearing toasts lets the next wait see only the next failure toast.
            org.robolectric.shadows.ShadowToast.reset()
            if (attempt < 4) {
                assertTrue(visible(dialog, R.id.confirmView))
                assertNull(startedUri())
            }
        }
        assertEquals("market://details?id=com.valsarel.assistant", startedUri())
    }
}
