/*
 * Supplies the activity's lifecycleScope on each call, so coroutines launched there are cancelled
 * when the activity is destroyed.
 */
package com.dx.show.app.core.util

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

internal class ActivityScopeProvider(private val activity: ComponentActivity) : () -> CoroutineScope {
    override fun invoke(): CoroutineScope = activity.lifecycleScope
}
