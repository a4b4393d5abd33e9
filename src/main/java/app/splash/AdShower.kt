/*
 * After the set delay, on the main thread, checks that the activity is not finishing, asks the ad
 * SDK for an interstitial express ad with the given slot id, and shows the returned view in a
 * plain Dialog. Errors are only logged. setDelay returns the shower so calls chain.
 */
package app.splash

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.View
import app.support.Logger
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk

/** Shows one interstitial ad over the screen after a delay; an empty id shows nothing. */
class AdShower(private val activity: Activity?) {
    private var delayMillis = 0L

    fun setDelay(delayMillis: Long): AdShower {
        this.delayMillis = delayMillis
        return this
    }

    fun show(adId: String?) {
        if (activity == null || adId.isNullOrEmpty()) return
        Handler(Looper.getMainLooper()).postDelayed({
            // The delay can outlast the activity, so the activity is checked again before loading.
            if (activity.isFinishing) return@postDelayed
            TTAdSdk.createAdNative(activity).loadInteractionExpressAd(AdSlot.Builder().setCodeId(adId).build(),
                object : TTAdNative.BannerAdListener {
                    override fun onError(code: Int, message: String) {
                        Logger.debug("插屏广告：$code $message")
                    }

                    override fun onBannerAdLoad(view: View) {
                        Dialog(activity).apply { setContentView(view) }.show()
                    }
                })
        }, delayMillis)
    }
}
