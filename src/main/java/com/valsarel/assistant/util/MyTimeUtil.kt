/*
 * Estimates how far the local clock is from a shop's server clock and passes the result to a
 * callback. getTime picks a time source by the shop name and launches a coroutine on the IO
 * dispatcher. That coroutine times one request with the local clock and takes a server timestamp
 * from the reply, either from a JSON field or from the first run of 10 or 13 digits in plain text.
 * Every network branch reports the same four values: the shop name, half the round trip, the
 * offset to add to local time, and whether a server timestamp was actually read. Empty and
 * unlisted names are answered at once on the calling thread, with no request.
 */
package com.valsarel.assistant.util

import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * The callback receives (shop, delay, offset, correct). Delay is half the measured round trip in
 * milliseconds, offset is server time minus local time when the reply arrived, and correct says
 * whether the offset came from the server. For a listed shop this function returns before the
 * callback runs, and the callback then runs on an IO dispatcher thread, so any UI work inside it
 * must switch threads itself.
 */
fun getTime(shop:String, action:(String, Long, Long, Boolean)->Unit) {
    // An empty name gets zero delay, zero offset and the flag false, synchronously; no coroutine
    // is started.
    if (shop.isEmpty()) {
        action(shop, 0, 0, false)
        return
    }
    // The branches below differ only in the URL, which fetch helper is used and where the
    // timestamp sits in the reply. A name not listed falls to the final else, which answers at
    // once with zeros and the flag true.
    when (shop) {
        "淘宝","聚划算","天猫" -> GlobalScope.async(Dispatchers.IO){
            // The start stamp is taken before the child request is launched, so the measured span
            // covers the request plus coroutine scheduling.
            val startTime = System.currentTimeMillis()
            // The inner async is a child of the outer coroutine, which suspends at await instead
            // of blocking a thread.
            val job = async(Dispatchers.IO)
            {fetchTime1("https://guide-acs.m.taobao.com/gw/mtop.common.gettimestamp/*/")}
            val jsonObj = job.await()
            // Taking the end stamp right after await means startTime and endTime bracket exactly
            // one request.
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            // optLong gives 0 for an absent key, and the safe calls give null when the reply or
            // its data object is missing, so the test below treats both as a failed read.
            var serverTime = jsonObj?.optJSONObject("data")?.optLong("t")
            // On failure serverTime becomes startTime, so the reported offset is startTime -
            // endTime + delay, about minus half the round trip, and the false flag marks it as not
            // taken from the server.
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            // Assumes the server stamped its time halfway through the round trip. Example: start
            // 1000, end 1200, server 1150 gives delay 100 and offset 1150 - 1200 + 100 = 50, so
            // local time plus 50 approximates server time. A round trip of 201 ms also gives delay
            // 100, because Long division truncates.
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "京东"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1("https://api.m.jd.com/client.action?functionId=queryMaterialProducts&client=wh5")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            // Here the timestamp is a top-level field, used as milliseconds with no scaling.
            var serverTime = jsonObj?.optLong("currentTime2")
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "苏宁"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1("https://f.m.suning.com/api/ct.do")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            // Also a top-level field, read the same way as the previous branch.
            var serverTime = jsonObj?.optLong("currentTime")
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "拼多多"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1("https://api.pinduoduo.com/api/server/_stm")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            var serverTime = jsonObj?.optLong("server_time")
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "得物"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1("https://m.poizon.com/client/cold")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            // The timestamp sits one level down, inside the data object.
            var serverTime = jsonObj?.optJSONObject("data")?.optLong("timestamp")
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "多点"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            // This branch uses fetchTime12, whose result is handled as text rather than as a
            // parsed object and searched with a pattern.
            val job = async(Dispatchers.IO)
            {fetchTime12("https://appapis.dmall.com/static/queryUserCheckInfo.jsonp")}
            val jsonStr = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            var serverTime: Long
            // The first 13 consecutive digits found anywhere in the text are taken as
            // milliseconds.
            val matcher = Pattern.compile("[0-9]{13}").matcher(jsonStr)
            if (matcher.find()) {
                // The substring spans exactly the matched digits, so toLong parses only digits.
                serverTime = jsonStr.substring(matcher.start(), matcher.end()).toLong()
                correctTime = true
            } else { //出错
                serverTime = startTime; correctTime = false
            }
            //延时
            val delay = (endTime - startTime) / 2
            // When no 13-digit run is found, the offset and flag follow the same failure rule as
            // the JSON branches.
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "抖音"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1("https://api3-normal-c-lf.amemv.com/aweme/v1/check/in/")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            // In this reply the timestamp is nested under an extra object rather than data.
            var serverTime = jsonObj?.optJSONObject("extra")?.optLong("now")
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "当当"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1("https://api.dangdang.com/swan/product/homeCouponInfo")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            // Top-level timestamp, treated as milliseconds like the others.
            var serverTime = jsonObj?.optLong("timestamp")
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "vivo"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1("https://mshopact.vivo.com.cn/tool/config")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            // Nested under data as nowTime.
            var serverTime = jsonObj?.optJSONObject("data")?.optLong("nowTime")
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "华为"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1("https://mbuy.vmall.com/getSkuRushbuyInfo.json")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            // Top-level field again, read without scaling.
            var serverTime = jsonObj?.optLong("currentTime")
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "小米"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime12("https://tptm.hd.mi.com/gettimestamp")}
            val jsonStr = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            var serverTime: Long
            // Here the reply is expected to hold seconds, so the pattern takes 10 digits.
            val matcher = Pattern.compile("[0-9]{10}").matcher(jsonStr)
            if (matcher.find()) {
                // Multiplying by 1000 converts seconds to milliseconds to match
                // System.currentTimeMillis. For example, 1234567890 becomes 1234567890000. Because
                // the source has whole-second precision, the result can be up to 999 ms below the
                // true server time.
                serverTime = jsonStr.substring(matcher.start(), matcher.end()).toLong() * 1000
                correctTime = true
            } else { //出错
                serverTime = startTime; correctTime = false
            }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "魅族"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime12("https://book.meizu.com/gettime.js")}
            val jsonStr = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            var serverTime: Long
            // Same 10-digit seconds rule as the previous branch.
            val matcher = Pattern.compile("[0-9]{10}").matcher(jsonStr)
            if (matcher.find()) {
                // The same seconds-to-milliseconds scaling applies, with the same sub-second loss.
                serverTime = jsonStr.substring(matcher.start(), matcher.end()).toLong() * 1000
                correctTime = true
            } else { //出错
                serverTime = startTime; correctTime = false
            }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "北京"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1(
                "http://api.k780.com/?app=life.time" +
                        "&appkey=APP_KEY" +
                        "&sign=SIGN" +
                        "&format=json")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            var serverTime: Long
            // The timestamp under result is in seconds. Only this raw value is checked against
            // zero, and the success branch scales it by 1000 before it is stored in serverTime.
            val seconds = jsonObj?.optJSONObject("result")?.optLong("timestamp")
            // A missing result is an error, reported like the other platforms'.
            if (seconds == null || seconds <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { serverTime = seconds * 1000; correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            // serverTime is always assigned in both branches above, so this arithmetic sees
            // milliseconds whether or not the read succeeded.
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "招商"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1("https://xyk.cmbchina.com/getService.json")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            // Nested under data as time.
            var serverTime = jsonObj?.optJSONObject("data")?.optLong("time")
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        "真快乐"->GlobalScope.async(Dispatchers.IO){
            val startTime = System.currentTimeMillis()
            val job = async(Dispatchers.IO)
            {fetchTime1("https://im-platform.gome.com.cn/im-platform/system/serverTime.json?appId=APP_ID")}
            val jsonObj = job.await()
            val endTime = System.currentTimeMillis()
            //纠正
            var correctTime: Boolean
            // Same data.time layout as the previous branch, checked with the same
            // null-or-nonpositive test.
            var serverTime = jsonObj?.optJSONObject("data")?.optLong("time")
            if (serverTime == null || serverTime <= 0) { //出错
                serverTime = startTime; correctTime = false
            } else { correctTime = true }
            //延时
            val delay = (endTime - startTime) / 2
            // As in every network branch, once await returns the callback runs exactly once,
            // whether or not a timestamp was read.
            action(shop, delay, serverTime - endTime + delay, correctTime)
        }
        else -> action(shop, 0, 0, true)
    }
}
