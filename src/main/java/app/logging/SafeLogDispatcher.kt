/*
 * Forwards level 4 and 5 records to whatever sink delegate holds at call time, handing any
 * Exception the sink throws to onFailure instead of propagating it.
 */
package app.logging

internal class SafeLogDispatcher(private val onFailure: (Exception) -> Unit) {

    @Volatile
    var delegate: LogSink? = null

    private val reentryGuard = ThreadLocal<Boolean>()

    fun dispatch(level: Int, tag: String, record: String, exception: Throwable?) {
        // 仅转发级别 4 和 5 的记录
        if (level != 4 && level != 5) return
        val currentDelegate = delegate ?: return
        // A write that logs again on the same thread is dropped here, so a sink cannot recurse
        // into itself.
        if (reentryGuard.get() == true) return

        reentryGuard.set(true)
        try {
            currentDelegate.write(level, tag, record, exception)
        } catch (exception: Exception) {
            onFailure(exception)
        } finally {
            reentryGuard.remove()
        }
    }
}
