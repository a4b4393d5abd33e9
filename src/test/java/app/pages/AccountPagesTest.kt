/*
 * Tests three account pages hosted in FragmentActivity, which shows the fragment class passed in
 * its fragment extra: joining a group, cancelling the account, and the recommendation switch.
 * Before each test a token and a user are stored, and the test registers on EventBus to record
 * each MessageEvent type. MockApi answers the group, cancellation and recommendation paths, and a
 * test can swap the last two to FAIL. Tests wait on idleUntil for the asynchronous replies before
 * checking stored state, posted events, and whether the activity is finishing.
 */
package app.pages

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.dialog.LoadingDialogHelper
import app.support.SpHelper
import app.support.TokenStore
import app.support.UserPrefs
import com.google.android.material.switchmaterial.SwitchMaterial
import com.valsarel.assistant.R
import com.valsarel.assistant.activity.FragmentActivity
import com.valsarel.assistant.event.MessageEvent
import com.valsarel.assistant.fragment.PersonTuiJianFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.MockApi
import testing.idleUntil
import testing.latestToast

@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {
    /**
     * The MockApi lambda reads these at answer time, so a test sets one to FAIL before the request
     * is sent.
     */
    private var cancellation = MockApi.ok("\"\"")
    private var recommend = MockApi.ok("\"\"")
    private val api = MockApi { path, _ ->
        when (path) {
            "init/get-qr-code" -> MockApi.ok(
                """{"q1":{"title":"一群","desc":"说明一","android_scheme":"mqqapi://one"},
                   "q2":{"title":"二群","desc":"说明二","android_scheme":"mqqapi://two"}}"""
            )
            "user-info/account-cancellation" -> cancellation
            "user-info/edit-recommend" -> recommend
            else -> null
        }
    }
    /**
     * Filled by onEvent. signIn registers and stop unregisters, so events from one test never
     * reach another test's instance.
     */
    private val events = mutableListOf<String>()

    @Subscribe
    fun onEvent(event: MessageEvent) {
        events += event.type
    }

    @Before
    fun signIn() {
        SpHelper.getInstance(RuntimeEnvironment.getApplication()).putString("access_token", "t1")
        // is_recommend 1 makes the switch start checked; turning it off stores 2.
        UserPrefs.getInstance().saveUserJson(JSONObject("""{"id":"9","is_recommend":1}"""))
        EventBus.getDefault().register(this)
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
        api.stop()
    }

    /**
     * Builds and sets up the activity with the fragment class in its extra, and returns the
     * controller so a test can recreate it.
     */
    private fun open(fragment: Class<*>) = Robolectric.buildActivity(
        FragmentActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FragmentActivity::class.java).putExtra("fragment", fragment)
    ).setup()

    @Test
    fun joinGroupShowsBothGroupsAndHintsWhenQqIsMissing() {
        // Recreated, as on a rotation: the restored page is the only one.
        val activity = open(JoinGroupFragment::class.java).recreate().get()
        // Exactly one fragment after recreation: the restored page, with no second copy added on
        // top.
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        assertTrue(idleUntil { activity.findViewById<TextView>(R.id.title2).text == "二群" })
        assertEquals("一群", activity.findViewById<TextView>(R.id.title1).text)
        assertEquals("说明二", activity.findViewById<TextView>(R.id.desc2).text)
        assertEquals("加入群聊", activity.findViewById<TextView>(R.id.title).text)
        activity.findViewById<View>(R.id.joinButton1).performClick()
        // With no app installed for the group's scheme, the join button only shows a toast.
        assertEquals("请先安装QQ", latestToast())
        activity.findViewById<View>(R.id.backButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unregisterClearsTheAccountPostsUnregistAndCloses() {
        val activity = open(UnregisterFragment::class.java).get()
        activity.findViewById<View>(R.id.unregisterButton).performClick()
        // A successful cancellation posts an unregist event, clears the token and the user, and
        // finishes the activity.
        assertTrue(idleUntil { events.contains("unregist") })
        assertFalse(TokenStore.getInstance().hasToken())
        assertEquals(null, UserPrefs.getInstance().userBean)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedUnregisterKeepsTheUserAndThePage() {
        cancellation = MockApi.FAIL
        val activity = open(UnregisterFragment::class.java).get()
        activity.findViewById<View>(R.id.unregisterButton).performClick()
        assertTrue(idleUntil { api.sent("user-info/account-cancellation").isNotEmpty() })
        // Waits for the loading dialog to close, which shows the failed answer was handled, before
        // checking that nothing was cleared.
        assertTrue(idleUntil { !LoadingDialogHelper.currentDialog.isShowing })
        assertTrue(TokenStore.getInstance().hasToken())
        assertNotNull(UserPrefs.getInstance().userBean)
        assertFalse(activity.isFinishing)
        assertTrue(events.isEmpty())

        activity.findViewById<View>(R.id.cancelButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recommendationSwitchStoresTheNewStateOrRevertsOnFailure() {
        val activity = open(PersonTuiJianFragment::class.java).get()
        val switch = activity.findViewById<SwitchMaterial>(R.id.switchRecommend)
        assertTrue(switch.isChecked)
        // Turning the switch off stores is_recommend 2 and sends status "2".
        switch.performClick()
        assertTrue(idleUntil { UserPrefs.getInstance().userBean.is_recommend == 2 })
        assertEquals("2", api.sent("user-info/edit-recommend")[0].getString("status"))

        recommend = MockApi.FAIL
        // With the request failing, the switch first shows the new checked state, then reverts to
        // unchecked once the failure arrives. The stored value stays 2.
        switch.performClick()
        assertTrue(switch.isChecked)
        assertTrue(idleUntil { !switch.isChecked })
        assertEquals(2, UserPrefs.getInstance().userBean.is_recommend)
    }
}
