/*
 * Shows a bottom-aligned date-time picker dialog prefilled from a formatted string and passes the
 * picked date to listener.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import app.support.DialogUtils
import com.valsarel.assistant.R
import java.util.Date

/**
 * 日期选择弹窗。
 */
class DateDialog {

    var listener: ((Date) -> Unit)? = null

    fun show(activity: Activity, formatDateStr: String) {
        val dialog = Dialog(activity, R.style.LoadingDialogStyle)
        dialog.window!!.apply {
            setGravity(Gravity.BOTTOM)
        }
        dialog.setCanceledOnTouchOutside(true)
        // listener is read only when a date arrives, so it can be set after show and a null
        // listener drops the date.
        DateTimePickerDialog(dialog) { dispatchDate(it) }.setDateTime(formatDateStr)
        DialogUtils.show(dialog)
    }

    private fun dispatchDate(date: Date) {
        listener?.invoke(date)
    }
}
