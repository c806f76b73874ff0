/*
 * Supplies a fixed ComponentActivity, typed as Activity, on every invocation.
 */
package com.dx.show.app.core.util

import android.app.Activity
import androidx.activity.ComponentActivity

private class ActivityProvider(private val activity: ComponentActivity) : () -> Activity {
    override fun invoke(): Activity = activity
}
