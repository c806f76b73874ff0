/*
 * Runs a manual crash-log upload from the settings screen and publishes its progress through a
 * state flow; it also exposes a real-name verification check as a shared flow. submitCrashLog
 * moves the state from Idle to Uploading, updates the percent as bytes are sent, and ends in
 * Completed holding the uploader's status. clearError is the only path from Completed back to
 * Idle.
 */
package com.dx.show.app.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.upload.percentOf
import com.dx.show.app.data.repository.FaceVerifyRepository
import com.dx.show.core.base.vm.BaseViewModel
import app.crashlog.PendingCrashLogUploader
import app.crashlog.UploadError
import app.crashlog.UploadStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.logging.CrashLogger
import app.result.LoadResult
import app.result.requestAsFlow
import java.util.concurrent.CancellationException

class AppSettingsViewModel : BaseViewModel() {
    private val mutableState = MutableStateFlow<UploadState>(UploadState.Idle)
    val state: StateFlow<UploadState> = mutableState.asStateFlow()

    // running submission; a new one is not started while this one is still active
    private var uploadJob: Job? = null

    /**
     * Only a finished upload is reset; an Uploading state is left as is, so calling this during an
     * upload does not hide the progress.
     */
    fun clearError() {
        if (mutableState.value is UploadState.Completed) {
            mutableState.value = UploadState.Idle
        }
    }

    fun requestFlow(): SharedFlow<LoadResult<Boolean>> =
        requestAsFlow { type = 0; block = { FaceVerifyRepository.isRealNameVerified() } }

    fun submitCrashLog(context: Context) {
        // A call while the previous job is still active is ignored rather than queued; once that
        // job ends, the next call starts a new upload.
        if (uploadJob?.isActive == true) return
        // The application context is captured instead of the caller's, so the coroutine does not
        // hold on to an Activity for the length of the upload.
        val appContext = context.applicationContext
        uploadJob = viewModelScope.launch {
            mutableState.value = UploadState.Uploading(percent = 0)
            CrashLogger.warn(
                tag = "CrashLogUpload",
                message = "stage=manual_submission_start source=settings"
            )
            val result = try {
                PendingCrashLogUploader.getInstance().uploadCrashLog(
                    appContext,
                    fallbackSessionId = null,
                    progressListener = object : UploadProgressListener {
                        override fun onProgress(
                            uploadedBytes: Long,
                            totalBytes: Long
                        ) {
                            // Each callback replaces the state with a new Uploading whose percent
                            // comes from percentOf over the byte counts.
                            mutableState.value = UploadState.Uploading(
                                percent = percentOf(uploadedBytes, totalBytes)
                            )
                        }
                    }
                )
            } catch (cancel: CancellationException) {
                // rethrow to respect cancellation
                throw cancel
            } catch (e: Exception) {
                // Any non-cancellation exception is logged by class name only and becomes an
                // UNEXPECTED failure status, so the state still reaches Completed instead of
                // staying on Uploading.
                CrashLogger.error(
                    tag = "CrashLogUpload",
                    message = "stage=manual_submission_failed exception=${e.javaClass.simpleName}"
                )
                UploadStatus.Failed(UploadError.UNEXPECTED)
            }
            CrashLogger.warn(
                tag = "CrashLogUpload",
                message = "stage=manual_submission_finished status=${result.status}"
            )
            // Success and failure both end here, so observers read the outcome from the wrapped
            // status rather than from a separate error state.
            mutableState.value = UploadState.Completed(result)
        }
    }

    private companion object
}
