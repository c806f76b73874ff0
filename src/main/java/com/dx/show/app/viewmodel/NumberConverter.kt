/*
 * Models an upload's state as idle, in progress with a progress value, or completed with a status.
 */
package com.dx.show.app.viewmodel

import app.crashlog.UploadStatus

sealed interface NumberConverter {
    data object Idle : NumberConverter
    data class Uploading(val progress: Int) : NumberConverter
    data class Completed(val result: UploadStatus) : NumberConverter
}
