/*
 * Holds an upload's usage and file name, with the title defaulting to null.
 */
package com.dx.show.app.data.model.entities

data class TencentUploadRequest(
    val usage: UploadUsage,
    val fileName: String,
    val title: String? = null,
)
