/*
 * Reads AppInitializer's Application on the first getApplication call and caches it for later
 * calls.
 */
package app.init

import android.app.Application

/**
 * 统一维护全局 Application 句柄。
 */
object ApplicationHolder {

    private val appLazy: Lazy<Application> = lazy {
        AppInitializer.application
    }

    fun getApplication(): Application = appLazy.value
}
