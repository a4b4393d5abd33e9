package app.clickeye

import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTSplashAd

/**
 * The splash ad's click-eye: after the splash, the ad view shrinks into a small window in the
 * corner of the next screen. One manager for the app.
 */
class ClickEyeManager private constructor() {
    private var supported = false
    private var splashView: View? = null

    val isClickEyeShowing: Boolean
        get() = supported && splashView != null

    interface AnimationListener {
        fun onAnimationProgress(progress: Int)
        fun onAnimationFinish()
    }

    fun setClickEyeSupported(supported: Boolean) {
        this.supported = supported
    }

    fun showClickEye(splashAd: TTSplashAd?, splashView: View?, decorView: View?) {
        this.splashView = if (splashAd != null && decorView != null) splashView else null
    }

    /** Moves view into target and shrinks it to a quarter, in the target's bottom-right corner. */
    fun startAnimation(view: View, from: ViewGroup, target: ViewGroup, listener: AnimationListener) {
        (view.parent as? ViewGroup)?.removeView(view)
        target.addView(view)
        view.pivotX = view.width.toFloat()
        view.pivotY = view.height.toFloat()
        view.animate().scaleX(0.25f).scaleY(0.25f)
            .translationX((target.width - from.width).toFloat())
            .setUpdateListener { listener.onAnimationProgress((it.animatedFraction * 100).toInt()) }
            .withEndAction { listener.onAnimationFinish() }
            .start()
    }

    fun dismiss() {
        (splashView?.parent as? ViewGroup)?.removeView(splashView)
        splashView = null
    }

    companion object {
        private val instance = ClickEyeManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
