package com.dx.show.app.data.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Counts changes to the stored publication drafts, so screens can reload when a draft is saved,
 * cleared or discarded.
 */
internal object DraftChangeNotifier {
    private val mutableRevision = MutableStateFlow(0L)
    val revision: StateFlow<Long> = mutableRevision.asStateFlow()

    fun increment() {
        mutableRevision.value += 1
    }
}
