/*
 * Checks the defaults SettingsBits gives for unset ids, and how set and merge treat known and
 * out-of-range ids.
 */
package app.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SettingsBitsTest {
    @Test
    fun unsetValuesGiveTheirDefaults() {
        val bits = SettingsBits()
        assertEquals(-1, bits.headerTableSize)
        assertEquals(Int.MAX_VALUE, bits.getMaxConcurrentStreams())
        assertEquals(16384, bits.getMaxFrameSize(16384))
        assertEquals(65535, bits.initialWindowSize)
        assertEquals(0, bits.size())
    }

    @Test
    fun setKeepsKnownIdsAndMergeOverwritesOnlyTheOthersSetIds() {
        // Ids 10 and -1 are dropped, so only ids 1 and 4 count towards size.
        val bits = SettingsBits().set(1, 4096).set(4, 100).set(10, 9).set(-1, 9)
        assertEquals(2, bits.size())
        assertEquals(4096, bits.headerTableSize)
        assertEquals(100, bits.getMaxConcurrentStreams())

        // Merge copies only the ids set in the other: 4 is overwritten, 5 and 7 are added and 1 is
        // kept, giving size 4. A set 0 also replaces the 65535 default of initialWindowSize.
        bits.merge(SettingsBits().set(4, 200).set(5, 32768).set(7, 0))
        assertEquals(4, bits.size())
        assertEquals(4096, bits.headerTableSize)
        assertEquals(200, bits.getMaxConcurrentStreams())
        assertEquals(32768, bits.getMaxFrameSize(16384))
        assertEquals(0, bits.initialWindowSize)
        assertFalse(bits.isSet(2))
    }
}
