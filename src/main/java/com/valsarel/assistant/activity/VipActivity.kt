/*
 * Runs the VIP purchase screen. It loads a list of pay plans from the server, fills three plan
 * rows with their title, price and struck-through original price, and shows the total and the
 * saving for the selected row. It then wires the plan, pay-method and pay clicks. The order is
 * setupViews, then fetchPayItems, then bindData once parsing succeeds; a pay tap runs pay(), whose
 * order response is handed to zhifubao (Alipay) or weixin (WeChat). payItems, planIndex and
 * payType are shared state that pay() reads when it runs. A successful payment posts a "pay_suc"
 * MessageEvent and closes the screen after the toast.
 */
package com.valsarel.assistant.activity

import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valsarel.assistant.R
import com.valsarel.assistant.bean.PayItem
import com.valsarel.assistant.event.PayResult
import com.valsarel.assistant.event.PayStatusStore
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.base.BaseActivity
import app.dialog.LoadingDialogHelper
import app.dialog.ToastUtil
import app.pages.JoinGroupFragment
import app.support.DensityUtil
import app.support.ImageLoader2
import app.support.JsonWrapper
import app.support.Logger
import app.support.SchemaNavigator
import app.support.UserPrefs
import app.support.ClickThrottleListener
import app.api.ApiClient
import app.api.ApiUrls
import app.api.RequestParams
import app.ui.binding.ActivityVipBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal
import java.util.ArrayList

class VipActivity : BaseActivity() {
    var binding: ActivityVipBinding? = null
    /**
     * Plan position passed in the "index" extra, or -1 when the caller passed none; any other
     * value fixes the plan and disables row selection in bindData.
     */
    private var index: Int = 0
    /**
     * Position in payItems that pay() sends as pay_id and update() highlights. It starts at 0, so
     * the first row is preselected.
     */
    var planIndex = 0
    var payType = 0 //0支付宝，1微信
    /**
     * Replaced as a whole by fetchPayItems and empty until then. pay() indexes it by planIndex, so
     * it must be loaded before paying.
     */
    var payItems: ArrayList<PayItem> = ArrayList()

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        binding = ActivityVipBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        index = intent.getIntExtra("index", -1)
        // bindData runs only from this request's success path, so no plan, pay-method or pay
        // listeners exist until the plan list has parsed.
        fetchPayItems()
        binding?.tvMemberAgreement?.setOnClickListener {
            SchemaNavigator.openWebPage(this, "https://service.example/mb/index/vip-membership-service-agreement", "会员协议", null)
        }
        binding?.tvAutoRenewAgreement?.setOnClickListener {
            SchemaNavigator.openWebPage(this, "https://service.example/mb/index/auto-renew-agreement", "自动付费服务协议", null)
        }
    }

    /**
     * Resets all three rows to the normal background before highlighting one, so exactly one row
     * looks selected; any index other than 0 or 1 highlights row 2.
     */
    private fun update(index: Int) {
        try {
            binding?.llPlan0?.setBackgroundResource(R.drawable.bg_plan_normal)
            binding?.llPlan1?.setBackgroundResource(R.drawable.bg_plan_normal)
            binding?.llPlan2?.setBackgroundResource(R.drawable.bg_plan_normal)

            when (index) {
                0 -> {
                    binding?.llPlan0?.setBackgroundResource(R.drawable.bg_plan_selected)
                }

                1 -> {
                    binding?.llPlan1?.setBackgroundResource(R.drawable.bg_plan_selected)
                }

                else -> {
                    binding?.llPlan2?.setBackgroundResource(R.drawable.bg_plan_selected)
                }
            }

            //支付金额
            binding?.tvTotal?.text = "¥" + payItems[index].price
            //已优惠
            val saving = BigDecimal((payItems[index].ori_price).toDouble().toString())
                .subtract(BigDecimal((payItems[index].price).toDouble().toString()))
                .setScale(2)
            binding?.tvSaved?.text = "已优惠${saving}元"
        } catch (e: Exception) {
        }
    }

    private fun showOriginalPrice(index: Int, msg: TextView?) {
        // Rows beyond the number of returned items keep their layout text.
        if (payItems.size > index) {
            msg?.text = "原价 ¥" + payItems[index].ori_price
            // Assigning flags replaces any existing paint flags with strike-through plus
            // anti-aliasing.
            msg?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }
    }

    private fun showPrice(index: Int, msg: TextView?) {
        if (payItems.size > index) {
            val primary = "¥" + payItems[index].price
            // The price must contain a dot. For "¥19.90", dotIndex is 3, so the 24sp span covers
            // positions 1 to 3, the integer part "19", and leaves "¥" and ".90" at the normal
            // size.
            val dotIndex = primary.indexOf(".")

            val ss = SpannableString(primary)
            ss.setSpan(AbsoluteSizeSpan(DensityUtil.spToPx(this, 24f)), 1, dotIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            msg?.text = ss
        }
    }

    private fun showTitle(index: Int, msg: TextView?) {
        if (payItems.size > index) {
            msg?.text = payItems[index].title
        }
    }

    /**
     * Takes the create-order response, whose res_data object carries the WeChat prepay fields.
     */
    fun weixin(resultStr: String) {
        // Without WeChat installed, the loading dialog from pay() is closed here, because no
        // result will arrive to close it.
        if (!SchemaNavigator.isAppInstalled(this, "微信")) {
            ToastUtil.showToast(this, "请安装微信APP")
            LoadingDialogHelper.dismissCurrent()
            return
        }
        val json = JsonWrapper(resultStr).json
        val jsonObject = json.optJSONObject("res_data")
        // The PayReq is built and sent off the main thread; the result comes back later through
        // PayStatusStore, not from sendReq.
        GlobalScope.launch(Dispatchers.IO) {
            val api =
                WXAPIFactory.createWXAPI(this@VipActivity, jsonObject.optString("appid"), false)
            api.registerApp(jsonObject.optString("appid"))

            val payReq = PayReq()
            payReq.appId = jsonObject.optString("appid")
            payReq.partnerId = jsonObject.optString("partnerid")
            payReq.prepayId = jsonObject.optString("prepayid")
            payReq.packageValue = jsonObject.optString("package")
            payReq.nonceStr = jsonObject.optString("noncestr")
            payReq.timeStamp = jsonObject.optString("timestamp")
            payReq.sign = jsonObject.optString("sign")
            api.sendReq(payReq)


            // Wait on the main thread for the WeChat pay result
            lifecycleScope.launch(Dispatchers.Main) {
                val store = PayStatusStore
                store.setAppId(jsonObject.optString("appid")).let {
                    // The value is reset to false before observing. LiveData delivers the current
                    // value to an active observer, so the observer fires at once with false. That
                    // closes the loading dialog and leaves the screen open.
                    store.liveData().value = false
                    // Clearing old observers first stops repeated pay taps from stacking several
                    // observers that would each post the event and finish.
                    store.liveData().removeObservers(this@VipActivity)
                    store.liveData().observe(this@VipActivity) {
                        LoadingDialogHelper.dismissCurrent()
                        if (it) {
                            // Once true arrives, the observer detaches so later value changes
                            // cannot trigger a second success.
                            PayStatusStore.liveData().removeObservers(this@VipActivity)
                            EventBus.getDefault().post(com.valsarel.assistant.event.MessageEvent("pay_suc"))
                            ToastUtil.showToastWithCallback(this@VipActivity, "支付成功") {
                                this@VipActivity.finish()
                            }
                        }
                    }
                }


            }
        }.start()
    }

    /**
     * Takes the create-order response, whose res_data string is the signed Alipay order passed to
     * payV2.
     */
    fun zhifubao(resultStr: String) {
        if (!SchemaNavigator.isAppInstalled(this, "支付宝")) {
            ToastUtil.showToast(this, "请安装支付宝APP")
            LoadingDialogHelper.dismissCurrent()
            return
        }
        val json = JsonWrapper(resultStr).json

        val sign = json.optString("res_data")

        GlobalScope.launch(Dispatchers.IO) {
            val alipay = PayTask(this@VipActivity)
            // payV2 blocks until the Alipay flow returns, which is why it runs on the IO
            // dispatcher. Its result map is read through PayResult.
            val result = alipay.payV2(sign, true)
            val payResult = PayResult(result)
            runOnUiThread {
                val resultStatus = payResult.resultStatus()
                // Only "9000" counts as success. Every other status, 6001 included, just closes
                // the loading dialog.
                if (resultStatus == "9000") {
                    EventBus.getDefault().post(com.valsarel.assistant.event.MessageEvent("pay_suc"))

                    ToastUtil.showToastWithCallback(this@VipActivity, "支付成功") {
                        this@VipActivity.finish()
                    }
                } else if (resultStatus == "6001") {

                } else {

                }
                LoadingDialogHelper.dismissCurrent()
            }
        }.start()
    }

    fun pay() {
        // The loading dialog stays up through the order request. Each path in zhifubao and weixin
        // closes it: a missing app, a finished Alipay call, or the first WeChat status value.
        LoadingDialogHelper.showLoading(this)
        val params: RequestParams =
            RequestParams().put("pay_type", if (payType == 0) "ali" else "wx")
                .put("pay_id", payItems[planIndex].pay_id)


        //请求支付params
        val requestParams = params.buildSignedJson()

        ApiClient().requestAsyncWithError(
            ApiUrls.createOrderUrl,
            requestParams,
            { resultStr ->
                try {
                    Logger.debug(resultStr)
                    // The branch is chosen from payType when the response arrives. A parse or SDK
                    // exception is logged and only closes the dialog.
                    if (payType == 0) {
                        zhifubao(resultStr)
                    } else {
                        weixin(resultStr)
                    }
                } catch (e: Exception) {
                    Logger.error(e.toString())
                    LoadingDialogHelper.dismissCurrent()
                }
            }
        ) { s ->
            Logger.error(s)
            LoadingDialogHelper.dismissCurrent()
        }
    }

    fun fetchPayItems() {
        LoadingDialogHelper.showLoading(this)
        val requestParams = RequestParams().buildSignedJson()
        ApiClient().requestAsyncWithError(
            ApiUrls.getAndroidPayIdUrl,
            requestParams,
            { resultStr ->
                LoadingDialogHelper.dismissCurrent()
                try {
                    // The response must be a JSON array of PayItem. If parsing fails, the
                    // exception is logged, bindData never runs, and the screen keeps the layout's
                    // own content with no click handlers except the agreement links.
                    payItems = Gson().fromJson<ArrayList<PayItem>>(
                        resultStr,
                        object : TypeToken<ArrayList<PayItem>>() {}.type
                    )
                    bindData()
                } catch (e: Exception) {
                    Logger.error(e.toString())
                }
            }) { LoadingDialogHelper.dismissCurrent() }
    }

    fun bindData() {
        binding?.flBack?.setOnClickListener { finish() }
        val bean = UserPrefs.getInstance().getUserBean()
        if (!TextUtils.isEmpty(bean.toString())) {
            ImageLoader2.loadImage(bean.profile, this, binding?.ivAvatar)
            binding?.tvPhone?.text = bean.tel
        }
        // Three rows are always filled. Each show* call skips a row whose position is not in
        // payItems.
        showTitle(0, binding?.tvTitle0)
        showTitle(1, binding?.tvTitle1)
        showTitle(2, binding?.tvTitle2)
        showPrice(0, binding?.tvPrice0)
        showPrice(1, binding?.tvPrice1)
        showPrice(2, binding?.tvPrice2)
        showOriginalPrice(0, binding?.tvOriPrice0)
        showOriginalPrice(1, binding?.tvOriPrice1)
        showOriginalPrice(2, binding?.tvOriPrice2)
        // Plans are only selectable when no index was passed in
        if (index == -1) {
            update(planIndex)
            binding?.llPlan0?.setOnClickListener {
                planIndex = 0
                update(planIndex)
            }
            binding?.llPlan1?.setOnClickListener {
                planIndex = 1
                update(planIndex)
            }
            binding?.llPlan2?.setOnClickListener {
                planIndex = 2
                update(planIndex)
            }
        } else {
            // With a plan fixed by the caller, only that row is highlighted, and paid for, and no
            // row clicks are wired.
            planIndex = index
            update(index)
        }
        // The two pay-method rows toggle their check icons in opposite directions, so only one
        // method looks checked; payType is read by pay() at tap time.
        binding?.llAli?.setOnClickListener {
            payType = 0
            binding?.ivAli?.setImageResource(R.mipmap.ic_pay_checked)
            binding?.ivWx?.setImageResource(R.mipmap.ic_pay_unchecked)
        }
        binding?.llWx?.setOnClickListener {
            payType = 1
            binding?.ivWx?.setImageResource(R.mipmap.ic_pay_checked)
            binding?.ivAli?.setImageResource(R.mipmap.ic_pay_unchecked)
        }
        // onSingleClick is the only path into pay(), and every accepted tap creates a new order
        // request.
        binding?.tvPay?.setOnClickListener(object : ClickThrottleListener() {
            override fun onSingleClick(view: View?) {
                pay()
            }
        })
        binding?.tvJoin?.setOnClickListener {
            FragmentActivity.launch(this, JoinGroupFragment::class.java)
        }
    }

}
