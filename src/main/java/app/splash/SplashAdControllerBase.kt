package app.splash

import android.app.Activity
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.valsarel.assistant.MyApplication

/**
 * What a splash ad controller shares: the ad requester, when to skip the ad, and the screen to
 * open while it loads.
 */
open class SplashAdControllerBase {
    protected val adNative: TTAdNative by lazy { TTAdSdk.createAdNative(MyApplication.getInstance()) }

    /** No ad is asked for while the ad service has not been started with the config's app id. */
    open fun shouldSkipSplash(): Boolean = !TTAdSdk.isInitSuccess()

    /** Opens the screen that follows the splash, for controllers that show it under the ad; none here. */
    open fun launchNextActivity(activity: Activity?) {
    }
}
