/*
 * Handles a click by dismissing the dialog first, then asking the fragment to start an audio call.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.tencent.cloud.tuikit.engine.call.TUICallDefine

class AudioCallClickListener(
	private val dialog: Dialog,
	private val fragment: ConversationMessageFragment
) : View.OnClickListener {
	override fun onClick(v: View?) {
		dialog.dismiss()
		fragment.startCall(TUICallDefine.MediaType.Audio)
	}
}
