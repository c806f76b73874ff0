package com.dx.show.app.data.repository

/** A failed app error log report, with the request, HTTP or parse failure as its cause. */
class AppErrorLogException(message: String, cause: Throwable) : Exception(message, cause)
