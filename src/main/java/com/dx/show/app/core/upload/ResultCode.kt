package com.dx.show.app.core.upload

/**
 * The failure of a file upload, with the SDK's error as its cause when there is one.
 */
class ResultCode(message: String, cause: Throwable? = null) : Exception(message, cause)
