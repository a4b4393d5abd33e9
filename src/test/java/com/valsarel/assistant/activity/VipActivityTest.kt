/*
 * Robolectric tests for the membership purchase screen and WXEntryActivity. routes is the mutable
 * map behind the mock server, so a test can swap an answer, such as create-order to FAIL, partway
 * through a run. signIn stores a token and a level-1 user, then registers this class on EventBus.
 * The two subscribers collect message types and share error codes into events, which tests read to
 * see what was posted. stop unregisters, resets PayTask's canned answer to unpaid and stops the
 * server.
 */
package com.valsarel.assistant.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.support.SpHelper
import app.support.UserPrefs
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import com.valsarel.assistant.R
import com.valsarel.assistant.bean.ShareData
import com.valsarel.assistant.event.MessageEvent
import com.valsarel.assistant.event.PayStatusStore
import com.valsarel.assistant.wxapi.WXEntryActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import testing.MockApi
import testing.idleUntil
import testing.latestToast

@RunWith(RobolectricTestRunner::class)
class VipActivityTest {
    private val routes = mutableMapOf(
        "pay/get-android-pay-id" to MockApi.ok(
            """[{"title":"连续包年","price":"19.9","ori_price":"30","pay_id":"year"},
               {"title":"连续包月","price":"6.0","ori_price":"12","pay_id":"month"},
               {"title":"永久","price":"68.0","ori_price":"198","pay_id":"forever"}]"""
        ),
        "pay/create-order" to MockApi.ok("""{"res_data":"app_id=1&out_trade_no=7&sign=x"}""")
    )
    private val api = MockApi(routes)
    /**
     * Receives both strings and ints from the two subscribers, hence Any.
     */
    private val events = mutableListOf<Any>()

    @Subscribe
    fun onMessage(event: MessageEvent) {
        events += event.type
    }

    @Subscribe
    fun onShare(event: ShareData) {
        events += event.errCode
    }

    @Before
    fun signIn() {
        SpHelper.getInstance(RuntimeEnvironment.getApplication()).putString("access_token", "t1")
        UserPrefs.getInstance().saveUserJson(JSONObject("""{"id":"9","tel":"13800138000","user_level":1}"""))
        EventBus.getDefault().register(this)
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
        PayTask.answerForTest(PayTask.UNPAID)
        api.stop()
    }

    private fun open(index: Int? = null): VipActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VipActivity::class.java)
        // Without index no plan is fixed, so any row can be chosen.
        index?.let { intent.putExtra("index", it) }
        val activity = Robolectric.buildActivity(VipActivity::class.java, intent).setup().get()
        // Waiting for the third plan's title ensures every plan has loaded before the test reads
        // the screen.
        assertTrue(idleUntil { activity.findViewById<TextView>(R.id.tvTitle2).text == "永久" })
        return activity
    }

    private fun text(activity: VipActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Installing this package makes the payment app appear present; without it, paying only
     * toasts.
     */
    private fun installAlipay() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })

    @Test
    fun plansShowWithTotalAndSavingForTheChosenRow() {
        val activity = open()
        assertEquals("13800138000", text(activity, R.id.tvPhone))
        // The saving is the original price minus the price, with two decimals: 30 - 19.9 = 10.10,
        // and for the third plan 198 - 68.0 = 130.00.
        assertEquals("¥19.9", text(activity, R.id.tvTotal))
        assertEquals("已优惠10.10元", text(activity, R.id.tvSaved))
        assertEquals("原价 ¥12", text(activity, R.id.tvOriPrice1))
        activity.findViewById<View>(R.id.llPlan2).performClick()
        assertEquals("¥68.0", text(activity, R.id.tvTotal))
        assertEquals("已优惠130.00元", text(activity, R.id.tvSaved))
    }

    @Test
    fun aPlanFixedByTheIndexExtraCannotBeChanged() {
        // index 1 fixes the second plan, so clicking another row leaves the total unchanged.
        val activity = open(index = 1)
        assertEquals("¥6.0", text(activity, R.id.tvTotal))
        activity.findViewById<View>(R.id.llPlan0).performClick()
        assertEquals("¥6.0", text(activity, R.id.tvTotal))

        // The order is for the fixed plan; when it fails, the loading dialog closes.
        routes["pay/create-order"] = MockApi.FAIL
        activity.findViewById<View>(R.id.tvPay).performClick()
        assertTrue(idleUntil { api.sent("pay/create-order").isNotEmpty() })
        // The order request carries the fixed plan's pay_id even though row 0 was clicked.
        assertEquals("month", api.sent("pay/create-order")[0].getString("pay_id"))
        assertTrue(idleUntil { !app.dialog.LoadingDialogHelper.currentDialog.isShowing })
    }

    @Test
    fun alipayAnswersUnpaidSoNoPaySucIsPosted() {
        val activity = open()
        activity.findViewById<View>(R.id.tvPay).performClick()
        assertTrue(idleUntil { latestToast() == "请安装支付宝APP" })
        // Clearing the requests means the later check sees only the order sent after the install.
        api.requests.clear()

        installAlipay()
        activity.findViewById<View>(R.id.llPlan1).performClick()
        // One second passes between choosing the row and paying.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.tvPay).performClick()
        assertTrue(idleUntil { api.sent("pay/create-order").isNotEmpty() })
        val order = api.sent("pay/create-order")[0]
        assertEquals("ali", order.getString("pay_type"))
        assertEquals("month", order.getString("pay_id"))
        assertTrue(idleUntil { !app.dialog.LoadingDialogHelper.currentDialog.isShowing })
        // An unpaid answer posts no event.
        assertTrue(events.isEmpty())
    }

    @Test
    fun aPaidAlipayResultPostsPaySucAndCloses() {
        installAlipay()
        // With the canned result "9000", paying posts pay_suc, toasts success and finishes the
        // screen.
        PayTask.answerForTest("9000")
        val activity = open()
        activity.findViewById<View>(R.id.tvPay).performClick()
        assertTrue(idleUntil { events.contains("pay_suc") })
        assertEquals("支付成功", latestToast())
        assertTrue(idleUntil { activity.isFinishing })
    }

    @Test
    fun weChatShareResultsToastAndPostAndPayResultsReachTheStore() {
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // A share response with errCode -2 toasts the cancel message, posts a ShareData carrying
        // -2 and finishes the activity.
        activity.onResp(SendMessageToWX.Resp().apply { errCode = -2 })
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "取消分享" })
        assertEquals(listOf<Any>(-2), events)
        assertTrue(activity.isFinishing)

        // Seeding false shows that a pay response with errCode 0 is what sets the store to true.
        PayStatusStore.liveData().value = false
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = 0 })
        assertEquals(true, PayStatusStore.liveData().value)
    }
}
