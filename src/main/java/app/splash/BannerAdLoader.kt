/*
 * After the set delay, posted on the container, asks the ad SDK for one banner express ad sized to
 * the container's width and makes the returned view the container's only child. A failure empties
 * and hides the container, so no stale ad or blank space stays. setDelay returns the loader so
 * calls chain.
 */
package app.splash

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.support.Logger
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * Loads one banner ad into a container after a delay. An empty id loads nothing; when no ad comes,
 * the container is emptied and hidden.
 */
class BannerAdLoader(private val activity: Activity?) {
    private var delayMillis = 0L

    fun setDelay(delayMillis: Long): BannerAdLoader {
        this.delayMillis = delayMillis
        return this
    }

    fun load(container: ViewGroup?, adId: String?) {
        if (activity == null || container == null || adId.isNullOrEmpty()) return
        container.postDelayed({
            if (activity.isFinishing) return@postDelayed
            // The width is read when the delayed task runs, not when load is called; 0 is passed
            // as the height.
            val slot = AdSlot.Builder().setCodeId(adId).setExpressViewAcceptedSize(container.width.toFloat(), 0f).build()
            TTAdSdk.createAdNative(activity).loadBannerExpressAd(slot, object : TTAdNative.BannerAdListener {
                override fun onError(code: Int, message: String) {
                    Logger.debug("横幅广告：$code $message")
                    container.removeAllViews()
                    container.visibility = View.GONE
                }

                override fun onBannerAdLoad(view: View) {
                    container.removeAllViews()
                    container.addView(view)
                    container.visibility = View.VISIBLE
                }
            })
        }, delayMillis)
    }
}
