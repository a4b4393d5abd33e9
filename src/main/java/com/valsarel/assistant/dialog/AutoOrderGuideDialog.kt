package com.valsarel.assistant.dialog

import android.content.Context
import app.dialog.showGuide

/**
 * Shown once, before auto-click is first turned on: explains the accessibility service and, on
 * confirm, hands on to the callback, which opens its settings.
 */
class AutoOrderGuideDialog(private val context: Context) {
    private var callback: GuideCallback? = null

    interface GuideCallback {
        fun onConfirm()
    }

    fun setCallback(callback: GuideCallback): AutoOrderGuideDialog {
        this.callback = callback
        return this
    }

    fun show() {
        showGuide(context, "开启自动点击", "自动点击需要无障碍服务：请在接下来的设置页中找到本应用并开启，倒计时结束时将在选定位置点击。", "showGuide") {
            callback?.onConfirm()
        }
    }
}
