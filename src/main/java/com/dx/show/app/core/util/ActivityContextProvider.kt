/*
 * Supplies a fixed ComponentActivity as its Context each time the function is invoked.
 */
package com.dx.show.app.core.util

import android.content.Context
import androidx.activity.ComponentActivity

private class ActivityContextProvider(private val activity: ComponentActivity) : () -> Context {
    override fun invoke(): Context = activity
}
