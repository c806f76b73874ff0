package com.dx.show.app.viewmodel

import app.crashlog.UploadStatus

/** Progress of a crash-log upload started from the settings screen. */
sealed interface UploadState {
    data object Idle : UploadState
    data class Uploading(val percent: Int) : UploadState
    data class Completed(val result: UploadStatus) : UploadState
}
