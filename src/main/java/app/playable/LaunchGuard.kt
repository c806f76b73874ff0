package app.playable

/**
 * One system request at a time (the install-permission screen): [tryStart] launches only while none
 * is in flight and keeps the caller's callback until [complete] answers it. The in-flight flag
 * survives recreation through the constructor; a restored request has no callback to answer.
 */
internal class LaunchGuard(inFlight: Boolean = false) {
    var isInFlight: Boolean = inFlight
        private set

    private var callback: ((Boolean) -> Unit)? = null

    /** Returns false, without launching, while an earlier request is still out. */
    fun tryStart(onResult: (Boolean) -> Unit, launch: () -> Unit): Boolean {
        if (isInFlight) return false
        isInFlight = true
        callback = onResult
        try {
            launch()
        } catch (error: RuntimeException) {
            isInFlight = false
            callback = null
            throw error
        }
        return true
    }

    fun complete(granted: Boolean) {
        isInFlight = false
        val pending = callback
        callback = null
        pending?.invoke(granted)
    }

    /** Drops the callback; the request itself stays in flight until its result arrives. */
    fun clearCallback() {
        callback = null
    }
}
