/*
 * Holds the status code and message returned after reporting an app error log.
 */
package com.dx.show.app.data.repository

data class AppErrorLogReportResponse(
    val code: Int,
    val message: String,
)
