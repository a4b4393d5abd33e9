/*
 * Holds up to ten integer settings indexed by id, with a bitmask marking which ids were explicitly
 * set; accessors return a fallback for unset ids, and merge copies only the ids the other instance
 * has set.
 */
package app.settings

class SettingsBits {
    var bitmask: Int = 0
    private val values = IntArray(SETTINGS_SIZE)

    fun size(): Int {
        return Integer.bitCount(bitmask)
    }

    operator fun set(id: Int, value: Int): SettingsBits {
        if (id < 0 || id >= values.size) return this// Discard unknown settings.
        // Example: set(4, 100) turns on bit 16, so size() counts it and getMaxConcurrentStreams()
        // returns 100 instead of Int.MAX_VALUE.
        bitmask = bitmask or (1 shl id)
        values[id] = value
        return this
    }

    fun isSet(id: Int): Boolean {
        return bitmask and (1 shl id) != 0
    }

    fun getValue(id: Int): Int {
        return values[id]
    }

    val headerTableSize: Int
        get() = if (bitmask and (1 shl 1) != 0) values[1] else -1

    fun merge(other: SettingsBits) {
        for (i in 0 until SETTINGS_SIZE) {
            if (other.isSet(i)) set(i, other.getValue(i))
        }
    }

    fun getMaxConcurrentStreams(): Int {
        return if (bitmask and (1 shl 4) != 0) values[4] else Int.MAX_VALUE
    }

    fun getMaxFrameSize(defaultValue: Int): Int {
        return if (bitmask and (1 shl 5) != 0) values[5] else defaultValue
    }

    val initialWindowSize: Int
        get() = if (bitmask and (1 shl 7) != 0) values[7] else 65535

    companion object {
        private const val SETTINGS_SIZE = 10
    }
}
