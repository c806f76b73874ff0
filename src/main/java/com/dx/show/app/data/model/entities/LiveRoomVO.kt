/*
 * Holds one live room as parsed from JSON, with viewer counts, timestamps kept as raw strings and
 * a preview list of online viewers. Each annotated field takes its primary key or the listed
 * alternate key, so payloads using either name fill the same property. The getters below derive
 * values from the stored fields without keeping any state of their own.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

/**
 * 直播间信息视图对象
 */
data class LiveRoomVO(
    /**
     * 房间 ID
     */
    @SerializedName(value = "roomId", alternate = ["id"])
    val roomId: String = "",

    /**
     * 主播用户 ID
     */
    val anchorId: String = "",

    /**
     * 主播展示号
     */
    val anchorShowId: String = "",

    /**
     * 主播昵称
     */
    @SerializedName(value = "anchorNickname", alternate = ["anchorNick"])
    val anchorNick: String = "",

    /**
     * 主播头像
     */
    val anchorAvatar: String = "",

    /**
     * 是否已关注主播
     */
    val following: Boolean = false,

    /**
     * 标题
     */
    val title: String = "",

    /**
     * 封面地址
     */
    val coverUrl: String = "",

    /**
     * 简介
     */
    @SerializedName(value = "description", alternate = ["notice"])
    val description: String = "",

    /**
     * 流名称
     */
    val streamName: String = "",

    /**
     * 群组 ID
     */
    val groupId: String? = null,

    /**
     * 直播状态，见 LiveRoomStatus
     */
    val liveStatus: Int = LiveRoomStatus.PREPARING.value,

    /**
     * 审核状态
     */
    val auditStatus: Int = 0,

    /**
     * 可见性
     */
    val visibility: Int = 1,

    /**
     * 计划开播时间
     */
    val plannedStartTime: String? = null,

    /**
     * 实际开播时间
     */
    val actualStartTime: String? = null,

    /**
     * 实际结束时间
     */
    val actualEndTime: String? = null,

    /**
     * 中断时间
     */
    val interruptTime: String? = null,

    /**
     * 重连到期时间
     */
    val reconnectExpireTime: String? = null,

    /**
     * 创建时间
     */
    val createTime: String? = null,

    /**
     * 累计观看次数（总浏览）
     */
    val viewCount: Long = 0,

    /**
     * 去重观看人数
     */
    val uniqueViewerCount: Long = 0,

    /**
     * 外场累计观看人次
     */
    val outsideViewCount: Long = 0,

    /**
     * 峰值在线
     */
    val peakOnlineCount: Long = 0,

    /**
     * 外场峰值在线
     */
    val outsidePeakOnlineCount: Long = 0,

    /**
     * 当前在线
     */
    val onlineCount: Long = 0,

    /**
     * 当前外场在线
     */
    val outsideOnlineCount: Long = 0,

    /**
     * 当前房间在线
     */
    val roomOnlineCount: Long = 0,

    /**
     * 在线用户预览
     */
    val viewerPreviews: List<LiveViewerPreviewVO> = emptyList()
) {
    /**
     * An alias with no backing field, so it always matches roomId and Gson never writes it as a
     * separate key.
     */
    val id: String get() = roomId

    val notice: String get() = description

    /**
     * Builds a new LiveMetrics on each read: viewCount becomes pv and uniqueViewerCount becomes
     * uv. For example, 120 views from 45 unique viewers gives pv 120 and uv 45.
     */
    val metrics: LiveMetrics
        get() = LiveMetrics(onlineCount = onlineCount, pv = viewCount, uv = uniqueViewerCount)

    /**
     * This is fixed at STANDARD, whatever the parsed data holds.
     */
    val roomMode: LiveRoomMode get() = LiveRoomMode.STANDARD

    /**
     * Converts the raw liveStatus integer through LiveRoomStatus.from on each read.
     */
    val roomStatus: LiveRoomStatus get() = LiveRoomStatus.from(liveStatus)
}
