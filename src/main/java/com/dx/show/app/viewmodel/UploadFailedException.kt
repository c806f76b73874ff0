package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.MediaUploadSession

/**
 * An upload that failed inside [session]. The session is carried so that a retry of the same file
 * reuses it (a file already confirmed in it is not sent again).
 */
class UploadFailedException(val session: MediaUploadSession, cause: Throwable) :
    Exception(cause.message, cause)
