/*
 * Attaches a long-press handler that copies supplied text to the clipboard from inside a Fragment.
 * The label and text providers are called at press time, not at bind time, so the copy reflects
 * current state. startRes is shown when the trimmed text is blank, and endRes after a copy; either
 * may be null to stay silent.
 */
package com.dx.show.app.core.util

import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dx.show.app.data.model.ToastType
import app.logging.copyToClipboard
import app.toast.ToastHelper

object LongPressCopyHelper {
    fun bindLongPressCopy(
        lifecycleOwner: Fragment,
        anchorView: View,
        labelProvider: () -> String,
        @StringRes startRes: Int?,
        @StringRes endRes: Int?,
        valueProvider: () -> String,
    ) {
        anchorView.setOnLongClickListener(
            LongPressCopyListener(
                fragment = lifecycleOwner,
                labelProvider = labelProvider,
                emptyMessageRes = startRes,
                successMessageRes = endRes,
                textProvider = valueProvider,
            ),
        )
    }

    private class LongPressCopyListener(
        private val fragment: Fragment,
        private val labelProvider: () -> String,
        private val emptyMessageRes: Int?,
        private val successMessageRes: Int?,
        private val textProvider: () -> String,
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            // Every path returns true, so the long press is consumed even when the fragment is
            // detached and nothing is copied.
            val context = fragment.context ?: return true
            if (!fragment.isAdded) {
                return true
            }
            // Trimming first means text of only spaces counts as empty, and "  abc " is copied as
            // "abc".
            val text = textProvider().trim()
            if (text.isBlank()) {
                // The empty notice uses ToastType.Confirmation, while the success notice below
                // takes ToastHelper's default type.
                emptyMessageRes?.let { res ->
                    ToastHelper.showToast(
                        message = context.getString(res),
                        type = ToastType.Confirmation,
                    )
                }
                return true
            }
            context.copyToClipboard(
                text = text,
                label = labelProvider(),
            )
            successMessageRes?.let { res ->
                ToastHelper.showToast(
                    message = context.getString(res),
                )
            }
            return true
        }
    }
}
