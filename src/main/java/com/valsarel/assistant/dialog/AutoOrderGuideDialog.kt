package com.valsarel.assistant.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.dialog.ContentDialog
import app.support.SpHelper
import com.valsarel.assistant.R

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
        val dialog = ContentDialog(context, R.layout.dialog_guide, true)
        dialog.findViewById<TextView>(R.id.guideTitle).text = "开启自动点击"
        dialog.findViewById<TextView>(R.id.guideText).text = "自动点击需要无障碍服务：请在接下来的设置页中找到本应用并开启，倒计时结束时将在选定位置点击。"
        dialog.findViewById<View>(R.id.guideConfirm).setOnClickListener {
            dialog.dismiss()
            callback?.onConfirm()
        }
        dialog.show()
        SpHelper.getInstance(context).putBoolean("showGuide", false)
    }
}
