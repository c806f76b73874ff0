/*
 * Declares two suspending upload calls: requestUpload turns a request into upload parameters, and
 * confirmUpload returns a confirmation for an upload ID.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.TencentUploadConfirmation
import com.dx.show.app.data.model.entities.TencentUploadParameters
import com.dx.show.app.data.model.entities.TencentUploadRequest

interface TencentUploadRepository {
    suspend fun requestUpload(request: TencentUploadRequest): TencentUploadParameters
    suspend fun confirmUpload(uploadId: String): TencentUploadConfirmation
}
