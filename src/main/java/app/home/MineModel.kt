/*
 * Drives a profile and settings screen hosted by HomeActivity. attach inflates the binding, and
 * setupViews fills the user header, binds each row to a handler, syncs a preference switch and
 * loads a banner ad. refreshUserInfo redraws the header from the stored user and rebinds the login
 * row. It runs again after login, logout, login-gated actions and user-info fetches, so the header
 * follows the stored state. checkUpdate and fetchUserInfo send signed requests and show a loading
 * dialog, which both the success and error callbacks dismiss.
 */
package app.home

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.api.ApiClient
import app.api.ApiUrls
import app.api.HttpClient
import app.dialog.LoadingDialogHelper
import app.pages.JoinGroupFragment
import app.pages.UnregisterFragment
import app.splash.BannerAdLoader
import app.support.AppVersion
import app.support.ImageLoader2
import app.support.JsonWrapper
import app.support.Logger
import app.support.MarketHelper
import app.support.SchemaNavigator
import app.support.SpHelper
import app.support.TokenStore
import app.support.UserPrefs
import app.ui.binding.SettingsItemsBinding
import com.google.gson.Gson
import com.valsarel.assistant.R
import com.valsarel.assistant.activity.FragmentActivity
import com.valsarel.assistant.activity.HomeActivity
import com.valsarel.assistant.activity.VipActivity
import com.valsarel.assistant.bean.ServerConfig
import com.valsarel.assistant.bean.UpdateBean
import com.valsarel.assistant.dialog.UpdateAppDialog
import com.valsarel.assistant.fragment.PersonTuiJianFragment
import com.valsarel.assistant.event.MessageEvent
import org.greenrobot.eventbus.EventBus

class MineModel : BaseModel() {
    private var activity: HomeActivity? = null
    private var binding: SettingsItemsBinding? = null

    /**
     * Binding inflation happens outside the try, so only failures in setupViews are logged and
     * swallowed. Returns this for chaining.
     */
    fun attach(activity: HomeActivity, group: ViewGroup?): MineModel {
        this.activity = activity
        binding = SettingsItemsBinding.inflate(activity.layoutInflater)
        view = binding?.root
        try {
            setupViews()
        } catch (e: Exception) {
            Log.e("VALSARELDebug", "HomeModel e=$e")
        }
        return this
    }

    fun setupViews() {
        refreshUserInfo()
        binding?.vipButton?.setOnClickListener { onVipClick() }
        // The switch is on when the "show_ms" key has never been stored. Each toggle saves the new
        // value and posts a "show_ms" MessageEvent for subscribers.
        binding?.showMsSwitch?.isChecked = SpHelper.getInstance(activity).getBoolean("show_ms", true)
        binding?.showMsSwitch?.setOnCheckedChangeListener { _, isChecked ->
            SpHelper.getInstance(activity).putBoolean("show_ms", isChecked)
            EventBus.getDefault().post(MessageEvent("show_ms"))
        }
        binding?.joinGroupItem?.setOnClickListener { onJoinGroupClick() }
        binding?.versionText?.text = activity?.let { AppVersion.getVersionName(it) }
        binding?.checkUpdateItem?.setOnClickListener { onCheckUpdateClick() }
        binding?.icpItem?.setOnClickListener { onIcpClick() }
        try {
            val config = ServerConfig.getInstance().getConfig(activity)
            val kkqAppShow: Int? = config?.user_info?.kkq_app_show
            // The open-app row is shown only when kkq_app_show is exactly 1; a missing config or
            // field hides it. If an exception is thrown, the layout keeps its default visibility.
            binding?.openAppLayout?.visibility = if (kkqAppShow != null && kkqAppShow == 1) View.VISIBLE else View.GONE
        } catch (_: Exception) {
        }
        binding?.openAppItem?.setOnClickListener { onOpenAppClick() }
        binding?.privacyItem?.setOnClickListener { onPrivacyClick() }
        binding?.recommendItem?.setOnClickListener { onPersonalRecommendClick() }
        binding?.userAgreementItem?.setOnClickListener { onUserAgreementClick() }
        binding?.unregisterItem?.setOnClickListener { onUnregisterClick() }
        showUserInfoAd()
    }

    fun showUserInfoAd() {
        try {
            val config = ServerConfig.getInstance().getConfig(activity)
            var ad = ""
            if (config != null && config.ad != null && !TextUtils.isEmpty(config.ad.user_info)) {
                ad = config.ad.user_info
            }
            // When the config has no user-info ad slot, an empty id is passed. The banner loads
            // into adContainer with a 1000 ms delay.
            BannerAdLoader(activity).setDelay(1000L).load(binding?.adContainer, ad)
        } catch (_: Exception) {
        }
    }

    fun refreshUserInfo() {
        val user = UserPrefs.getInstance().getUserBean()
        if (user != null) {
            ImageLoader2.loadInActivity(user.profile, activity, binding?.avatarImage)
            binding?.userNameText?.text = user.tel
            // Levels 2 and 3 get their own badge images; any other level, including 1, gets the
            // default badge.
            if (user.user_level == 2) {
                binding?.vipLevelImage?.setImageResource(R.mipmap.vip)
            } else if (user.user_level == 3) {
                binding?.vipLevelImage?.setImageResource(R.mipmap.svip)
            } else {
                binding?.vipLevelImage?.setImageResource(R.mipmap.xmvip)
            }
            // The VIP promotion block is shown only for level 1 users.
            if (user.user_level != 1) {
                binding?.vipPromoLayout?.visibility = View.GONE
            } else {
                binding?.vipPromoLayout?.visibility = View.VISIBLE
            }
            binding?.loginHintText?.text = "退出登录"
            // The token is checked once per redraw, so the click below acts on the token state
            // from the last refresh, not at click time.
            val isLoggedIn: Boolean = TokenStore.getInstance().hasToken()
            binding?.loginItem?.setOnClickListener { 
                if (isLoggedIn) {
                    // Logout clears the token and the stored user, then redraws the header, which
                    // takes the logged-out branch below.
                    TokenStore.getInstance().clearToken()
                    UserPrefs.getInstance().clearUser()
                    refreshUserInfo()
                }
            }
            binding?.unregisterItem?.visibility = View.VISIBLE
        } else {
            binding?.userNameText?.text = "注册/登录"
            binding?.loginHintText?.text = "点击登录获取更多功能体验"
            binding?.vipLevelImage?.setImageResource(R.mipmap.xmvip)
            binding?.loginItem?.setOnClickListener { 
                // A login flow starts only when no token is stored, and the checkLogin callback
                // redraws the header afterwards.
                if (!TokenStore.getInstance().hasToken()) {
                    activity?.checkLogin { 
                        refreshUserInfo()
                    }
                }
            }
            binding?.unregisterItem?.visibility = View.GONE
        }
    }

    fun clearBanner() {
        binding?.adContainer?.removeAllViews()
        binding?.adContainer?.visibility = View.GONE
    }

    private fun onPersonalRecommendClick() {
        // The action runs inside the checkLogin callback after the header is redrawn. activity!!
        // relies on attach having set the activity.
        activity?.checkLogin {
            refreshUserInfo()
            FragmentActivity.launch(activity!!, PersonTuiJianFragment::class.java)
        }
    }

    private fun onUserAgreementClick() {
        val url = "https://time.app-host.example/mb/index/float-user-protocol"
        SchemaNavigator.openWebPage(activity, url, "用户协议", null)
    }

    private fun onUnregisterClick() {
        activity?.checkLogin {
            refreshUserInfo()
            FragmentActivity.launch(activity!!, UnregisterFragment::class.java)
        }
    }

    private fun onVipClick() {
        activity?.checkLogin {
            refreshUserInfo()
            activity?.startActivity(Intent(activity, VipActivity::class.java))
        }
    }

    /**
     * Unlike the recommend, unregister and VIP rows, this row is not gated by checkLogin.
     */
    private fun onJoinGroupClick() {
        FragmentActivity.launch(activity!!, JoinGroupFragment::class.java)
    }

    private fun onCheckUpdateClick() {
        checkUpdate(true)
    }

    private fun onPrivacyClick() {
        val url = "https://time.app-host.example/mb/index/float-user-privacy-protocol"
        SchemaNavigator.openWebPage(activity, url, "隐私政策", null)
    }

    private fun onIcpClick() {
        SchemaNavigator.openWebPage(activity, "https://beian.miit.gov.cn/", "ICP/IP地址/域名信息备案管理系统", null)
    }

    private fun onOpenAppClick() {
        MarketHelper.openMarketForBrand(activity, "com.quasalin")
    }

    /**
     * Empty callback handed to the update dialog.
     */
    private fun doNothing() {}

    fun checkUpdate(isShowToast: Boolean) {
        LoadingDialogHelper.showLoading(activity)
        val params = app.api.RequestParams().buildSignedJson()
        ApiClient().requestAsyncWithError(
            ApiUrls.judgeAppVersionUrl, params,
            { response ->
                LoadingDialogHelper.dismissCurrent()
                val bean = Gson().fromJson(response, UpdateBean::class.java)
                // The update dialog appears only when the server's version_code is above the
                // installed one. Otherwise, the "latest version" toast appears only when
                // isShowToast is true, as it is for a tap on the check-update row.
                if (bean.version_code > AppVersion.getVersionCode(activity)) {
                    activity?.let { UpdateAppDialog().show(it, bean) { doNothing() } }
                } else if (isShowToast) {
                    HttpClient.getInstance().showToastOnMain("已经是最新版本")
                }
            },
            { _ ->
                LoadingDialogHelper.dismissCurrent()
            }
        )
    }

    fun fetchUserInfo(isBuy: Boolean) {
        LoadingDialogHelper.showLoading(activity)
        val params = app.api.RequestParams().buildSignedJson()
        // On error, only the loading dialog is dismissed and the stored user is left unchanged.
        ApiClient().requestAsyncWithError(ApiUrls.getUserInfoUrl, params, { response ->
            Logger.debug("用户信息：$response")
            // The raw response JSON is saved as the user record and then read back as a bean.
            UserPrefs.getInstance().saveUserJson(JsonWrapper(response).json)
            val user = UserPrefs.getInstance().getUserBean()
            // With isBuy true, a level still below 2 after the fetch is treated as a failed
            // purchase and shows a toast. The header is redrawn in either case.
            if (isBuy && user.user_level < 2) {
                app.dialog.ToastUtil.showToast(activity, "开通会员失败")
            }
            refreshUserInfo()
            LoadingDialogHelper.dismissCurrent()
        }) { LoadingDialogHelper.dismissCurrent() }
    }
}
