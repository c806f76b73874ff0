/*
 * Prevents overlapping push enable/disable operations. `enabled` is true while an operation is
 * pending. runOnce raises the flag and hands apply a callback. On success the callback persists
 * the value, and in every case it clears the flag and reports the result.
 */
package push

import androidx.annotation.MainThread
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@MainThread
class PushEnabledState(
    private val saveEnabled: (Boolean) -> Unit
) {
    private val enabledState = MutableStateFlow(false)
    val enabled: StateFlow<Boolean> = enabledState.asStateFlow()

    fun runOnce(
        enabled: Boolean,
        apply: (enabled: Boolean, callback: (Boolean) -> Unit) -> Unit,
        onComplete: (Boolean) -> Unit
    ) {
        // A call made while another is pending is dropped, and its onComplete never runs.
        if (enabledState.value) {
            return
        }
        enabledState.value = true
        apply(enabled) { success ->
            if (success) {
                saveEnabled(enabled)
            }
            // The flag is cleared before onComplete, so onComplete can start another runOnce.
            enabledState.value = false
            onComplete(success)
        }
    }
}
