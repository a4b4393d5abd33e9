/*
 * Shows a once-per-call daily claim dialog built from three config-driven entries, and returns
 * whether it got past the skip checks. Per-day counters and a close flag are kept in SpHelper
 * under keys made of the formatted date plus a suffix. Yesterday's keys are deleted first, then
 * today's are read. The first three items of home_event_list feed the three rows. Each row's click
 * raises its counter, stores it, opens its url, and hides the row once the counter reaches num.
 * onDone is the caller's hand-off: it runs on each early return, on close, and when all three
 * entries are used up.
 */
package com.valsarel.assistant.dialog

import android.view.LayoutInflater
import android.view.View
import app.base.BaseActivity
import com.valsarel.assistant.R
import com.valsarel.assistant.bean.server_config.AndroidConfig
import com.valsarel.assistant.bean.server_config.ServerConfigUtil
import databinding.DialogDouhleTenthBinding
import app.dialog.ContentDialog
import app.support.SchemaNavigator
import app.support.SpHelper
import app.support.ViewClickUtil
import util.CommonUtil
import java.util.Calendar
import java.util.Date

class DoubleElevenDialog {

    /**
     * 领券活动弹框
     */
    fun showIfNeeded(mActivity: BaseActivity, onDone: Runnable?): Boolean {
        try {
            val date = Date()
            val cal = Calendar.getInstance()
            cal.time = date
            // Steps back one calendar day so that yesterday's four keys can be removed. Keys from
            // any earlier day are not touched here, so they stay in SpHelper.
            cal.add(Calendar.DATE, -1)
            // The fallback prefix is used only when formatDate yields null. In that case
            // yesterday's and today's keys share the same prefix.
            val timeDate = CommonUtil.formatDate(cal.time, "yyyy-MM-dd") ?: "1970-01-01"
            val spUtils = SpHelper.getInstance(mActivity)
            spUtils.remove(timeDate + "tb")
            spUtils.remove(timeDate + "jd")
            spUtils.remove(timeDate + "pdd")
            spUtils.remove(timeDate + "close")
            val mAndroidConfig = ServerConfigUtil.getInstance().getConfig(mActivity)
            val nowTimeDate = CommonUtil.formatDate(date, "yyyy-MM-dd") ?: "1970-01-01"
            val tbKey = nowTimeDate + "tb"
            val jdKey = nowTimeDate + "jd"
            val pddKey = nowTimeDate + "pdd"
            val closeKey = nowTimeDate + "close"
            // A missing key reads as 0, so a new day starts with every entry unclaimed. These are
            // vars because the click handlers below capture them and increment them in place.
            var tbCount = spUtils.getInt(tbKey, 0)
            var jdCount = spUtils.getInt(jdKey, 0)
            var pddCount = spUtils.getInt(pddKey, 0)
            // The flag is stored as an int. Only the value 1, written by the close button, counts
            // as closed.
            val isClose = spUtils.getInt(closeKey, 0) == 1
            if (isClose) {
                onDone?.run()
                return false
            }
            if (mAndroidConfig.home_event_list.isEmpty()) {
                onDone?.run()
                return false
            }
            // This check also covers the empty case above. Indexes 0 to 2 below need at least
            // three items.
            if (mAndroidConfig.home_event_list.size < 3) {
                onDone?.run()
                return false
            }
            // The role comes from position alone: item 0 feeds the tb row, item 1 the jd row and
            // item 2 the pdd row.
            val tbBean: AndroidConfig.HomeEventBean = mAndroidConfig.home_event_list[0]
            val jdBean: AndroidConfig.HomeEventBean = mAndroidConfig.home_event_list[1]
            val pddBean: AndroidConfig.HomeEventBean = mAndroidConfig.home_event_list[2]
            // num is a string. A non-integer value throws here, and the outer catch runs onDone
            // while the method still returns true.
            if (tbCount >= tbBean.num.toInt() && jdCount >= jdBean.num.toInt() && pddCount >= pddBean.num.toInt()) {
                onDone?.run()
                return false
            }
            // Reached only when at least one entry still has claims left. For example, with num
            // "3", "1", "2" and counts 3, 1, 1, the pdd row has one left, so the dialog shows.
            object : ContentDialog(
                mActivity,
                DialogDouhleTenthBinding.inflate(LayoutInflater.from(mActivity))
            ) {
                override fun setUpContent() {
                    super.setUpContent()
                    try {
                        // callback is cast back to the binding type that was inflated and passed
                        // to the constructor above.
                        val binding = callback as DialogDouhleTenthBinding
                        window?.setWindowAnimations(R.style.ActivityDialogAnimation)

                        // The top image changes only when other and dialog_top_img are both
                        // non-null. Any value not matched below falls to dialog_748_bg, while null
                        // leaves the layout's own image in place.
                        if(mAndroidConfig.other?.dialog_top_img!=null){
                            if(mAndroidConfig.other.dialog_top_img=="i618"){
                                binding.iv11Top.setImageResource(R.drawable.dialog_618_bg)
                            }else if(mAndroidConfig.other.dialog_top_img=="nvshen"){
                                binding.iv11Top.setImageResource(R.drawable.nvshen)
                            }else if(mAndroidConfig.other.dialog_top_img=="red_pack"){
                                binding.iv11Top.setImageResource(R.drawable.red_pack)
                            }else if(mAndroidConfig.other.dialog_top_img=="year"){
                                binding.iv11Top.setImageResource(R.drawable.year_pic)
                            }else{
                                binding.iv11Top.setImageResource(R.drawable.dialog_748_bg)
                            }
                        }

                        // Tapping close writes today's close flag. Later calls on the same date
                        // then return false at the isClose check, until the date changes and that
                        // key is removed as yesterday's.
                        ViewClickUtil.setSingleClickListener(binding.bt11Close) {
                            spUtils.putInt(closeKey, 1)
                            onDone?.run()
                            dismiss()
                        }

                        binding.tv11TbTitle.text = tbBean.title
                        binding.tv11TbDesc.text = tbBean.desc
                        binding.tv11JdTitle.text = jdBean.title
                        binding.tv11JdDesc.text = jdBean.desc

                        CommonUtil.loadImage(binding.iv11Tb, tbBean.icon)
                        CommonUtil.loadImage(binding.iv11Jd, jdBean.icon)
                        binding.tv11PddTitle.text = pddBean.title
                        binding.tv11PddDesc.text = pddBean.desc
                        CommonUtil.loadImage(binding.iv11Pdd, pddBean.icon)

                        // Rows already at their limit are hidden when the dialog opens, so only
                        // entries with claims left are visible.
                        if (tbCount >= tbBean.num.toInt()) binding.layout11Tb.visibility = View.GONE
                        if (jdCount >= jdBean.num.toInt()) binding.layout11Jd.visibility = View.GONE
                        if (pddCount >= pddBean.num.toInt()) binding.layout11Pdd.visibility = View.GONE


                        //判断打开时间是什么情况下， 每日领取还是各个平台都领取
                        if (tbBean.type == "1") {
                            // For type "1" the label is fixed. Any other type shows num minus the
                            // count: num "3" with count 1 gives 2.
                            binding.bt11TbRecive.text = "去领取"
                        } else {
                            binding.bt11TbRecive.text =
                                "今日还可领" + (Integer.parseInt(tbBean.num) - tbCount) + "次"
                        }
                        if (jdBean.type == "1") {
                            binding.bt11JdRecive.text = "去领取"
                        } else {
                            binding.bt11JdRecive.text =
                                "今日还可领" + (Integer.parseInt(jdBean.num) - jdCount) + "次"
                        }
                        if (pddBean.type == "1") {
                            binding.bt11PddRecive.text = "去领取"
                        } else {
                            binding.bt11PddRecive.text =
                                "今日还可领" + (Integer.parseInt(pddBean.num) - pddCount) + "次"
                        }
                        // Both branches increment the counter; the type only decides whether the
                        // label is refreshed. Order per click: increment, persist under today's
                        // key, navigate, dismiss if all three limits are met, then hide this row.
                        ViewClickUtil.setSingleClickListener(binding.bt11TbRecive) {
                            if (tbBean.type == "1") {
                                tbCount++
                            } else {
                                tbCount++
                                binding.bt11TbRecive.text =
                                    "今日还可领" + (Integer.parseInt(tbBean.num) - tbCount) + "次"
                            }
                            // The count is written to SpHelper before navigation. A later call on
                            // the same day therefore reads the raised value.
                            spUtils.putInt(tbKey, tbCount)
                            SchemaNavigator.openSchemaOrHint(mActivity, tbBean.url, tbBean.shop)
                            // All three counters are shared vars, so a click on any row ends the
                            // dialog once the other two are already at their limits. For example,
                            // with num 1, 1, 1 and jd and pdd counts at 1, the first tb click
                            // dismisses.
                            if (tbCount >= tbBean.num.toInt() && jdCount >= jdBean.num.toInt() &&
                                pddCount >= pddBean.num.toInt()
                            ) {
                                onDone?.run()
                                dismiss()
                            }
                            if (tbCount >= tbBean.num.toInt()) binding.layout11Tb.visibility =
                                View.GONE
                        }
                        // Same steps as the tb handler, applied to jdBean, jdKey and jdCount.
                        ViewClickUtil.setSingleClickListener(binding.bt11JdRecive) {
                            if (jdBean.type == "1") {
                                jdCount++
                            } else {
                                jdCount++
                                binding.bt11JdRecive.text =
                                    "今日还可领" + (Integer.parseInt(jdBean.num) - jdCount) + "次"
                            }
                            spUtils.putInt(jdKey, jdCount)
                            SchemaNavigator.openSchemaOrHint(mActivity, jdBean.url, jdBean.shop)
                            if (tbCount >= tbBean.num.toInt() && jdCount >= jdBean.num.toInt() &&
                                pddCount >= pddBean.num.toInt()
                            ) {
                                onDone?.run()
                                dismiss()
                            }
                            if (jdCount >= jdBean.num.toInt()) binding.layout11Jd.visibility =
                                View.GONE
                        }
                        // Same steps as the tb handler, applied to pddBean, pddKey and pddCount.
                        ViewClickUtil.setSingleClickListener(binding.bt11PddRecive) {
                            if (pddBean.type == "1") {
                                pddCount++
                            } else {
                                pddCount++
                                binding.bt11PddRecive.text =
                                    "今日还可领" + (Integer.parseInt(pddBean.num) - pddCount) + "次"
                            }
                            spUtils.putInt(pddKey, pddCount)
                            SchemaNavigator.openSchemaOrHint(mActivity, pddBean.url, pddBean.shop)
                            if (tbCount >= tbBean.num.toInt() && jdCount >= jdBean.num.toInt() &&
                                pddCount >= pddBean.num.toInt()
                            ) {
                                onDone?.run()
                                dismiss()
                            }
                            if (pddCount >= pddBean.num.toInt()) binding.layout11Pdd.visibility =
                                View.GONE
                        }
                    } catch (e: Exception) {
                        // If setup fails, onDone still runs, but the dialog is shown anyway and
                        // true is returned.
                        onDone?.run()
                    }
                }
            }.show()

        } catch (e: Exception) {
            onDone?.run()
        }
        // Reached both after show() and after the outer catch. Only the skip paths above return
        // false.
        return true
    }
}
