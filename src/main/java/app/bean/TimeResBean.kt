package app.bean

/**
 * One reading of a platform's clock, in ms: serverTime as read, spend the round trip, diff the
 * local time at the answer minus serverTime. The base time is diff, so now minus it is the
 * server's time; the offset, the delay shown beside the clock, starts as the round trip.
 */
class TimeResBean(val serverTime: Long, val spend: Long, val diff: Long, val isSuccess: Boolean) {
    private var offset: Int = spend.toInt()

    fun getBaseTime(): Long = diff

    fun getOffset(): Int = offset

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    override fun toString() = "TimeResBean(serverTime=$serverTime, spend=$spend, diff=$diff, isSuccess=$isSuccess)"
}
