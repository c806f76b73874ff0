/*
 * Mutable holder for a loading type, message, show flag and optional coroutine scope.
 */
package app.error

import kotlinx.coroutines.CoroutineScope

data class LoadingEntity(
    var loadingType: Int = 0,
    var loadingMessage: String = "",
    var isShow: Boolean = false,
    var coroutineScope: CoroutineScope? = null
)
