/*
 * Shows a splash ad in a caller-supplied container and then hands control back through a
 * completion runnable. show() stores the containers, code id and runnable, and returns at once
 * through the runnable when the splash is skipped or no code id is set. Otherwise, after an
 * optional delay, showSplash() launches the next activity and requests an ad sized to the
 * container. A loaded ad replaces the container's views and sets up click-eye handling. An error
 * or timeout reveals the fallback container and runs the runnable, as do skip and countdown end.
 * The runnable lives in the companion, so every instance and nested listener shares it.
 */
package app.splash

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.clickeye.ClickEyeManager
import app.clickeye.ClickEyeManager.AnimationListener
import app.clickeye.DisplayUtils
import app.support.Logger
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

/**
 * show() must run before any ad request, because requestSplashAd dereferences container with !!.
 */
class SplashAdController(activity: Activity?) : SplashAdControllerBase() {
    private var activity: Activity?
    var container: ViewGroup? = null
    var fallbackContainer: ViewGroup? = null
    private var splashAd: TTSplashAd? = null
    var codeId: String = "YOUR_SPLASH_CODE_ID"
    var clickEyeSupported: Boolean = false//是否支持点睛开屏广告
    private var clickEyeManager: ClickEyeManager? = null
    private var splashClickEyeListener: SplashClickEyeListener? = null

    /**
     * Milliseconds show() waits on a Handler before calling showSplash(); zero or negative means
     * it runs immediately.
     */
    private var delayMillis: Long = 0
    /**
     * Passed as the timeout argument to loadSplashAd.
     */
    private val timeoutMillis = 3000

    /**
     * Returns this so the delay can be chained before show().
     */
    fun setDelayMillis(delay: Long): SplashAdController {
        this.delayMillis = delay
        return this
    }

    init {
        this.activity = activity
    }

    /**
     * Calls the inherited launchNextActivity with the current activity first, then starts the
     * asynchronous ad request.
     */
    fun showSplash() {
        launchNextActivity(activity)
        requestSplashAd()
    }

    // 点睛开屏广告
    private fun setupClickEye(splashAd: TTSplashAd?, splashView: View?) {
        // When either value is null nothing happens, and clickEyeManager and
        // splashClickEyeListener keep their previous values.
        if (splashAd != null && splashView != null) {
            // The listener gets container as the view to animate, and the controller's
            // clickEyeSupported flag decides whether it animates.
            val listener = SplashClickEyeListener(
                this.activity,
                splashAd,
                container,
                this.clickEyeSupported
            )
            this.splashClickEyeListener = listener
            splashAd.setSplashClickEyeListener(listener)
            // The listener also calls ClickEyeManager.getInstance(), so both act on the same
            // manager state.
            this.clickEyeManager =
                ClickEyeManager.getInstance()
            this.clickEyeManager?.showClickEye(splashAd, splashView, this.activity?.window?.decorView)
        }
    }

    // 请求穿山甲SDK中的开屏广告
    internal fun requestSplashAd() {
        // 先按普通开屏广告重置点睛支持状态
        ClickEyeManager.getInstance().setClickEyeSupported(false)

        // A null container throws here, and a container not yet laid out yields 0 sizes; the
        // dp-converted values go to the express size and the raw pixels to the image size.
        val acceptedWidth = container!!.width
        val acceptedHeight = container!!.height
        val expectExpressWidth = DisplayUtils.convertPxToDp(activity, acceptedWidth).toFloat()
        val expectExpressHeight = DisplayUtils.convertPxToDp(activity, acceptedHeight).toFloat()

        // 创建广告请求参数AdSlot
        // 开屏广告的size尺寸设置通过setExpressViewAcceptedSize与setImageAcceptedSize来进行设置
        val adSlot =
            AdSlot.Builder().setCodeId(codeId).setExpressViewAcceptedSize(
                expectExpressWidth,
                expectExpressHeight
            ).setImageAcceptedSize(acceptedWidth, acceptedHeight).build()

        // Built before the request, so the loaded ad's interactions report through a listener
        // bound to this activity.
        val listener = SplashInteractionListener(activity, clickEyeSupported, container!!)

        // 请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        adNative.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            // On failure the fallback container is revealed and the caller's runnable runs, so the
            // flow continues without an ad.
            override fun onError(code: Int, message: String) {
                Logger.debug(message)
                onLoadError(message)
                fallbackContainer?.visibility = View.VISIBLE
                pendingRunnable?.run()
            }

            // Unlike onError, this path leaves the fallback container's visibility unchanged.
            override fun onTimeout() {
                onLoadError("开屏广告加载超时")
                pendingRunnable?.run()
            }

            // The runnable is not run here; it waits for the ad to be skipped or its countdown to
            // end.
            override fun onSplashAdLoad(ad: TTSplashAd) {
                Logger.debug("开屏广告请求成功")
                splashAd = ad
                //获取SplashView
                val splashView = ad.splashView
                // 设置点睛广告监听和点睛管理器
                setupClickEye(splashAd, splashView)
                //把SplashView 添加到ViewGroup中
                fallbackContainer?.visibility = View.GONE
                // Clearing first leaves the splash view as the container's only child.
                container?.removeAllViews()
                container?.addView(splashView)
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(listener)
            }
        }, timeoutMillis)
    }

    private fun onLoadError(message: String) {

    }

    fun show(
        container: ViewGroup?,
        fallbackContainer: ViewGroup?,
        codeId: String,
        runnable: Runnable?
    ) {
        // The fields are assigned before the early returns, so the runnable is stored even when no
        // ad is shown.
        this.container = container
        this.fallbackContainer = fallbackContainer
        this.codeId = codeId
        // Kept in the companion, so a later show() on any instance replaces the runnable that
        // earlier callbacks will run.
        pendingRunnable = runnable

        // When the inherited shouldSkipSplash() is true, the caller continues immediately and no
        // ad is requested.
        if (shouldSkipSplash()) {
            runnable?.run()
            return
        }

        // With no code id there is nothing to request, so the runnable runs at once.
        if (TextUtils.isEmpty(codeId)) {
            runnable?.run()
            return
        }

        val delay = delayMillis
        if (delay > 0) {
            // Handler() binds to the calling thread's Looper, so show() must be called on a thread
            // that has one, such as the main thread.
            Handler().postDelayed({
                showSplash()
            }, delay)
        } else {
            showSplash()
        }
    }

    /**
     * Holds the activity through a SoftReference, so this listener does not keep it strongly
     * reachable.
     */
    private class SplashClickEyeListener internal constructor(
        activity: Activity?,
        private val splashAd: TTSplashAd?,
        private val clickEyeView: View?,
        private var clickEyeSupported: Boolean
    ) : ISplashClickEyeListener {
        private val activityRef: SoftReference<Activity>

        init {
            activityRef = SoftReference(activity)
        }

        // 开屏点睛广告是否支持开启点睛功能
        override fun isSupportSplashClickEye(isSupport: Boolean): Boolean {
            // Stores the SDK's support flag in the shared manager but always returns false; this
            // listener's own clickEyeSupported field is not updated.
            ClickEyeManager.getInstance().setClickEyeSupported(isSupport)
            return false
        }

        override fun onSplashClickEyeAnimationStart() {
            // Animation starts only when the flag passed at construction is true.
            if (clickEyeSupported) {
                startClickEyeAnimation()
            }
        }

        override fun onSplashClickEyeAnimationFinish() {
            val manager = ClickEyeManager.getInstance()
            val animating = manager.isClickEyeShowing
            // Finishes the activity only when click-eye was supported and the manager reports it
            // showing; dismiss runs in every case.
            if (clickEyeSupported && animating) {
                finishActivity()
            }
            manager.dismiss()
        }

        private fun startClickEyeAnimation() {
            val activity = activityRef.get()
            val splashAd = splashAd
            // Does nothing if the activity has been reclaimed or the ad or view is null.
            if (activity != null && splashAd != null && clickEyeView != null) {
                // The same content FrameLayout is passed as both the second and the third
                // argument.
                val contentFrameLayout = activity.findViewById<ViewGroup>(android.R.id.content)
                ClickEyeManager.getInstance()
                    .startAnimation(
                        clickEyeView,
                        contentFrameLayout,
                        contentFrameLayout,
                        object : AnimationListener {
                            override fun onAnimationProgress(progress: Int) {
                            }

                            override fun onAnimationFinish() {
                                // Reports the end of the animation back to the ad.
                                splashAd.splashClickEyeAnimationFinish()
                            }
                        })
            }
        }

        private fun finishActivity() {
            val activity = activityRef.get()
            activity?.finish()
        }
    }

    /**
     * 开屏广告接口监听器
     */

    internal class SplashInteractionListener(
        activity: Activity?,
        clickEyeSupported: Boolean,
        splashContainer: ViewGroup
    ) : TTSplashAd.AdInteractionListener {
        /**
         * A weak reference, so pending callbacks do not keep the activity alive; reportEvent
         * receives null once the activity is collected.
         */
        private val activityRef: WeakReference<Activity>

        init {
            activityRef = WeakReference(activity)
        }

        override fun onAdClicked(view: View, type: Int) {
            Logger.debug("onAdClicked")
            reportEvent(activityRef.get(), "开屏广告点击")
        }

        override fun onAdShow(view: View, type: Int) {
            Logger.debug("onAdShow")
            reportEvent(activityRef.get(), "开屏广告展示")
        }

        override fun onAdSkip() {
            Logger.debug("onAdSkip")
            reportEvent(activityRef.get(), "开屏广告跳过")
            // Skip and countdown end both run the shared pending runnable, continuing the flow
            // after the ad.
            pendingRunnable?.run()

        }

        override fun onAdTimeOver() {
            Logger.debug("onAdTimeOver")
            reportEvent(activityRef.get(), "开屏广告倒计时结束")
            pendingRunnable?.run()
        }

        private fun reportEvent(context: Context?, msg: String) {
        }
    }


    companion object {
        /**
         * This nested class is not inner, so it reaches the runnable through the companion rather
         * than through an outer instance.
         */
        private var pendingRunnable: Runnable? = null
    }


}
