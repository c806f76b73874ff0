/*
 * Reports an upload's outcome: identifiers for the stored file and the URL where it can be
 * fetched.
 */
package com.dx.show.app.data.model.entities

data class TencentUploadConfirmation(
    val fileId: String = "",
    val mediaId: String? = null,
    val fileUrl: String = ""
)
