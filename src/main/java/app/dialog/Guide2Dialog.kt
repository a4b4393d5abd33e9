package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.support.SpHelper
import com.valsarel.assistant.R

/**
 * Shown once, before the first floating window: explains the overlay permission and, on confirm,
 * hands on to the listener, which opens its settings.
 */
class Guide2Dialog(private val context: Context) {
    private var listener: Listener? = null

    interface Listener {
        fun onConfirm()
    }

    fun setListener(listener: Listener): Guide2Dialog {
        this.listener = listener
        return this
    }

    fun show() {
        showGuide(context, "开启悬浮窗权限", "悬浮时钟需要「显示在其他应用的上层」权限，请在接下来的设置页中允许本应用。", "showGuide2") {
            listener?.onConfirm()
        }
    }
}

/**
 * Shows a first-time guide and records in preference that it was shown; confirm closes it and
 * runs onConfirm.
 */
fun showGuide(context: Context, title: String, text: String, preference: String, onConfirm: () -> Unit) {
    val dialog = ContentDialog(context, R.layout.dialog_guide, true)
    dialog.findViewById<TextView>(R.id.guideTitle).text = title
    dialog.findViewById<TextView>(R.id.guideText).text = text
    dialog.findViewById<View>(R.id.guideConfirm).setOnClickListener {
        dialog.dismiss()
        onConfirm()
    }
    dialog.show()
    SpHelper.getInstance(context).putBoolean(preference, false)
}
