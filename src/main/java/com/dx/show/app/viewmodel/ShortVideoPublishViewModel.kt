/*
 * Holds all publish-page state in one flow. Each setter copies the current state with one or two
 * fields changed, while setDraft and restore replace the state outright. Upload results come back
 * through setUploadedCover and setUploadedVideo, and setCoverPath drops an uploaded cover that no
 * longer matches the path.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadedMedia
import app.model.PostVisibility
import app.model.PublishLocation
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 短视频发布页视图模型。
 *
 * ## 状态管理
 * 维护 [ShortVideoPublishUiState] 一个 StateFlow，承载发布页的全部 UI 状态：
 * 视频路径、封面路径、发布内容、可见性、地址、上传结果等。
 */
class ShortVideoPublishViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(ShortVideoPublishUiState())

    /** 短视频发布页 UI 状态流，承载视频路径、发布内容、可见性等全部页面状态 */
    val uiState: StateFlow<ShortVideoPublishUiState> = _uiState.asStateFlow()

    /** 更新带货订单信息。如果订单 ID 与原来不同返回 true */
    fun updateProduct(orderId: Long, productName: String): Boolean {
        // This is read before the update so the return value compares against the previous order.
        // For example, choosing order 5 again when 5 is already set returns false.
        val oldId = _uiState.value.promotionOrderId
        _uiState.update {
            it.copy(promotionOrderId = orderId, promotionProductName = productName)
        }
        return oldId != orderId
    }

    /** 设置发布页初始状态（视频、封面与草稿 ID），其余状态重置。 */
    fun setDraft(videoPath: String, coverPath: String, draftId: String) {
        // Building a new state resets every field except these three to the state's defaults,
        // including content, product and upload results.
        _uiState.value = ShortVideoPublishUiState(
            videoPath = videoPath,
            coverPath = coverPath,
            draftId = draftId
        )
    }

    /** 整体替换发布页状态 */
    fun restore(state: ShortVideoPublishUiState) {
        // Nothing is merged: the given state replaces every field, including upload results.
        _uiState.value = state
    }

    /** 封面上传成功后记录上传结果 */
    fun setUploadedCover(result: UploadedMedia) {
        _uiState.update { it.copy(uploadedCover = result) }
    }

    /** 视频上传成功后，同步设置 mediaId 和上传结果 */
    fun setUploadedVideo(result: UploadedMedia) {
        // This also overwrites any ID set earlier through setUploadedMediaId with the one from
        // this result.
        _uiState.update { it.copy(uploadedMediaId = result.mediaId, uploadedVideo = result) }
    }

    /** 设置编辑后的封面路径（封面变更时清除已上传封面） */
    fun setCoverPath(coverPath: String) {
        // Passing the current path again keeps the existing uploaded cover, and any other path
        // clears it.
        _uiState.update {
            it.copy(
                coverPath = coverPath,
                // 封面路径变化时清除已上传的封面
                uploadedCover = if (it.coverPath == coverPath) it.uploadedCover else null
            )
        }
    }

    /** 设置媒体上传会话 */
    fun setUploadSession(session: MediaUploadSession) {
        _uiState.update { it.copy(uploadSession = session) }
    }

    /** 实时同步发布输入框内容 */
    fun setContent(content: String) {
        _uiState.update { it.copy(content = content) }
    }

    /** 设置地址（允许为 null 表示不添加地址） */
    fun setLocation(location: PublishLocation?) {
        _uiState.update { it.copy(location = location) }
    }

    /** 设置已上传媒体 ID */
    fun setUploadedMediaId(uploadedMediaId: String) {
        _uiState.update { it.copy(uploadedMediaId = uploadedMediaId) }
    }

    /** 设置发布可见性 */
    fun setVisibility(visibility: PostVisibility) {
        _uiState.update { it.copy(visibility = visibility) }
    }
}
