/*
 * Lets the user configure a floating timer panel (style tab, end time, early or late offset, click
 * count, size, opacity and skin) and, on confirm, packs these settings into a PopParam and hands
 * it to OverlayPermission.checkAndShow. setupViews inflates the binding and reads the intent
 * extras before initView wires every control, so every view access runs after inflation. The
 * click-count and skin controls depend on one network load: user info is stored first, then the
 * server config, and only then does configLoaded become true and any queued skin tap run. The
 * loading, configLoaded and afterLoad fields carry that state between taps and callbacks. Turning
 * on auto order without the accessibility service stores a pendingAction, which onResume runs to
 * recheck the service after the user returns from system settings.
 */
package com.valsarel.assistant.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import app.adapter.ItemClickListener
import app.adapter.SkinAdapter
import app.base.BaseActivity
import app.ui.binding.SettingActivityBinding
import app.dialog.DateDialog
import app.dialog.Guide2Dialog
import app.dialog.LoadingDialogHelper
import app.dialog.OverlayPermission
import app.dialog.ToastUtil
import app.dialog.WheelDialog
import app.api.ApiClient
import app.api.ApiUrls
import app.api.RequestParams
import app.support.AccessibilityHelper
import app.support.Analytics
import app.support.ClickThrottleListener
import app.support.DensityUtil
import app.support.JsonWrapper
import app.support.Logger
import app.support.SpHelper
import app.support.UserPrefs

import com.valsarel.assistant.R
import com.valsarel.assistant.bean.PopParam
import com.valsarel.assistant.bean.ServerConfig
import com.valsarel.assistant.bean.UserBean
import com.valsarel.assistant.dialog.AutoOrderGuideDialog
import com.quasalin.util.JiaozhunUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.abs

/**
 * 悬浮助手设置页：样式、结束时间、延时、点击次数与皮肤设置，确认后启动悬浮窗。
 */
class SetingActivity : BaseActivity() {
    /**
     * Null until setupViews inflates it; every view access goes through ?. so calls made earlier
     * do nothing.
     */
    private var binding: SettingActivityBinding? = null
    /**
     * Starts from the "t2_t4" intent extra (default 0) and is replaced by the calibration result;
     * it is only shown in delayText.
     */
    private var delayMs: Int = 0
    /**
     * True from the moment loadData starts a request until either callback clears it, so repeated
     * taps do not stack requests.
     */
    private var loading: Boolean = false
    /**
     * Set only to true, and only after user info and server config have both loaded; it gates the
     * click-count and skin controls.
     */
    private var configLoaded: Boolean = false
    /**
     * Run on every onResume until refreshAccessibilitySwitch clears it, so the accessibility check
     * repeats on each return to the page.
     */
    private var pendingAction: Runnable? = null
    /**
     * The panel end time; initView sets it to one minute from now, and it stays null before that.
     */
    private var calendar: Calendar? = null
    private var clickCount: Int = 0

    /**
     * Replaced in initView by the adapter's selected index; buildPopParam uses it to index the
     * skin drawable list.
     */
    private var skinIndex: Int = 0
    /**
     * Replaced in setupViews by the "type" intent extra; passed to calibration, the wheel dialog,
     * PopParam and analytics.
     */
    private var shop: String = "系统时间"
    /**
     * Defaults to 1, so the second tab is selected on open; buildPopParam sends it as mode.
     */
    private var tabIndex: Int = 1

    /**
     * The short pattern has no year and fills dateText and timeLabel; the full pattern seeds
     * DateDialog. Both use the default locale.
     */
    private val shortTimeFormat: SimpleDateFormat = SimpleDateFormat("MM-dd HH:mm:ss")
    private val fullTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Milliseconds; positive means earlier and negative means later. It stays 180 until the offset
     * bar reports a change.
     */
    private var offset: Int = 180

    /**
     * Recorded from the laid-out panel in bindSizeSlider; the height is the 0% end of the size
     * interpolation.
     */
    private var panelMinWidth: Int = 0
    private var panelMinHeight: Int = 0

    /**
     * Confirming the auto-order guide opens the accessibility settings so the user can enable the
     * service.
     */
    private class AutoOrderGuideListener(private val activity: SetingActivity) : AutoOrderGuideDialog.GuideCallback {
        override fun onConfirm() {
            AccessibilityHelper.openAccessibilitySettings(activity)
        }
    }

    /**
     * Confirming the second guide opens the overlay permission settings.
     */
    private class Guide2Listener(private val activity: SetingActivity) : Guide2Dialog.Listener {
        override fun onConfirm() {
            OverlayPermission.openOverlaySettings(activity)
        }
    }

    /** 触发加载，加载进行中时不重复触发。 */
    private fun loadData() {
        if (loading) return

        loading = true

        // The first lambda runs only after both the user and config requests succeed; the second
        // runs only on a failed user request.
        fetchConfig(
            { onLoadSuccess() },
            { onLoadFailure() }
        )
    }

    /** 加载成功后标记已就绪并刷新会员图标。 */
    private fun onLoadSuccess() {
        // The flags are set before updateVipIcon, so they hold even if the icon update throws; the
        // catch drops that exception.
        try {
            setLoading(false)
            setConfigLoaded(true)
            updateVipIcon()
        } catch (_: Exception) {
        }
    }

    /** 加载失败时只释放 loading 标志。 */
    private fun onLoadFailure() {
        // configLoaded stays false, so the next gated tap calls loadData again and retries.
        setLoading(false)
    }

    /** 把当前设置汇总成悬浮窗参数。 */
    private fun buildPopParam(icons: ArrayList<Int?>): PopParam {
        val param = PopParam()
        // With no binding, the defaults of a fresh PopParam are returned.
        val rootBinding = binding ?: return param
        // Each !! throws if the view or its layout params are missing; the confirm listener's
        // catch logs this, and nothing is shown.
        param.pW = rootBinding.panelLayout?.layoutParams?.width!!
        param.pH = rootBinding.panelLayout?.layoutParams?.height!!
        param.iconW = rootBinding.previewIcon?.layoutParams?.width!!
        // TextView.getTextSize returns pixels, even though updateSizePreview sets the size with
        // the one-argument setTextSize, which takes sp.
        param.textSize = rootBinding.timeLabel?.textSize!!
        param.cancelW = rootBinding.cancelIcon?.layoutParams?.width!!
        param.mode = getTabIndex()
        param.offset = getOffset()
        // The end time as epoch milliseconds.
        param.endTime = getCalendar()?.time?.time!!
        param.isAuto = rootBinding.autoOrderSwitch?.isChecked == true
        // Read from the bar, which the count listener has already clamped to the user's tier cap.
        param.clickCount = rootBinding.countSeekBar?.progress!!
        // Throws if skinIndex is outside the six-entry list or the entry is null.
        param.skinResId = icons.get(getSkinIndex())!!
        // Defaults to true when the launching intent omits "isShowMs".
        param.isShowMs = getIntent().getBooleanExtra("isShowMs", true)
        param.shop = getShop()
        return param
    }

    /** 关闭页面。 */
    private fun onCloseClick(view: View) {
        finish()
    }

    /** 预览图高度按宽度的一半加 5 设置。 */
    private fun adjustPreviewSize() {
        val preview = binding?.previewImage
        val layoutParams = preview?.layoutParams

        if (layoutParams != null && preview != null) {
            val width = preview.getWidth()
            layoutParams.width = width
            // The height is half the width plus 5. For example, a 300px width gives 155px.
            // getWidth is 0 before layout, which is why initView posts this call to the view, which
            // runs it once the view is attached and laid out.
            layoutParams.height = width / 2 + 5
        }

        preview?.setLayoutParams(layoutParams)
    }

    /** 透明度减少按钮。 */
    private fun decreaseAlpha(view: View) {
        try {
            val seekBar = binding?.alphaSeekBar
            // Each tap moves the bar by 1. setProgress fires the bar's listener with fromUser
            // false, so the panel alpha, label and arrow icons update the same way as after a
            // drag.
            var progress = (seekBar?.progress ?: 0) - 1
            if (progress < 0) {
                progress = 0
            }
            seekBar?.setProgress(progress)
        } catch (_: Exception) {
        }
    }

    /** 透明度增加按钮。 */
    private fun increaseAlpha(view: View) {
        try {
            val seekBar = binding?.alphaSeekBar
            var progress = (seekBar?.progress ?: 0) + 1
            if (progress > 100) {
                progress = 100
            }
            seekBar?.setProgress(progress)
        } catch (_: Exception) {
        }
    }

    /** 校准按钮：显示加载框并校准当前平台的延时，成功后更新显示。 */
    private fun onCalibrateClick(view: View) {
        // The dialog is dismissed only in the isEnd branch below, so it stays up for the whole
        // calibration.
        LoadingDialogHelper.showLoading(this)

        JiaozhunUtil().calibrate(
            getShop(),
            { serverTime, diff, isSuccess, isEnd ->
                runOnUiThread {
                    // The display and the loading dialog are only updated at the end, and that
                    // update runs on the UI thread.
                    if (isEnd) {
                        // diff.toInt() keeps the value as whole milliseconds; the text shows diff
                        // as received.
                        setDelayMs(diff.toInt())
                        binding?.delayText?.setText("当前延时：" + diff + "ms")
                        LoadingDialogHelper.dismissCurrent()
                    }
                }

            }
        )
    }

    /** 提前/延迟减少按钮。 */
    private fun decreaseOffset(view: View) {
        try {
            val seekBar = binding?.offsetSeekBar
            // Each tap moves the offset by 1 ms within -3000 to 3000, and the bar listener then
            // updates offset and its label.
            var progress = (seekBar?.progress ?: 0) - 1
            if (progress < -3000) {
                progress = -3000
            }
            seekBar?.setProgress(progress)
        } catch (_: Exception) {
        }
    }

    /** 提前/延迟增加按钮。 */
    private fun increaseOffset(view: View) {
        try {
            val seekBar = binding?.offsetSeekBar
            var progress = (seekBar?.progress ?: 0) + 1
            if (progress > 3000) {
                progress = 3000
            }
            seekBar?.setProgress(progress)
        } catch (_: Exception) {
        }
    }

    /** 点击次数减少：先触发加载，加载完成前不生效。 */
    private fun decreaseClickCount(view: View) {
        try {
            // The first tap only starts the load and is dropped while configLoaded is false. For
            // example, a tap during the request changes nothing, and a tap after success moves the
            // count by 1.
            loadData()

            if (!isConfigLoaded()) return

            val seekBar = binding?.countSeekBar
            var progress = (seekBar?.progress ?: 0) - 1
            if (progress < 0) {
                progress = 0
            }
            seekBar?.setProgress(progress)
        } catch (_: Exception) {
        }
    }

    /** 点击次数增加按钮同样需要等待加载完成。 */
    private fun increaseClickCount(view: View) {
        try {
            // Same gating as decreaseClickCount: the tap starts the load if needed and only takes
            // effect after success.
            loadData()

            if (!isConfigLoaded()) return

            val seekBar = binding?.countSeekBar
            var progress = (seekBar?.progress ?: 0) + 1
            if (progress > 100) {
                progress = 100
            }
            seekBar?.setProgress(progress)
        } catch (_: Exception) {
        }
    }

    /** 选中第一个页签。 */
    private fun onFirstTabClick(view: View) {
        // tabIndex becomes PopParam.mode, so changing tabs changes the floating panel's mode.
        setTabIndex(0)
        updateTabStyle()
    }

    /** 选中第二个页签。 */
    private fun onSecondTabClick(view: View) {
        setTabIndex(1)
        updateTabStyle()
    }

    /** 打开选择框，并把选择结果同步到标题展示。 */
    private fun onEditTitleClick(view: View) {
        // The choice only changes titleText; shop is left as it is, so PopParam.shop and analytics
        // still use the intent value.
        WheelDialog()
            .setListener(object : WheelDialog.Listener {
                override fun onSelected(s: String) {
                    binding?.titleText?.setText(s)
                }
            })
            .show(this, getShop(), "" + binding?.titleText?.getText())
    }

    /** 打开时间选择器，并同步更新两处日期展示。 */
    private fun onDateClick(view: View) {
        val dateDialog = DateDialog()
        // The chosen date replaces the end time, and both the settings row and the panel preview
        // show it in the short format.
        dateDialog.listener = { date ->
            calendar?.setTime(date)
            val s = shortTimeFormat.format(calendar?.getTime())
            binding?.dateText?.setText(s)
            binding?.timeLabel?.setText(s)
        }
        // The dialog opens on the current end time, formatted with the year.
        dateDialog.show(this, fullTimeFormat.format(calendar?.getTime()))
    }

    /** 尺寸减少按钮。 */
    private fun decreaseSize(view: View) {
        try {
            val seekBar = binding?.sizeSeekBar
            var progress = (seekBar?.progress ?: 0) - 1
            if (progress < 0) {
                progress = 0
            }
            seekBar?.setProgress(progress)
        } catch (_: Exception) {
        }
    }

    /** 尺寸增加按钮。 */
    private fun increaseSize(view: View) {
        try {
            val seekBar = binding?.sizeSeekBar
            var progress = (seekBar?.progress ?: 0) + 1
            if (progress > 100) {
                progress = 100
            }
            seekBar?.setProgress(progress)
        } catch (_: Exception) {
        }
    }

    /** 记录面板初始宽高作为最小尺寸，再按尺寸进度实时计算面板、文字与按钮大小。 */
    private fun bindSizeSlider(panel: LinearLayout) {
        // Must run after layout, which is why initView posts it; the panel's size at that moment
        // becomes the 0% size.
        panelMinWidth = panel.getWidth()
        panelMinHeight = panel.getHeight()

        binding?.sizeSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Posting defers the resize to a later pass of the UI message loop instead of
                // running it inside the bar callback.
                seekBar.post(Runnable { updateSizePreview(progress) })
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }
        })
    }

    /** 按进度在最小与最大尺寸之间换算面板高度、图标、文字与取消按钮的大小。 */
    private fun updateSizePreview(progress: Int) {
        val rootBinding = binding ?: return
        // At 0 the left arrow turns grey, at 100 the right arrow changes, and any value in between
        // restores both normal arrows.
        when (progress) {
            0 -> rootBinding.sizeLeftIcon?.setImageResource(R.drawable.icon_left_2_greyscale)
            100 -> rootBinding.sizeRightIcon?.setImageResource(R.drawable.icon_right_2)
            else -> {
                rootBinding.sizeLeftIcon?.setImageResource(R.drawable.icon_left_2)
                rootBinding.sizeRightIcon?.setImageResource(R.drawable.icon_right)
            }
        }

        binding?.sizeValueText?.setText("" + progress)

        // The height runs from the laid-out height up to 53dp. For example, at 2 px per dp the
        // maximum is 106; with a 60px minimum and progress 50, the height is 60 + 46*50/100 =
        // 83px, with integer division.
        val panelMaxHeight = DensityUtil.dp2px(this, 53.0f)
        val panelDelta = panelMaxHeight - panelMinHeight
        val panelParams = rootBinding.panelLayout?.layoutParams
        if (panelParams != null) {
            panelParams.height = panelMinHeight + abs((panelDelta * progress) / 100)
        }
        rootBinding.panelLayout?.setLayoutParams(panelParams)

        // The icon stays square from 26dp to 45dp. For example, at 3 px per dp (78 to 135px),
        // progress 50 gives 78 + 57*50/100 = 106px.
        val iconMin = DensityUtil.dp2px(this, 26.0f)
        val iconDelta = DensityUtil.dp2px(this, 45.0f) - iconMin
        val previewParams = rootBinding.previewIcon?.layoutParams
        if (previewParams != null) {
            previewParams.width = iconMin + abs((iconDelta * progress) / 100)
        }
        if (previewParams != null) {
            previewParams.height = previewParams.width
        }
        rootBinding.previewIcon?.setLayoutParams(previewParams)

        // The label size is interpolated between the 7 and 11.5 scaled sizes in the same way, then
        // set with setTextSize, which takes sp.
        val fontMin = DensityUtil.scaledTextSize(this, 7.0f)
        val fontMax = DensityUtil.scaledTextSize(this, 11.5f)
        val fontSize = fontMin + abs(((fontMax - fontMin) * progress) / 100)
        rootBinding.timeLabel?.setTextSize(fontSize.toFloat())

        // The cancel icon stays square from 10dp to 14dp.
        val cancelMin = DensityUtil.dp2px(this, 10.0f)
        val cancelMax = DensityUtil.dp2px(this, 14.0f)
        val cancelParams = rootBinding.cancelIcon?.layoutParams
        if (cancelParams != null) {
            cancelParams.width = cancelMin + abs(progress * (cancelMax - cancelMin) / 100)
        }
        if (cancelParams != null) {
            cancelParams.height = cancelParams.width
        }
        rootBinding.cancelIcon?.setLayoutParams(cancelParams)
    }

    /** 页签切换时同步文字颜色与背景。 */
    private fun updateTabStyle() {
        val rootBinding = binding ?: return
        // tabIndex 0 highlights the first tab, and any other value highlights the second.
        val selected = if (tabIndex == 0) rootBinding.tabFirst else rootBinding.tabSecond
        val unselected = if (tabIndex == 0) rootBinding.tabSecond else rootBinding.tabFirst

        selected?.setTextColor(Color.BLACK)
        @Suppress("DEPRECATION")
        selected?.setBackground(getResources().getDrawable(R.drawable.bg_tab_selected))
        unselected?.setTextColor(Color.parseColor("#8D8D8D"))
        unselected?.setBackground(null)
    }

    /** 按用户等级显示会员图标。 */
    private fun updateVipIcon() {
        // Level 3 gets icon_v4 and level 2 gets icon_v2. Any other level gets icon_v1, and with no
        // stored user the icon is left unchanged.
        val bean = UserPrefs.getInstance().userBean
        if (bean != null) {
            var iconRes = R.drawable.icon_v1
            val level = bean.user_level
            if (level == 3) {
                iconRes = R.drawable.icon_v4
            } else if (level == 2) {
                iconRes = R.drawable.icon_v2
            }
            binding?.vipIcon?.setImageResource(iconRes)
        }
    }

    /** 记录点击次数并更新显示。 */
    private fun applyClickCount(count: Int) {
        // The field keeps the applied count, and countText shows it.
        setClickCount(count)
        binding?.countText?.setText("" + count)
    }

    /** 按会员等级决定能否切换皮肤，不满足时提示并引导到会员页。 */
    private fun onSkinClick(skinAdapter: SkinAdapter, icons: ArrayList<Int?>, position: Int) {
        // Reads the tier stored by the most recent load, since runAfterLoad only calls this after
        // a successful load.
        updateVipIcon()
        val userBean: UserBean? = UserPrefs.getInstance().userBean
        ServerConfig.getInstance().getConfig(this)
        // Level 3 may use every skin. Level 2 may use skins 0 to 3, and higher indexes prompt for
        // the permanent tier. Any other level, or no stored user, gets a prompt for skins 1 to 3 or
        // for higher ones, while skin 0 is neither applied nor prompted.
        when (userBean?.user_level) {
            3 -> {
                applySkin(skinAdapter, icons, position)
            }

            2 -> {
                if (position == 0) {
                    applySkin(skinAdapter, icons, position)
                } else if (position in 1..3) {
                    applySkin(skinAdapter, icons, position)
                } else {
                    ToastUtil.showToastWithCallback(this, "仅限永久会员使用") { openVipIndexZero() }
                }
            }

            else -> {
                if (position != 0) {
                    if (position in 1..3) {
                        ToastUtil.showToastWithCallback(this, "仅限会员使用") { openVip() }
                    } else {
                        ToastUtil.showToastWithCallback(this, "仅限永久会员使用") { openVipIndexZero() }
                    }
                }
            }
        }
    }

    /** 选中皮肤并把对应背景应用到面板。 */
    private fun applySkin(skinAdapter: SkinAdapter, icons: ArrayList<Int?>, position: Int) {
        // The adapter highlight, skinIndex and panel background change together, so PopParam
        // matches the preview.
        skinAdapter.select(position)
        setSkinIndex(position)
        // Throws if the entry at position is null or position is past the six drawables.
        binding?.panelLayout?.setBackground(getResources().getDrawable(icons.get(position)!!))
    }

    fun getBinding(): SettingActivityBinding? {
        return binding
    }

    /** 悬浮结束时间。 */
    fun getCalendar(): Calendar? {
        return calendar
    }

    /** 提前/延迟的毫秒数。 */
    fun getOffset(): Int {
        return offset
    }

    /** 界面上显示结束时间用的格式。 */
    fun getShortTimeFormat(): SimpleDateFormat {
        return shortTimeFormat
    }

    /** 传给日期选择框的完整时间格式。 */
    fun getFullTimeFormat(): SimpleDateFormat {
        return fullTimeFormat
    }

    /** 当前选中的页签，作为悬浮模式传出。 */
    fun getTabIndex(): Int {
        return tabIndex
    }

    /** 当前选择的平台。 */
    fun getShop(): String {
        return shop
    }

    /** 当前选中的皮肤下标。 */
    fun getSkinIndex(): Int {
        return skinIndex
    }

    /** 初始化各设置项的显示与事件。 */
    private fun initView() {
        // The calendar uses the device's default time zone; adding one minute makes the default
        // end time one minute from now.
        calendar = Calendar.getInstance(Locale.CHINA)
        calendar?.add(Calendar.MINUTE, 1)

        // The close and title views are looked up by id inside the root, because the binding has
        // no fields for them here.
        binding?.root?.findViewById<View>(R.id.close)?.setOnClickListener(View.OnClickListener { view -> onCloseClick(view) })
        binding?.root?.findViewById<TextView>(R.id.title)?.setText("悬浮助手")

        binding?.previewImage?.post(object : Runnable {
            override fun run() {
                adjustPreviewSize()
            }
        })

        // The panel preview label starts with the default end time.
        binding?.timeLabel?.setText(shortTimeFormat.format(calendar?.time))

        binding?.tabFirst?.setOnClickListener(View.OnClickListener { view -> onFirstTabClick(view) })
        binding?.tabSecond?.setOnClickListener(View.OnClickListener { view -> onSecondTabClick(view) })
        // Applies the initial tabIndex of 1, so the second tab appears selected.
        updateTabStyle()

        binding?.titleText?.setText(shop)
        binding?.dateText?.setText(shortTimeFormat.format(calendar?.time))
        binding?.titleText?.setOnClickListener(View.OnClickListener { view -> onEditTitleClick(view) })
        binding?.dateText?.setOnClickListener(View.OnClickListener { view -> onDateClick(view) })

        binding?.sizeLeftIcon?.setOnClickListener(View.OnClickListener { view -> decreaseSize(view) })
        binding?.sizeRightIcon?.setOnClickListener(View.OnClickListener { view -> increaseSize(view) })
        // Posted so the panel has been measured when its size is recorded as the minimum.
        binding?.panelLayout?.post(Runnable {
            bindSizeSlider(binding?.panelLayout!!)
        })

        binding?.alphaLeftIcon?.setOnClickListener(View.OnClickListener { view -> decreaseAlpha(view) })
        binding?.alphaRightIcon?.setOnClickListener(View.OnClickListener { view -> increaseAlpha(view) })

        binding?.alphaSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress == 0) {
                    binding?.alphaLeftIcon?.setImageResource(R.drawable.icon_left_2_greyscale)
                } else if (progress == 100) {
                    binding?.alphaRightIcon?.setImageResource(R.drawable.icon_right_2)
                } else {
                    binding?.alphaLeftIcon?.setImageResource(R.drawable.icon_left_2)
                    binding?.alphaRightIcon?.setImageResource(R.drawable.icon_right)
                }

                // Maps 0 to 100 onto a drawable alpha of 100 to 254. For example, 50 gives 100 +
                // 77 = 177, so the panel never becomes fully transparent.
                binding?.panelLayout?.getBackground()?.setAlpha(100 + (progress * 154) / 100)
                binding?.alphaText?.setText("" + progress)
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }
        })

        binding?.calibrateText?.setOnClickListener(View.OnClickListener { view -> onCalibrateClick(view) })
        // Shows the delay passed in the intent until a calibration replaces it.
        binding?.delayText?.setText("当前延时：" + delayMs + "ms")

        binding?.delayLeftIcon?.setOnClickListener(View.OnClickListener { view -> decreaseOffset(view) })
        binding?.delayRightIcon?.setOnClickListener(View.OnClickListener { view -> increaseOffset(view) })
        binding?.offsetSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress == 0) {
                    binding?.delayLeftIcon?.setImageResource(R.drawable.icon_left_2_greyscale)
                } else if (progress == 100) {
                    binding?.delayRightIcon?.setImageResource(R.drawable.icon_right_2)
                } else {
                    binding?.delayLeftIcon?.setImageResource(R.drawable.icon_left_2)
                    binding?.delayRightIcon?.setImageResource(R.drawable.icon_right)
                }

                // Keeps the offset and describes its sign. For example, 250 reads "提前250毫秒", -40
                // reads "延迟40毫秒", and 0 reads "延迟0毫秒".
                setOffset(progress)
                val textView = binding?.offsetText
                if (progress > 0) {
                    textView?.setText("提前" + progress + "毫秒")
                } else {
                    textView?.setText("延迟" + abs(progress) + "毫秒")
                }
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }
        })

        updateVipIcon()

        // The three rows are shown only when the cached config has enable_float_click equal to 1;
        // any other value, or a missing home, hides them.
        val isShowFloatClick = if (ServerConfig.getInstance()
                .getConfig(this).home?.enable_float_click == 1
        ) View.VISIBLE else View.GONE
        binding?.floatRow1?.visibility = isShowFloatClick
        binding?.floatRow2?.visibility = isShowFloatClick
        binding?.floatRow3?.visibility = isShowFloatClick

        binding?.autoOrderSwitch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                // The guide check runs on every change, including unchecking; while the guide is
                // pending, the switch is forced off.
                if (showGuideIfNeeded()) {
                    binding?.autoOrderSwitch?.setChecked(false)
                    return
                }

                // Enabling without the service sends the user to settings, resets the switch, and
                // leaves a recheck for onResume.
                if (isChecked && !AccessibilityHelper.isServiceEnabled(this@SetingActivity)) {
                    AccessibilityHelper.openAccessibilitySettings(this@SetingActivity)
                    binding?.autoOrderSwitch?.setChecked(false)
                    setPendingAction(Runnable {
                        onAccessibilityReturn()
                    })
                }
            }
        })

        binding?.clickDecreaseIcon?.setOnClickListener(View.OnClickListener { view -> decreaseClickCount(view) })
        binding?.clickIncreaseIcon?.setOnClickListener(View.OnClickListener { view -> increaseClickCount(view) })

        // The count starts at 0 on every open.
        binding?.countSeekBar?.setProgress(clickCount)
        binding?.countText?.setText("" + clickCount)
        binding?.countSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar?) {
                // Touching the bar starts the load; the bar cannot leave 0 until the load
                // succeeds.
                loadData()
            }

            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                try {
                    if (!isConfigLoaded()) {
                        // Snaps the bar back while the tier is unknown.
                        bar?.setProgress(0)
                        return
                    }

                    // Throws if no user is stored; the catch below logs the error, and the count
                    // is left unchanged.
                    val userBean: UserBean = UserPrefs.getInstance().userBean!!
                    val config = ServerConfig.getInstance().getConfig(this@SetingActivity)
                    var count = progress
                    // Level 3 may use the bar's whole range. Level 2 uses the vip cap, and every
                    // other level uses the normal cap. For example, with max_num 20, progress 25
                    // shows the tier's desc, moves the bar back to 20, and applies 20.
                    when (userBean.user_level) {
                        3 -> {
                            applyClickCount(count)
                        }

                        2 -> {
                            val vip = config.click_count.vip
                            val maxNum = vip.max_num
                            if (count >= maxNum) {
                                ToastUtil.showToast(this@SetingActivity, "" + vip.desc)
                                bar?.setProgress(maxNum)
                                count = maxNum
                            }
                            applyClickCount(count)
                        }

                        else -> {
                            val normal = config.click_count.normal
                            val maxNum = normal.max_num
                            if (count >= maxNum) {
                                ToastUtil.showToast(this@SetingActivity, "" + normal.desc)
                                bar?.setProgress(maxNum)
                                count = maxNum
                            }
                            applyClickCount(count)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    Logger.error("调节次数报错: " + e)
                }
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }
        })

        // 各皮肤对应的面板背景资源
        val icons = arrayListOf<Int?>(
            R.drawable.switch_close,
            R.drawable.icon_lj_n,
            R.drawable.icon_yang_n,
            R.drawable.icon_huang_n,
            R.drawable.icon_zi_n,
            R.drawable.icon_qm_n
        )

        // skinIndex is taken from the adapter's initial selection, so it agrees with the
        // highlighted skin.
        val skinAdapter: SkinAdapter = SkinAdapter(this)
        skinAdapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // A tap before the load is queued and applied once the tier is known.
                runAfterLoad(Runnable {
                    onSkinClick(skinAdapter, icons, position)
                })
            }
        })
        skinIndex = skinAdapter.getSelectedIndex()
        binding?.recyclerView?.setAdapter(skinAdapter)
        // Skins are laid out in two vertical columns.
        binding?.recyclerView?.setLayoutManager(GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false))

        binding?.confirmButton?.setOnClickListener(object : ClickThrottleListener() {
            override fun onSingleClick(view: View?) {
                try {
                    // Checks run in order: a pending guide stops the click, then an already
                    // showing panel stops it, and only then are the parameters built.
                    if (showGuide2IfNeeded()) {
                        return
                    }
                    if (OverlayPermission.isPopupEnabled()) {
                        Toast.makeText(this@SetingActivity, "请先关闭浮窗", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val pop = buildPopParam(icons)
                    // Showing is posted to run after the click handling; the analytics event below
                    // is sent even before that.
                    view?.post(Runnable {
                        OverlayPermission.checkAndShow(this@SetingActivity, pop)
                    })
                    Analytics.track("suspension_stopwatch_up", mapOf("platform" to pop.shop))
                } catch (e: java.lang.Exception) {
                    Log.e("VALSARELDebug", "" + e)
                    e.printStackTrace()
                }
            }
        })
    }

    /** 打开会员页，index 传 0。 */
    private fun openVipIndexZero() {
        // Opens the membership page with index 0, the tier named in the "仅限永久会员使用" prompt.
        val intent = Intent(this, VipActivity::class.java)
        intent.putExtra("index", 0)
        startActivity(intent)
    }

    /** 打开会员页。 */
    private fun openVip() {
        val intent = Intent(this, VipActivity::class.java)
        startActivity(intent)
    }

    /** 从系统设置返回后在主线程刷新开关。 */
    private fun onAccessibilityReturn() {
        // runOnUiThread runs the refresh at once when already on the UI thread and otherwise posts
        // it.
        runOnUiThread(object : Runnable {
            override fun run() {
                refreshAccessibilitySwitch()
            }
        })
    }

    /** 再次读取服务状态，已开启时勾选开关并清除待执行动作。 */
    private fun refreshAccessibilitySwitch() {
        // If the service is still off, pendingAction is kept, so the next onResume checks again.
        val isOpen = AccessibilityHelper.isServiceEnabled(this)
        Log.d("VALSARELDebug", " isOpen = " + isOpen)
        if (isOpen) {
            binding?.autoOrderSwitch?.setChecked(true)
            setPendingAction(null)
        }
    }

    /** 读取启动参数并初始化页面。 */
    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        // The content view must be set before initView, which reads every control from the
        // binding.
        binding = SettingActivityBinding.inflate(getLayoutInflater())
        setContentView(binding!!.getRoot())
        shop = "" + getIntent().getStringExtra("type")
        delayMs = getIntent().getIntExtra("t2_t4", 0)

        // An exception part way through is logged, and the page stays open with only the steps
        // before it wired.
        try {
            initView()
        } catch (e: java.lang.Exception) {
            Logger.error("设置页报错：" + e)
        }
    }

    /** Runs after the first successful load; skin taps wait here until the tier is known. */
    private var afterLoad: Runnable? = null

    /**
     * Loads what the click-count and skin rules read: the user from user-info/get-info, stored
     * with UserPrefs, then the server config, which ServerConfig caches.
     */
    private fun fetchConfig(success: () -> Unit, failure: () -> Unit) {
        // The user is saved before the config request, so rules that read UserPrefs see the fresh
        // tier once success runs.
        ApiClient().requestAsyncWithError(ApiUrls.getUserInfoUrl, RequestParams().buildSignedJson(), { user ->
            UserPrefs.getInstance().saveUserJson(JsonWrapper(user).json)
            ServerConfig.getInstance().request(this) {
                // success sets configLoaded before the queued action runs, then the queue is
                // cleared so the action runs once.
                success()
                afterLoad?.run()
                afterLoad = null
            }
        }, { failure() })
    }

    /** Runs action now when the load is done, else once it is. */
    private fun runAfterLoad(action: Runnable) {
        // Once loaded, the action runs at once on the caller's thread.
        if (isConfigLoaded()) {
            action.run()
            return
        }
        // Only one action is held; a later tap before the load finishes replaces an earlier one.
        afterLoad = action
        loadData()
    }

    /** 加载完成前点击次数不可调整。 */
    fun isConfigLoaded(): Boolean {
        // True only after a successful load in this activity instance.
        return configLoaded
    }

    /** 设置在 onResume 时执行的动作。 */
    fun setPendingAction(pendingAction: Runnable?) {
        // Passing null stops the check that runs on resume.
        this.pendingAction = pendingAction
    }

    fun setClickCount(clickCount: Int) {
        this.clickCount = clickCount
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setConfigLoaded(configLoaded: Boolean) {
        this.configLoaded = configLoaded
    }

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    /** 页签状态影响悬浮展示模式。 */
    fun setTabIndex(tabIndex: Int) {
        this.tabIndex = tabIndex
    }

    fun setSkinIndex(skinIndex: Int) {
        this.skinIndex = skinIndex
    }

    /** 校准成功后记录延时。 */
    fun setDelayMs(delayMs: Int) {
        this.delayMs = delayMs
    }

    /** 按需弹出自动下单引导，返回是否弹出。 */
    fun showGuideIfNeeded(): Boolean {
        // The key defaults to true when absent. This class only reads it, and a true value also
        // stops the switch from turning on.
        val isShowGuide = SpHelper.getInstance(this).getBoolean("showGuide", true)
        if (isShowGuide) {
            AutoOrderGuideDialog(this)
                .setCallback(AutoOrderGuideListener(this))
                .show()
        }
        return isShowGuide
    }

    /** 按需弹出悬浮窗引导，返回是否弹出。 */
    fun showGuide2IfNeeded(): Boolean {
        // The key defaults to true when absent, and a true value stops the confirm click before
        // any parameters are built.
        val isShowGuide = SpHelper.getInstance(this).getBoolean("showGuide2", true)
        if (isShowGuide) {
            Guide2Dialog(this).setListener(Guide2Listener(this)).show()
        }
        return isShowGuide
    }

    /** 返回页面时执行待处理的动作。 */
    override fun onResume() {
        super.onResume()
        // Runs on each resume while an action is set, including returns from the accessibility
        // settings.
        pendingAction?.run()
    }
}
