/*
 * Collects the show-resource routes for video, image and object-storage uploads, all user-scoped;
 * config, upload check and the upload token are GET with query parameters, and the rest are JSON
 * POSTs.
 */
package app.network

object VodResourceRoutes {
    val vodConfig = Route("/show-resource/vod/config", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    /**
     * The tencent-vod upload and confirm routes share one path prefix.
     */
    val tencentVodUpload = Route("/show-resource/tencent-vod/upload", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val tencentVodConfirm = Route("/show-resource/tencent-vod/confirm", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val mediaUploadVideo = Route("/show-resource/media/upload/video", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val mediaUploadRefresh = Route("/show-resource/media/upload/refresh", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val vodPlayInfo = Route("/show-resource/vod/play-info", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val vodImageInfo = Route("/show-resource/vod/image-info", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val vodUploadImage = Route("/show-resource/vod/upload/image", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    /**
     * Upload check and the token fetch are reads, so they use GET.
     */
    val vodUploadCheck = Route("/show-resource/vod/upload/check", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val ossStsUploadToken = Route("/show-resource/oss/sts/upload-token", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
}
