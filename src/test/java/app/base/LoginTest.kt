/*
 * Exercises the SMS-code login dialog that BaseActivity.checkLogin shows, under Robolectric,
 * against a MockApi that accepts only one code. Each test opens the dialog through checkLogin,
 * types into and clicks its views, and waits on idleUntil for the asynchronous replies. A
 * successful login stores the token and user, closes the dialog and runs the callback. After that,
 * checkLogin runs the callback at once.
 */
package app.base

import android.app.Dialog
import android.view.View
import android.widget.EditText
import app.support.TokenStore
import app.support.UserPrefs
import com.valsarel.assistant.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.MockApi
import testing.idleUntil
import testing.latestToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Answers the two login paths. Login succeeds only when the sent code is 246810; any other
     * code gets FAIL, and any other path gets null.
     */
    private val api = MockApi { path, body ->
        when (path) {
            "user-identity/send-code" -> MockApi.ok("\"\"")
            "user-identity/login-by-tel-code" ->
                if (body.optString("code") == "246810") MockApi.ok("""{"access_token":"t1","user":{"id":"9","tel":"13800138000","user_level":1}}""")
                else MockApi.FAIL
            else -> null
        }
    }

    @After
    fun stop() = api.stop()

    private val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    private var loggedIn = false

    private lateinit var dialog: Dialog

    /**
     * Must run before type or click, since both look their views up in the dialog that checkLogin
     * has just shown.
     */
    private fun checkLogin() {
        activity.checkLogin { loggedIn = true }
        dialog = ShadowDialog.getLatestDialog()
    }

    private fun type(id: Int, text: String) = dialog.findViewById<EditText>(id).setText(text)
    private fun click(id: Int) = dialog.findViewById<View>(id).performClick()

    @Test
    fun loginBySmsCodeStoresTokenAndUserThenRunsTheCallback() {
        checkLogin()
        type(R.id.phoneEdit, "13800138000")
        click(R.id.sendCodeButton)
        assertTrue(idleUntil { api.sent("user-identity/send-code").isNotEmpty() })
        assertEquals("13800138000", api.sent("user-identity/send-code")[0].getString("tel"))
        type(R.id.codeEdit, "246810")
        click(R.id.loginButton)
        assertTrue(idleUntil { loggedIn })
        assertEquals("t1", TokenStore.getInstance().token)
        assertEquals("13800138000", UserPrefs.getInstance().userBean.tel)
        assertFalse(dialog.isShowing)

        loggedIn = false
        activity.checkLogin { loggedIn = true }
        assertTrue("a stored token runs the callback at once", loggedIn)
    }

    @Test
    fun emptyFieldsSendNothingAndAWrongCodeStoresNothing() {
        checkLogin()
        click(R.id.sendCodeButton)
        assertEquals("请输入手机号", latestToast())
        type(R.id.phoneEdit, "13800138000")
        click(R.id.loginButton)
        assertEquals("请输入手机号和验证码", latestToast())
        // Gives any stray request time to reach the mock server before checking that the
        // empty-field checks sent nothing.
        Thread.sleep(200)
        assertTrue(api.requests.toString(), api.requests.isEmpty())

        // A wrong code gets the FAIL answer. The failure toast shows, nothing is stored, the
        // callback does not run, and the dialog stays open for another try.
        type(R.id.codeEdit, "000000")
        click(R.id.loginButton)
        assertTrue(idleUntil { latestToast() == "登录失败，请检查验证码" })
        assertFalse(loggedIn)
        assertFalse(TokenStore.getInstance().hasToken())
        assertTrue(dialog.isShowing)
    }
}
