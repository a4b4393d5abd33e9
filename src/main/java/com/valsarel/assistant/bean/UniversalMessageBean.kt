/*
 * Holds one message string; @Keep stops code shrinking from removing or renaming it.
 */
package com.valsarel.assistant.bean

import androidx.annotation.Keep

@Keep
data class UniversalMessageBean(val message: String)
