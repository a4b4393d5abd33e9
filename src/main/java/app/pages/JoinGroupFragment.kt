/*
 * Shows two group entries whose titles, descriptions, icons, QR codes and join schemes come from a
 * signed asynchronous request started in onViewCreated. The response body goes to applyGroupInfo,
 * which fills the views and stores firstScheme and secondScheme. The join buttons then hand those
 * schemes to SchemaNavigator with the label "QQ". If the response has not arrived yet, or parsing
 * fails first, the buttons use whatever values the schemes already hold.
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
import app.support.ImageLoader2
import app.support.JsonWrapper
import app.support.SchemaNavigator
import app.ui.binding.JoinGroupBinding
import com.bumptech.glide.Glide
import com.valsarel.assistant.R

/**
 * 加入群聊页面
 * 显示两个群的标题、说明、图标、二维码和加入按钮
 */
class JoinGroupFragment : BindingFragment<JoinGroupBinding>() {

    /**
     * Set from q1's android_scheme in applyGroupInfo and read when the first join button is
     * tapped; secondScheme plays the same role for q2 and the second button.
     */
    var firstScheme = ""
    var secondScheme = ""

    /**
     * 处理返回按钮点击
     */
    fun onBackClicked(view: View) {
        finishActivity()
    }

    /**
     * 处理第一个群加入按钮点击（使用Activity上下文）
     */
    fun joinQqGroupWithActivity(view: View) {
        SchemaNavigator.openSchemaOrHint(requireActivity(), firstScheme, "QQ")
    }

    /**
     * 处理第二个群加入按钮点击（使用Context上下文）
     */
    fun joinQqGroupWithContext(view: View) {
        SchemaNavigator.openSchemaOrHint(requireContext(), secondScheme, "QQ")
    }

    /**
     * 处理群信息响应
     */
    fun applyGroupInfo(responseBody: String) {
        // Any exception is swallowed, for example a missing q1 or q2 (optJSONObject returns null,
        // so the next getString call fails) or a missing required key. Views and schemes set
        // before the failure keep their new values.
        try {
            val jsonObject = JsonWrapper(responseBody).json

            val firstGroup = jsonObject.optJSONObject("q1")
            binding.title1.text = firstGroup.getString("title")
            firstScheme = firstGroup.getString("android_scheme")
            binding.desc1.text = firstGroup.getString("desc")
            ImageLoader2.loadUrl("", firstGroup.optString("qr_code"), binding.qrCode1)
            // requireActivity throws if the fragment is detached when the response arrives; that
            // exception is caught by the surrounding try.
            Glide.with(requireActivity()).load(firstGroup.optString("icon_url")).into(binding.icon1)

            // The second group is filled only if every step for the first group completed without
            // throwing.
            val secondGroup = jsonObject.optJSONObject("q2")
            binding.title2.text = secondGroup.getString("title")
            binding.desc2.text = secondGroup.getString("desc")
            ImageLoader2.loadUrl("", secondGroup.optString("qr_code"), binding.qrCode2)
            secondScheme = secondGroup.getString("android_scheme")
            Glide.with(requireActivity()).load(secondGroup.optString("icon_url")).into(binding.icon2)
        } catch (e: Exception) {
            // 解析失败时忽略
        }
    }

    /**
     * 创建视图绑定
     */
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): JoinGroupBinding {
        return JoinGroupBinding.inflate(layoutInflater, container, false)
    }

    /**
     * Fragment视图创建完成后的回调
     * 初始化UI组件和网络请求
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置返回按钮点击事件
        binding.root.findViewById<View>(R.id.backButton).setOnClickListener { 
            onBackClicked(it) 
        }

        // 设置页面标题
        binding.root.findViewById<TextView>(R.id.title).text = "加入群聊"

        // 设置两个加入按钮的点击事件
        binding.joinButton1.setOnClickListener { joinQqGroupWithActivity(it) }
        binding.joinButton2.setOnClickListener { joinQqGroupWithContext(it) }

        // 请求群信息API
        val apiClient = ApiClient()
        val params = RequestParams()
        // The callback receives the raw body, and applyGroupInfo writes to binding and calls
        // requireActivity, so it relies on the fragment still being attached.
        apiClient.requestAsync(ApiUrls.getQrCodeUrl, params.buildSignedJson(), { responseBody: String ->
            applyGroupInfo(responseBody)
        })
    }
}
