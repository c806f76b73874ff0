package com.dx.show.app.init

/**
 * Outcome of the startup steps: the network setup and, if it ran, the playback license check.
 */
data class AppStartupResult(
    val network: Result<Unit>,
    val playbackLicense: Result<Int>?
)
