/*
 * Dismisses the dialog before asking the fragment to start a video call, in the same way as the
 * audio call listener.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.tencent.cloud.tuikit.engine.call.TUICallDefine

class VideoCallClickListener(
	private val dialog: Dialog,
	private val fragment: ConversationMessageFragment
) : View.OnClickListener {
	override fun onClick(v: View?) {
		dialog.dismiss()
		fragment.startCall(TUICallDefine.MediaType.Video)
	}
}
