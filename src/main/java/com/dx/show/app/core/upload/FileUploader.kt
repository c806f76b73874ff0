package com.dx.show.app.core.upload

/**
 * 文件上传实现接口。
 */
internal interface FileUploader {
    /**
     * 使用给定凭证上传文件。
     */
    suspend fun upload(
        request: OssFileUploadRequest,
        credential: OssUploadCredential
    ): OssFileUploadResult
}
