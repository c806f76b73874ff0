package com.dx.show.app.viewmodel

/** What a carrier one-tap SDK callback code means for the waiting token request (parseProgressEvent). */
enum class ProgressEvent { ENVIRONMENT_READY, PROGRESS_EVENT, TOKEN_READY }
