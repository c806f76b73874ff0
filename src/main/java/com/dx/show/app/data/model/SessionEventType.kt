package com.dx.show.app.data.model

/**
 * Kinds of account session event that AuthSessionManager.reportSessionEvent passes on. The app
 * names none yet.
 */
enum class SessionEventType
