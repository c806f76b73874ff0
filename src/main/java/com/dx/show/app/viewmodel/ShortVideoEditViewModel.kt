/*
 * Holds a Tencent editor session across re-creation of the editing screen. The screen stores its
 * editor and edit settings with retainSession and takes them back with retainedSession, which
 * returns a stored session only once. If the view model is cleared while it still holds a session,
 * it detaches and releases that editor and clears the shared SDK instance and effect config.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.qcloud.ugckit.module.effect.Config
import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK
import com.tencent.ugc.TXVideoEditer

class ShortVideoEditViewModel : BaseViewModel() {

    data class RetainedSession(
        val editor: TXVideoEditer,
        val coverPath: String,
        val mediaDurationMs: Long,
        val editsApplied: Boolean,
        val cutOnlyMode: Boolean,
        val videoRotation: Int,
        val effectType: Int?,
        val hasCutter: Boolean,
        val originalDurationMs: Long,
        val originalRotation: Int,
        val resumePlayback: Boolean
    )

    private var session: RetainedSession? = null

    fun retainSession(session: RetainedSession) {
        this.session = session
    }

    fun retainedSession(): RetainedSession? {
        val currentSession = session
        // Clearing the field hands ownership to the caller, so onCleared will not release an
        // editor that is back in use.
        session = null
        return currentSession
    }

    override fun onCleared() {
        session?.let {
            session = null
            VideoEditerSDK.getInstance().detachEditor(it.editor)
            try {
                it.editor.release()
            } catch (e: Exception) {
                CrashLogger.error("ShortVideoEdit", "Retained Tencent editor release failed", e)
            } finally {
                VideoEditerSDK.getInstance().clear()
                Config.getInstance().clearConfig()
            }
        }
        super.onCleared()
    }
}
