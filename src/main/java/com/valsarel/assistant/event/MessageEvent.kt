package com.valsarel.assistant.event

/** An EventBus message; type is one of "show_ms", "pay_suc" and "unregist". */
class MessageEvent(val type: String)
