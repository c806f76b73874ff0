package com.dx.show.app.data.repository

/**
 * How ShortDramaProgressCache handles a progress save: store it locally only, or also report it to
 * the server right away.
 */
enum class ProgressSaveMode {
    PersistOnly,
    Force
}
