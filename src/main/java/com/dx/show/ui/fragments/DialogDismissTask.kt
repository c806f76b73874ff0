/*
 * Starts the shared countdown timer when run, but only while the dialog is still showing.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.dx.show.app.core.util.CountdownTimer
import kotlin.jvm.internal.Ref

class DialogDismissTask(
    private val view: View,
    private val dialog: Dialog,
    private val ref: Ref.ObjectRef<CountdownTimer?>
) : java.lang.Runnable {
    override fun run() {
        if (dialog.isShowing) {
            // The reference is read when the task runs, so a timer set after posting is used, and
            // a null one is skipped.
            ref.element?.start()
        }
    }

}
