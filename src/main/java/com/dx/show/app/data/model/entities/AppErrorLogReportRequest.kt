/*
 * Immutable value holding a single file URL string, with equals, hashCode and copy generated by
 * the data class.
 */
package com.dx.show.app.data.model.entities

data class AppErrorLogReportRequest(
    val fileUrl: String
)
