package com.valsarel.assistant.event

/** Alipay's answer to payV2; resultStatus is "9000" for a payment made, "6001" for a cancel. */
class PayResult(result: Map<String, String>?) {
    private val status: String = result?.get("resultStatus") ?: ""

    fun resultStatus(): String = status
}
