/*
 * Asks one of a fixed set of remote services for its current clock, chosen by a display name, and
 * turns the answer into a TimeResBean holding server time, request time, the local-minus-server
 * offset and a success flag. fetchServerTime makes one blocking request per call. It stamps local
 * time before and after the request, then reads a timestamp from a JSON field or from the first
 * run of digits in a text body. When no usable value comes back it falls back to the local end
 * time. calibrate runs fetchServerTime several times on a background coroutine, averages the
 * offsets of the successful calls and passes each running result to a callback on the main thread.
 */
package com.quasalin.util

import android.util.Log
import app.api.ApiClient
import app.api.HttpClient
import app.bean.TimeResBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.RequestBody
import app.support.JsonWrapper
import java.text.SimpleDateFormat
import java.util.regex.Pattern

class JiaozhunUtil {
    /**
     * Returns a TimeResBean for the named source. All times are epoch milliseconds. spend is end
     * stamp minus start stamp, and diff is end stamp minus server time, so a positive diff means
     * the local clock is ahead. Example: start 1000, end 1080 and server 1050 give spend 80 and
     * diff 30. Because diff uses the end stamp, it includes the time the reply took to come back.
     * The call blocks on network I/O, which is why calibrate runs it on Dispatchers.IO.
     */
    fun fetchServerTime(name: String?): TimeResBean {
        try {
            // A null or empty name returns an all-zero failed result and makes no request.
            if (name == null || name.length == 0) {
                return  TimeResBean(0, 0, 0, false);
            } else {
                // Each branch handles one source or one group of names. A name not listed reaches
                // the else branch, which makes no request and returns the local clock marked as
                // successful, with zero spend and diff.
                when (name) {
                    "天猫", "大麦", "聚划算", "淘宝" -> {
                        // Four names share this branch and its single request. The start stamp is
                        // taken just before the call, and the end stamp after parsing, so spend
                        // covers both the blocking fetch and the parse.
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://guide-acs.m.taobao.com/gw/mtop.common.gettimestamp/*/"))
                        val endTime = System.currentTimeMillis()
                        // Server time is read from data.t and used as milliseconds. If no object
                        // was parsed, or the key is absent, the value is null or not above zero.
                        var serverTime = resultJson?.optJSONObject("data")?.optLong("t")
                        // Only a positive value counts as success. On failure serverTime is set to
                        // endTime, so diff comes out as 0 while spend still holds the real elapsed
                        // time.
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        // The same fixed label is passed for all four names in this branch, not
                        // the name that came in.
                        recordResult(isSuccess, resultJson, "淘宝");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "真快乐" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://im-platform.gome.com.cn/im-platform/system/serverTime.json?appId=gomeplus_pro"))
                        val endTime = System.currentTimeMillis()
                        // Reads data.time as milliseconds. On failure it falls back to the end
                        // stamp, as in the first branch.
                        var serverTime = resultJson?.optJSONObject("data")?.optLong("time")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "真快乐");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "拼多多" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://api.pinduoduo.com/api/server/_stm"))
                        val endTime = System.currentTimeMillis()
                        // Reads server_time from the top level of the reply, not from a nested
                        // object.
                        var serverTime = resultJson?.optLong("server_time")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "拼多多");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "vivo" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://mshopact.vivo.com.cn/tool/config"))
                        val endTime = System.currentTimeMillis()
                        // Reads data.nowTime as milliseconds, with no scaling.
                        var serverTime = resultJson?.optJSONObject("data")?.optLong("nowTime")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "vivo");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "魅族" -> {
                        val startTime = System.currentTimeMillis()
                        // This source's body is handled as plain text rather than JSON.
                        val resultString =
                            ApiClient().fetchSync("https://book.meizu.com/gettime.js")
                        val endTime = System.currentTimeMillis()
                        // find takes the first run of ten digits anywhere in the body. If the body
                        // holds a longer run of digits, only its first ten are used. The ten
                        // digits are read as epoch seconds.
                        val numberMatch = Pattern.compile("[0-9]{10}").matcher(resultString);
                        // A match of 1234567890 becomes 1234567890000 ms. With no match the pair
                        // is (endTime, false), which makes diff 0.
                        val (serverTime, isSuccess) = if (numberMatch.find()) {
                            val result = resultString.substring(numberMatch.start(), numberMatch.end())
                            (result.toLong() * 1000 to true)
                        } else {
                            endTime to false
                        }
                        recordResult(isSuccess, resultString, "魅族");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "高德" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://awaken.amap.com/ws/h5_log"));
                        val endTime = System.currentTimeMillis()
                        // Reads timestamp from the top level as milliseconds, with no scaling.
                        var serverTime =
                            resultJson?.optLong("timestamp")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "高德");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "苏宁" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://f.m.suning.com/api/ct.do"))
                        val endTime = System.currentTimeMillis()
                        // Reads currentTime from the top level of the reply as milliseconds.
                        var serverTime =
                            resultJson?.optLong("currentTime")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "苏宁");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "美团" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://cube.meituan.com/ipromotion/cube/toc/component/base/getServerCurrentTime"))
                        val endTime = System.currentTimeMillis()
                        // Here data holds the millisecond value itself, not a nested object, so
                        // optLong is applied directly to it.
                        var serverTime =
                            resultJson?.optLong("data")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "美团");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "猫眼" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://m.dianping.com/myshow/ajax/position/detail?positionIds=1275"))
                        val endTime = System.currentTimeMillis()
                        // Reads serverTime from inside the attrMaps object as milliseconds.
                        var serverTime =
                            resultJson?.optJSONObject("attrMaps")?.optLong("serverTime")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "猫眼");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "抖音" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://api3-normal-c-lf.amemv.com/aweme/v1/check/in/"))
                        val endTime = System.currentTimeMillis()
                        // Reads now from inside the extra object, used as milliseconds with no
                        // scaling.
                        var serverTime =
                            resultJson?.optJSONObject("extra")?.optLong("now")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "抖音");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "招商" -> {
                        val startTime = System.currentTimeMillis()
                        // This source needs a POST with a JSON body, so the request is built with
                        // OkHttp directly instead of through fetchSync. execute blocks, and an I/O
                        // error propagates to the outer catch.
                        val client = HttpClient().createDefaultClient()
                        // A response with no body becomes an empty string before it is parsed.
                        val resultString = client
                            .newCall(
                                Request.Builder()
                                    .url("https://xyk.cmbchina.com/getService.json")
                                    .addHeader(
                                        "Content-Type",
                                        "application/json"
                                    )
                                    .post(
                                        RequestBody.create(
                                            ApiClient.JSON_MEDIA_TYPE,
                                            "{\"actionName\": \"getKey\", \"keyName\": \"active_card\" }"
                                        )
                                    )
                                    .build()
                            )
                            .execute()
                            .body?.string() ?: "";
                        // The end stamp is taken after parsing, as in the other branches, so spend
                        // includes the parse.
                        val resultJson = JsonWrapper.parse(resultString)
                        val endTime = System.currentTimeMillis()
                        var serverTime =
                            resultJson?.optJSONObject("data")?.optLong("time")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "招商");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "当当" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://api.dangdang.com/swan/product/homeCouponInfo"))
                        val endTime = System.currentTimeMillis()
                        // Reads timestamp from the top level of the reply.
                        var serverTime = resultJson?.optLong("timestamp")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "当当");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "得物" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://m.poizon.com/client/cold"))
                        val endTime = System.currentTimeMillis()
                        // Reads data.timestamp as milliseconds.
                        var serverTime =
                            resultJson?.optJSONObject("data")?.optLong("timestamp")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "得物");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "多点" -> {
                        val startTime = System.currentTimeMillis()
                        val resultString =
                            ApiClient().fetchSync("https://appapis.dmall.com/static/queryUserCheckInfo.jsonp")
                        val endTime = System.currentTimeMillis()
                        // The first run of thirteen digits is taken as epoch milliseconds, so no
                        // factor of 1000 follows, unlike the ten-digit text branches.
                        val numberMatch =
                            Pattern.compile("[0-9]{13}").matcher(resultString);
                        val (serverTime, isSuccess) = if (numberMatch.find()) {
                            val result = resultString.substring(
                                numberMatch.start(),
                                numberMatch.end()
                            )
                            // A match is used as it stands. With no match the pair falls back to
                            // (endTime, false).
                            result.toLong() to true
                        } else {
                            endTime to false
                        }
                        recordResult(isSuccess, resultString, "多点");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "小米" -> {
                        val startTime = System.currentTimeMillis()
                        val resultString =
                            ApiClient().fetchSync("https://tptm.hd.mi.com/gettimestamp")
                        val endTime = System.currentTimeMillis()
                        // Ten digits are read as seconds and scaled by 1000 below, the same way as
                        // the earlier ten-digit branch.
                        val numberMatch =
                            Pattern.compile("[0-9]{10}").matcher(resultString);
                        val (serverTime, isSuccess) = if (numberMatch.find()) {
                            val result = resultString.substring(
                                numberMatch.start(),
                                numberMatch.end()
                            )
                            // For example, 1234567890 becomes 1234567890000 ms.
                            result.toLong() * 1000 to true
                        } else {
                            endTime to false
                        }
                        recordResult(isSuccess, resultString, "小米");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "京东" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://api.m.jd.com/client.action?functionId=queryMaterialProducts&client=wh5"))
                        val endTime = System.currentTimeMillis()
                        // Reads currentTime2 from the top level of the reply as milliseconds.
                        var serverTime =
                            resultJson?.optLong("currentTime2")
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "京东");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "北京" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("http://quan.suning.com/getSysTime.do"))
                        val endTime = System.currentTimeMillis()
                        // This source returns a formatted date-time string in sysTime2, not a
                        // number.
                        val sysTime = resultJson?.optString("sysTime2")
                        var serverTime =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sysTime).time
                        // Unlike the other branches, a failure here also sets spend to 0.
                        var spend = endTime - startTime
                        val isSuccess = if (serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            spend = 0
                            false
                        }
                        recordResult(isSuccess, resultJson, "北京");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = spend,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    "华为" -> {
                        val startTime = System.currentTimeMillis()
                        val resultJson =
                            JsonWrapper.parse(ApiClient().fetchSync("https://openapi.vmall.com/serverTime.json"))
                        val endTime = System.currentTimeMillis()
                        // The value arrives in seconds, and times(1000) converts it to
                        // milliseconds. Because of the safe call, times runs only on a non-null
                        // value, so a missing object still leads to the fallback.
                        var serverTime =
                            resultJson?.optLong("serverTime")?.times(1000)
                        val isSuccess = if (serverTime != null && serverTime > 0) {
                            true
                        } else {
                            serverTime = endTime
                            false
                        }
                        recordResult(isSuccess, resultJson, "华为");
                        return TimeResBean(
                            serverTime = serverTime,
                            spend = endTime - startTime,
                            diff = endTime - serverTime,
                            isSuccess = isSuccess
                        )
                    }
                    else -> return TimeResBean(System.currentTimeMillis(), 0, 0, true)
                }
            }
        } catch (e: Exception) {
            // Any Exception from any branch lands here. The caller gets the same all-zero failure
            // as for an empty name, and recordResult is not called on this path.
            return TimeResBean(0, 0, 0, false);
        }
    }

    fun recordResult(isSuccess: Boolean?, response: Any?, name: String?) {

    }

    /**
     * Makes requestCount + 1 calls to fetchServerTime and throws away the first one. After each
     * later call it reports the running mean of the successful diffs so far (0 while there is
     * none). The action runs on the main thread, once for each kept call, three times in all. isEnd
     * is true only on the last call.
     */
    fun calibrate(name:String?,action: (serverTime: Long, diff: Long, isSuccess: Boolean, isEnd: Boolean) -> Unit) {
        try {
            // calibrate returns at once, and its results arrive only through action. The work runs
            // on Dispatchers.IO because each fetch blocks on the network.
            GlobalScope.launch(Dispatchers.IO) {
                // The list holds the diffs of successful kept calls. It is created inside the
                // coroutine, so each call to calibrate starts with an empty list.
                val diffList = ArrayList<Long>()
                val requestCount = 3
                // The range 0..requestCount includes both ends, so the indices run from 0 to 3.
                val requestRun = (0..requestCount)
                // The calls run one after another inside the coroutine, and each waits for the
                // previous one to finish.
                requestRun.forEach {
                    //请求n次，计算本地时间和服务器时间差值
                    val result = fetchServerTime(name)
                    // Logs the index and the full result of every call, including the discarded
                    // first one.
                    Log.d("VALSARELDebug", "校准第${it}次完事 $result")
                    // 第一次请求的结果不计入平均值
                    if (it != 0) {
                        // A failed fetch's diff is a stand-in 0, so it stays out of the mean.
                        if (result.isSuccess) diffList.add(result.diff)
                        // The mean is recomputed from the whole list on every pass, using integer
                        // division that truncates. For example, diffs of 30 and 45 give 75 / 2 =
                        // 37.
                        var diff = 0L
                        diffList.forEach { value ->
                            diff += value
                        }
                        // The isNotEmpty check avoids dividing by zero when every kept call so far
                        // has failed. In that case diff stays 0.
                        if (diffList.isNotEmpty()) diff /= diffList.size
                        // Each report is posted as its own coroutine on Dispatchers.Main.
                        // serverTime and isSuccess come from this call alone, while diff is the
                        // running mean over all successful kept calls.
                        GlobalScope.launch(Dispatchers.Main) {
                            action(
                                result.serverTime,
                                diff,
                                result.isSuccess,
                                it == requestCount
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

}
