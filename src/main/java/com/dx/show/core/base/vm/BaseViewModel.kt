package com.dx.show.core.base.vm

import androidx.lifecycle.ViewModel
import app.error.LoadStatusEntity
import app.error.LoadingEntity
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Base of the app's view models: carries the loading, error and success events that
 * launchRequest publishes and BaseVmActivity/BaseVmFragment turn into dialogs and status pages.
 */
open class BaseViewModel : ViewModel() {

    val loadStatusChange: UiChange by lazy { UiChange() }

    /** The same events, as BaseVmActivity reads them. */
    val uiChange: UiChange get() = loadStatusChange

    /** The same events, as BaseVmFragment reads them. */
    fun events(): UiChange = loadStatusChange

    class UiChange {
        /** Start and end of a request's loading (dialog for type 1, status page for type 2). */
        val loading = MutableSharedFlow<LoadingEntity>(extraBufferCapacity = 16)

        /** A type-2 request finished; the status page it showed is dismissed. */
        val dialogSuccess = MutableSharedFlow<Boolean>(extraBufferCapacity = 16)

        /** A type-2 request failed; its message is shown on the status page. */
        val dialogError = MutableSharedFlow<LoadStatusEntity>(extraBufferCapacity = 16)

        val loadingFlow: SharedFlow<LoadingEntity> get() = loading
        val warningFlow: SharedFlow<LoadStatusEntity> get() = dialogError
        val dismissFlow: SharedFlow<Boolean> get() = dialogSuccess

        fun loadingFlow(): SharedFlow<LoadingEntity> = loading
        fun messageFlow(): SharedFlow<LoadStatusEntity> = dialogError
        fun statusChangedFlow(): SharedFlow<Boolean> = dialogSuccess
    }
}
