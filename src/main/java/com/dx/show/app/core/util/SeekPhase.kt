package com.dx.show.app.core.util

/** The steps of a seek gesture on a progress bar. */
enum class SeekPhase {
    START,
    MOVE,
    END,
    CANCEL
}
