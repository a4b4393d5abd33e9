/*
 * Gives every activity one setup hook and a login gate. onCreate runs setupViews after
 * super.onCreate, so a page builds its views once the AppCompat window is ready. checkLogin guards
 * actions that need a user: with a stored token the action runs at once. Otherwise a login dialog
 * asks the API for an SMS code, then logs in and stores the token and user before running the
 * action.
 */
package app.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.api.ApiClient
import app.api.ApiUrls
import app.api.RequestParams
import app.dialog.ContentDialog
import app.dialog.LoadingDialogHelper
import app.dialog.ToastUtil
import app.support.JsonWrapper
import app.support.TokenStore
import app.support.UserPrefs
import com.valsarel.assistant.R

/**
 * The activities' base: onCreate calls setupViews, where a page builds its views.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews(savedInstanceState)
    }

    open fun setupViews(savedInstanceState: Bundle?) {
    }

    /**
     * Runs callback at once when a token is stored; otherwise after a login by phone and SMS code
     * has stored the token and the user.
     */
    fun checkLogin(callback: () -> Unit) {
        if (TokenStore.getInstance().hasToken()) {
            callback()
            return
        }
        val dialog = ContentDialog(this, R.layout.dialog_login, true)
        val phone = dialog.findViewById<EditText>(R.id.phoneEdit)
        val code = dialog.findViewById<EditText>(R.id.codeEdit)
        // Sending a code only checks that the phone field is not blank; either outcome is shown as
        // a toast and nothing else changes.
        dialog.findViewById<View>(R.id.sendCodeButton).setOnClickListener {
            val tel = phone.text.toString().trim()
            if (TextUtils.isEmpty(tel)) {
                ToastUtil.showToast(this, "请输入手机号")
                return@setOnClickListener
            }
            ApiClient().requestAsyncWithError(ApiUrls.sendCodeUrl, RequestParams().put("tel", tel).buildSignedJson(),
                { ToastUtil.showToast(this, "验证码已发送") },
                { ToastUtil.showToast(this, "验证码发送失败") })
        }
        dialog.findViewById<View>(R.id.loginButton).setOnClickListener {
            val tel = phone.text.toString().trim()
            val sms = code.text.toString().trim()
            if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(sms)) {
                ToastUtil.showToast(this, "请输入手机号和验证码")
                return@setOnClickListener
            }
            // The loading dialog closes on both outcomes, and a failed login leaves the login
            // dialog open for another try.
            LoadingDialogHelper.showLoading(this)
            val params = RequestParams().put("tel", tel).put("code", sms).buildSignedJson()
            ApiClient().requestAsyncWithError(ApiUrls.loginByTelCodeUrl, params, { result ->
                LoadingDialogHelper.dismissCurrent()
                val json = JsonWrapper(result).json
                // The answer is read leniently: a missing access_token stores an empty string, and
                // a missing user passes null.
                TokenStore.getInstance().saveToken(json.optString("access_token"))
                UserPrefs.getInstance().saveUserJson(json.optJSONObject("user"))
                dialog.dismiss()
                // The callback runs only after the token is saved, so the action it starts finds a
                // token stored.
                callback()
            }, {
                LoadingDialogHelper.dismissCurrent()
                ToastUtil.showToast(this, "登录失败，请检查验证码")
            })
        }
        dialog.show()
    }
}
