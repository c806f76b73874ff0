package com.dx.show.app.core.upload

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * OSS URL 构建工具 — 阿里云 OSS 虚拟托管风格访问地址。
 */
internal object OssUrlBuilder {

    /**
     * 构建文件访问 URL：bucket 作为 endpoint 主机名的子域名，objectKey 作为路径。
     */
    fun buildUploadUrl(credential: OssUploadCredential): String {
        val baseUrl = credential.endpoint.toHttpUrl()
        return baseUrl
            .newBuilder()
            .host("${credential.bucket}.${baseUrl.host}")
            .encodedPath("/")
            .addPathSegments(credential.objectKey)
            .build()
            .toString()
    }
}
