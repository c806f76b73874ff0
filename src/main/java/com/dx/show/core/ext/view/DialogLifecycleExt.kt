/*
 * Closes Dialogs without crashing on a detached window and ties a shown Dialog to a
 * LifecycleOwner, sending owner destruction, user dismissal and a failed show into one finish step
 * that removes the observer and calls onDismiss once.
 */
package com.dx.show.core.ext.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper

import androidx.annotation.MainThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import app.logging.CrashLogger as AppLogger

/**
 * 安全关闭 Dialog，避免在 window 已经被移除时抛出异常。
 */
fun Dialog.dismissSafely() {
    // Off the main thread, the dismiss is reposted to the main looper, so it completes after this
    // call returns.
    if (Looper.myLooper() != Looper.getMainLooper()) {
        Handler(Looper.getMainLooper()).post { dismissSafely() }
        return
    }

    try {
        dismiss()
    } catch (e: IllegalArgumentException) {
        // Only the detached-window error is logged and swallowed; any other
        // IllegalArgumentException is rethrown.
        if (e.message?.contains("not attached to window manager") == true) {
            AppLogger.warn("DialogLifecycle", "dismiss skipped: window already removed", e)
        } else {
            throw e
        }
    }
}

/**
 * 显示 Dialog 并绑定到 owner 的生命周期：owner 销毁时关闭 Dialog，
 * onDismiss 最多回调一次。
 */
@MainThread
fun Dialog.showBoundToLifecycle(owner: LifecycleOwner, onDismiss: () -> Unit) {
    val lifecycle = owner.lifecycle
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        onDismiss()
        return
    }

    val observer = object : DefaultLifecycleObserver {
        private var notified = false

        fun finish() {
            if (notified) return
            notified = true
            lifecycle.removeObserver(this)
            onDismiss()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            try {
                dismissSafely()
            } finally {
                finish()
            }
        }
    }

    setOnDismissListener {
        observer.finish()
    }

    lifecycle.addObserver(observer)
    try {
        show()
    } finally {
        // If show threw or left the dialog hidden, finish here rather than wait for a dismiss that
        // may never come.
        if (!isShowing) {
            observer.finish()
        }
    }
}
