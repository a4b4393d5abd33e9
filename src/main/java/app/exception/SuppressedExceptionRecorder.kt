/*
 * Records a secondary exception by attaching it to the primary throwable's suppressed list.
 */
package app.exception

import app.platform.ExceptionRecorderBase

internal open class SuppressedExceptionRecorder : ExceptionRecorderBase() {
    override fun suppress(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
