/*
 * Lets concurrent callers share one in-flight start: the first caller creates a
 * CompletableDeferred under the lock and runs start outside it, and every caller until a failure
 * awaits that deferred.
 */
package com.dx.show.app.init

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * 保证异步初始化请求只启动一次，并让并发调用方等待同一个结果。
 */
internal class DeferredGate {
    private val lock = Any()
    /**
     * Kept after a zero code, so later calls return the completed deferred at once.
     */
    private var pending: CompletableDeferred<Int>? = null

    /** 等待受保护的异步初始化；调用方可以在至少一次初始化完成前取消等待。 */
    suspend fun awaitResult(start: ((Int) -> Unit) -> Unit): Int = startOnce(start).await()

    /** 首次调用方主动启动初始化；后续并发方只复用同一个 Deferred。 */
    fun startOnce(start: ((Int) -> Unit) -> Unit): Deferred<Int> {
        val deferred = synchronized(lock) {
            pending?.let { return@startOnce it }
            CompletableDeferred<Int>().also { pending = it }
        }
        try {
            start { code ->
                synchronized(lock) {
                    // Only the first report for this deferred counts; later reports are ignored.
                    if (pending === deferred && !deferred.isCompleted) {
                        // 非零结果码清除缓存，下次调用会重新启动初始化
                        if (code != 0) {
                            pending = null
                        }
                        deferred.complete(code)
                    }
                }
            }
        } catch (throwable: Exception) {
            // If start throws synchronously, clear pending so the next call retries, fail any
            // waiting callers, then rethrow.
            synchronized(lock) {
                if (pending === deferred) {
                    pending = null
                }
                deferred.completeExceptionally(throwable)
            }
            throw throwable
        }
        return deferred
    }
}
