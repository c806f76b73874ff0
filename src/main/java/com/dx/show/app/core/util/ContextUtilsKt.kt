/*
 * Walks a context's ContextWrapper chain to find its Activity, judges liveness from it, and clears
 * Glide targets through the application context.
 */
package com.dx.show.app.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target

fun Context.isActivityAlive(): Boolean {
    // A context with no Activity in its chain, such as the application context, counts as alive.
    val activity = findActivity() ?: return true
    return !activity.isFinishing && !activity.isDestroyed
}

fun View.isViewAlive() = context.isActivityAlive()

fun Context.clearGlide(target: Target<*>) {
    Glide.with(applicationContext).clear(target)
}

fun Context.findActivity(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
