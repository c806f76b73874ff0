package startup

import android.app.Application

/**
 * One start-up step run by [InitTaskGroup]: on the main thread or in the background, blocking the
 * caller or not.
 */
abstract class InitTask {
    abstract val name: String
    abstract val runOnMainThread: Boolean
    abstract val isBlocking: Boolean

    @Volatile
    private var finished = false

    val isFinished: Boolean
        get() = finished

    fun setFinished(value: Boolean) {
        finished = value
    }

    abstract suspend fun init(app: Application)
}
