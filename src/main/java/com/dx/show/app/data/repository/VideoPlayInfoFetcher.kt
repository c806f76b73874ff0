/*
 * Requests play info with a GET that carries the video id as a query parameter, then parses the
 * envelope through parseApiResponse with a Gson type token. It returns the data, but a business
 * rejection or a missing payload becomes an AppException after a warning log.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserVideoPlayInfoVO
import com.dx.show.app.data.model.entities.parseApiResponse
import app.error.AppException
import app.logging.CrashLogger
import app.network.UserMomentVideoRoutes
import com.google.gson.reflect.TypeToken
import rxhttp.wrapper.param.RxHttp

/**
 * 拉视频播放信息的 suspend 加载器。
 *
 * 业务拒绝或缺少 data 时抛出 [AppException]。
 *
 * @param videoId 视频 id（保持字符串形态）
 */
internal class VideoPlayInfoFetcher(
    private val videoId: String?,
) {
    suspend operator fun invoke(): UserVideoPlayInfoVO {
        val raw = RxHttp.get(UserMomentVideoRoutes.userVideoPlayInfo.url)
            .add("videoId", videoId)
            .executeString()
        val response = raw.parseApiResponse<UserVideoPlayInfoVO>(
            "获取视频播放信息失败",
            object : TypeToken<UserVideoPlayInfoVO>() {}.type,
        )
        // Only an explicit false counts as a rejection; a null success falls through to the data
        // check.
        if (response.success == false) {
            CrashLogger.warn(
                "MediaApiResponse",
                "business rejected: operation=获取视频播放信息失败, code=${response.code}",
            )
            throw AppException.FACTORY.create(
                code = response.code ?: -1,
                rawMessage = response.msg ?: "获取视频播放信息失败",
            )
        }
        val data = response.data
        if (data == null) {
            CrashLogger.warn("MediaApiResponse", "required data missing: operation=获取视频播放信息失败")
            // A response that is not rejected but has null data, for example success true with no
            // data field, ends here with code "-1".
            throw AppException("-1", "获取视频播放信息失败")
        }
        return data
    }
}
