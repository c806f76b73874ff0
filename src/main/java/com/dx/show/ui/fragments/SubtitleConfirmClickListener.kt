/*
 * Forwards any click to ShortVideoEditFragment.applySubtitleInput with the arguments given at
 * construction. The clicked view itself is ignored.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.dx.show.databinding.DialogShortVideoSubtitleInputBinding
import com.tencent.qcloud.ugckit.UGCKitVideoEffect
import com.tencent.qcloud.ugckit.module.effect.bubble.SubtitleInputListener
import kotlin.jvm.internal.Ref

/**
 * The Ref.ObjectRef holders are mutable boxes, so applySubtitleInput sees whatever they contain at
 * click time, not at construction.
 */
class SubtitleConfirmClickListener(
    val binding: DialogShortVideoSubtitleInputBinding,
    val fragment: ShortVideoEditFragment,
    val callbackRef: Ref.ObjectRef<SubtitleInputListener.Callback>,
    val dialogRef: Ref.ObjectRef<Dialog>,
    val effect: UGCKitVideoEffect,
    val callback: SubtitleInputListener.Callback,
) : View.OnClickListener {
    override fun onClick(view: View) {
        ShortVideoEditFragment.applySubtitleInput(binding, fragment, callbackRef, dialogRef, effect, callback)
    }
}
