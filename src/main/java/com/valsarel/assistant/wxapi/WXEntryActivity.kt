/*
 * Receives callbacks from the WeChat SDK. onCreate builds an API object with the configured app ID
 * and hands it the launching intent, with this activity as the event handler. Incoming requests
 * are ignored. Each response is sorted by its type: share results become a toast and a ShareData
 * event, and pay results become a boolean in PayStatusStore. The activity then finishes.
 */
package com.valsarel.assistant.wxapi

import android.os.Bundle
import app.api.HttpClient
import app.base.BaseActivity
import com.valsarel.assistant.bean.ShareData
import com.valsarel.assistant.event.PayStatusStore
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.WxConfig
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val iwxapi = WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, true)
        iwxapi.handleIntent(this.intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
    }

    /**
     * Share responses produce a toast and an event, pay responses set PayStatusStore; a
     * null or any other response just closes.
     */
    override fun onResp(baseResp: BaseResp?) {
        if (baseResp != null && baseResp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Every branch of the when assigns this exactly once, so it can be a val posted after
            // the when.
            val newData: ShareData?
            when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    HttpClient.getInstance().showToastOnMain("分享成功")
                    newData = ShareData(BaseResp.ErrCode.ERR_OK)
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    HttpClient.getInstance().showToastOnMain("取消分享")
                    newData = ShareData(BaseResp.ErrCode.ERR_USER_CANCEL)
                }

                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    HttpClient.getInstance().showToastOnMain("分享失败")
                    newData = ShareData(BaseResp.ErrCode.ERR_AUTH_DENIED)
                }

                else -> {
                    HttpClient.getInstance().showToastOnMain("分享失败")
                    // Unlisted error codes get the same toast as an auth denial, but the raw
                    // errCode is kept in the event.
                    newData = ShareData(baseResp.errCode)
                }
            }
            EventBus.getDefault().post(newData)
        }
        if (baseResp != null && baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // This is true only for ERR_OK, so a cancel or any error code stores false.
            PayStatusStore.liveData().value = baseResp.errCode == BaseResp.ErrCode.ERR_OK
        }
        // This is reached for every response, including null, so the activity never stays open
        // after a callback.
        finish()
    }
}
