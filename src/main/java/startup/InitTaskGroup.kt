package startup

import android.app.Application
import app.logging.CrashLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Tasks run in the order they were added: a blocking task finishes before [execute] goes on, the
 * others are launched on the main thread or in the background. A failing task is logged and the
 * rest still run.
 */
class InitTaskGroup private constructor() {
    private val tasks = mutableListOf<InitTask>()

    fun add(task: InitTask): InitTaskGroup = apply { tasks += task }

    fun execute(app: Application) {
        for (task in tasks) {
            if (task.isBlocking) {
                runBlocking(if (task.runOnMainThread) EmptyCoroutineContext else Dispatchers.IO) {
                    runTask(task, app)
                }
            } else {
                scope.launch(if (task.runOnMainThread) Dispatchers.Main else Dispatchers.IO) {
                    runTask(task, app)
                }
            }
        }
    }

    private suspend fun runTask(task: InitTask, app: Application) {
        try {
            task.init(app)
        } catch (e: Exception) {
            CrashLogger.error("InitTaskGroup", "Init task failed: ${task.name}", e)
        }
    }

    companion object {
        private val scope = CoroutineScope(SupervisorJob())

        fun start(task: InitTask): InitTaskGroup = InitTaskGroup().add(task)
    }
}
