/*
 * Shows a confirmation dialog through ConfirmDialogs.showConfirmDialog, filling each text from the
 * explicit string when one is given and otherwise from a string resource. The fragment variant
 * checks that the fragment is attached and then delegates to the activity variant, so both paths
 * build the same arguments.
 */
package com.dx.show.app.core.util

import android.app.Activity
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.resources.StringIds as Strings

object ConfirmDialogs2 {

    fun showConfirm(
        activity: Activity,
        @StringRes message: Int,
        messageText: String? = null,
        cancelText: String? = null,
        confirmText: String? = null,
        onContinue: () -> Unit,
        onCancel: () -> Unit = {}
    ) {
        ConfirmDialogs.showConfirmDialog(
            activity,
            messageText ?: activity.getString(message),
            cancelText ?: activity.getString(Strings.cancel),
            confirmText ?: activity.getString(Strings.confirm),
            onContinue,
            onCancel
        )
    }

    fun showConfirmFromFragment(
        fragment: Fragment,
        @StringRes message: Int,
        messageText: String? = null,
        cancelText: String? = null,
        confirmText: String? = null,
        onContinue: () -> Unit,
        onCancel: () -> Unit = {}
    ) {
        // If the fragment is detached or its activity is null, the call returns silently and
        // neither callback runs.
        if (!fragment.isAdded) return
        showConfirm(
            fragment.activity ?: return,
            message,
            messageText,
            cancelText,
            confirmText,
            onContinue,
            onCancel
        )
    }
}
