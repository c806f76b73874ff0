/*
 * Runs the same ShortVideoEditFragment.applySubtitleInput call as SubtitleConfirmClickListener
 * when the keyboard reports Done, so both paths apply the subtitle alike.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dx.show.databinding.DialogShortVideoSubtitleInputBinding
import com.tencent.qcloud.ugckit.UGCKitVideoEffect
import com.tencent.qcloud.ugckit.module.effect.bubble.SubtitleInputListener
import kotlin.jvm.internal.Ref

class SubtitleEditorActionListener(
    val binding: DialogShortVideoSubtitleInputBinding,
    val fragment: ShortVideoEditFragment,
    val callbackRef: Ref.ObjectRef<SubtitleInputListener.Callback>,
    val dialogRef: Ref.ObjectRef<Dialog>,
    val effect: UGCKitVideoEffect,
    val callback: SubtitleInputListener.Callback,
) : TextView.OnEditorActionListener {
    override fun onEditorAction(
        view: TextView,
        actionId: Int,
        event: KeyEvent?,
    ): Boolean {
        // Only IME_ACTION_DONE triggers the apply. The view and key event are never read, so a
        // null event needs no handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ShortVideoEditFragment.applySubtitleInput(binding, fragment, callbackRef, dialogRef, effect, callback)
            // Returning true marks the action consumed, so the default Done handling does not also
            // run.
            return true
        }
        // Other actions return false so the editor keeps its default behaviour.
        return false
    }
}
