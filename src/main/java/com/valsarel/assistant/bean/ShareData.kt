package com.valsarel.assistant.bean

/** A WeChat share's outcome, posted on EventBus: errCode is BaseResp.ErrCode's. */
class ShareData(val errCode: Int)
