/*
 * Handles account cancellation. The unregister button shows a loading dialog and sends a signed
 * request to the cancellation endpoint. On success the dialog is dismissed and a toast is shown
 * whose callback clears the token and stored user, posts an "unregist" MessageEvent on the default
 * EventBus and finishes the host activity. On error only the dialog is dismissed, leaving the user
 * on the page. Back and cancel both just finish the activity.
 */
package app.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.ApiClient
import app.api.ApiUrls
import app.api.RequestParams
import app.dialog.LoadingDialogHelper
import app.dialog.ToastUtil
import com.valsarel.assistant.R
import com.valsarel.assistant.event.MessageEvent
import app.support.TokenStore
import app.support.UserPrefs
import app.ui.binding.UnregisterBinding
import org.greenrobot.eventbus.EventBus

/**
 * 账号注销页面
 * 提供用户账号注销功能，调用注销API
 * 注销成功后会清除用户数据、发送注销事件并关闭页面
 */
class UnregisterFragment : BindingFragment<UnregisterBinding>() {

    /**
     * 处理返回按钮点击事件
     */
    fun onBackButtonClick(view: View) {
        finishActivity()
    }

    /**
     * 处理取消按钮点击事件
     */
    fun onCancelClicked(view: View) {
        finishActivity()
    }

    /**
     * 处理注销按钮点击事件
     */
    fun onUnregisterClicked(view: View?) {
        requestUnregister()
    }

    /**
     * 创建视图绑定
     */
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): UnregisterBinding {
        return UnregisterBinding.inflate(layoutInflater, container, false)
    }

    /**
     * Fragment视图创建完成后的回调
     * 初始化UI组件和事件监听器
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置返回按钮点击事件
        binding.getRoot().findViewById<View>(R.id.backButton).setOnClickListener { onBackButtonClick(it) }

        // 设置页面标题
        binding.getRoot().findViewById<TextView>(R.id.title).text = "账号注销"

        // 设置取消按钮点击事件
        binding.cancelButton.setOnClickListener { onCancelClicked(it) }

        // 设置注销按钮点击事件
        binding.unregisterButton.setOnClickListener { onUnregisterClicked(it) }
    }

    /**
     * 处理注销API响应
     * 显示成功提示并执行注销操作
     */
    fun handleUnregisterResponse(responseBody: String) {
        // Local data is cleared only when the toast callback fires, not when the response arrives.
        // If dismissing or showing the toast throws, the exception is swallowed and the logout
        // never runs.
        try {
            // 关闭加载对话框
            LoadingDialogHelper.dismissCurrent()
            
            // 显示成功提示并设置回调
            ToastUtil.showToastWithCallback(this.activity, "注销成功") { performUnregister() }
        } catch (e: Exception) {
            // 忽略响应处理中的异常
        }
    }

    /**
     * 执行注销操作
     * 清除用户数据并发送注销事件
     */
    fun performUnregister() {
        // 清除Token和用户信息
        TokenStore.getInstance().clearToken()
        // Token and user are cleared before the event is posted, so any subscriber that reads them
        // after the post finds them already cleared.
        UserPrefs.getInstance().clearUser()
        
        // 通知应用注销事件
        EventBus.getDefault().post(MessageEvent("unregist"))
        
        // 关闭当前页面
        finishActivity()
    }

    /**
     * 处理注销失败的情况
     */
    fun onUnregisterError(errorMessage: String?) {
        // errorMessage is not used. The user stays on the page with the button enabled and can try
        // again.
        LoadingDialogHelper.dismissCurrent()
    }

    /**
     * 请求注销API
     */
    fun requestUnregister() {
        // 显示加载对话框
        LoadingDialogHelper.showLoading(activity)
        
        // 发起 API请求
        val apiClient = ApiClient()
        val params = RequestParams()
        // handleUnregisterResponse never inspects the body, so every response delivered to the
        // success callback is treated as a successful cancellation.
        apiClient.requestAsyncWithError(ApiUrls.accountCancellationUrl, params.buildSignedJson(),
            { responseBody -> handleUnregisterResponse(responseBody) },
            { errorMessage -> onUnregisterError(errorMessage) })
    }
}
