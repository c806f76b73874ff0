package com.dx.show.app.data.repository

/** Whether playback progress is only kept locally, or also reported even when unchanged. */
enum class ProgressSaveMode {
    PersistOnly,
    Force
}
