/*
 * Shows a bottom sheet whose wheel lists three time sources (the given platform text, Beijing time
 * and system time) and reports each wheel selection to a Listener. populate works through the
 * binding that show inflates, so it does nothing before show; show calls it last, after the dialog
 * is visible and its buttons are wired. Both buttons only dismiss the dialog, so the choice
 * reaches the caller only through onSelected.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import app.support.DialogUtils
import app.ui.binding.WheelPickerBinding
import com.contrarywind.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.valsarel.assistant.R

/**
 * 时间来源选择弹窗（传入项 / 北京时间 / 系统时间，`Listener`）。
 */
class WheelDialog {

    private var activity: Activity? = null

    fun getListener(): Listener? = listener

    /**
     * Returns this so the setter can be chained before show.
     */
    fun setListener(listener: Listener): WheelDialog {
        this.listener = listener
        return this
    }

    private var listener: Listener? = null

    fun getActivity(): Activity? = activity

    /**
     * Compared with each item text to choose the starting wheel position; with no match, no
     * position is set here.
     */
    var selectedTime: String? = null
    private var binding: WheelPickerBinding ?= null
    fun populate(platform: String?) {
        binding?.wheelView?.setCyclic(false)
        val list = mutableListOf<String>()
        // Concatenating turns a null platform into the text "null" instead of dropping it, so the list
        // always has three items.
        list.add("" + platform)
        list.add("北京时间")
        list.add("系统时间")
        for (i in list.indices) {
            // Example: selectedTime of 系统时间 equals item 2, so the wheel is set to the third entry.
            if (list[i] == selectedTime) {
                binding?.wheelView?.setCurrentItem(i)
            }
        }
        binding?.wheelView?.setAdapter(ArrayWheelAdapter(list))
        binding?.wheelView?.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // The index is mapped back to text through the same list the adapter shows.
                getListener()?.onSelected(list[index])
            }
        })
    }

    fun show(activity: Activity, platform: String?, selected: String?) {
        this.activity = activity
        selectedTime = selected
        val dialog = Dialog(activity, R.style.LoadingDialogStyle)
        // Kept in a field so populate can reach the wheel view.
        binding = WheelPickerBinding.inflate(activity.layoutInflater)
        dialog.setContentView(binding!!.root)

        DialogUtils.show(dialog)

        // Window settings are applied after DialogUtils.show has been called.
        dialog.window!!.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.picker_view_slide_anim) // 添加动画
        }

        // Full width and no decor padding make the sheet span the screen edge to edge at its
        // content height.
        dialog.window?.let { window ->
            val params = window.attributes!!.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            dialog.window!!.decorView.setPadding(0, 0, 0, 0)
            dialog.window!!.attributes = params
        }

        binding?.run {
            // Cancel and confirm both only dismiss; neither sends a value to the listener.
            cancelText?.setOnClickListener {
                onCancelClick(dialog, it)
            }
            confirmText?.setOnClickListener {
                onConfirmClick(dialog, it)
            }
        }
        populate(platform)
    }

    private fun onConfirmClick(dialog: Dialog, view: View) {
        DialogUtils.dismiss(dialog)
    }

    private fun onCancelClick(dialog: Dialog, view: View) {
        DialogUtils.dismiss(dialog)
    }

    interface Listener {
        fun onSelected(value: String)
    }
}
