/*
 * Wraps three face-verification repository calls with request, each returning a SharedFlow of
 * RequestResult. Submitting identity and fetching the result set loadingMode 1 with a tag, while
 * the status check uses loadingMode 0 and no tag. The certifyId and verified fields are never read
 * or written here.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.FaceVerifyRepository
import com.dx.show.app.data.repository.FaceVerifyResult
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.SharedFlow
import app.result.RequestResult
import app.result.request

/**
 * 实名认证 ViewModel
 *
 * 负责人脸核身相关请求。
 */
class IdentityVerificationViewModel : BaseViewModel() {

    /** 核身流程的 certifyId */
    var certifyId: String? = null

    /** 当前是否已通过认证 */
    var verified: Boolean = false

    /**
     * 获取核身结果
     */
    fun fetchVerifyResult(certifyId: String): SharedFlow<RequestResult<FaceVerifyResult>> = request {
        loadingMode = 1
        tag = "正在确认身份认证结果"
        // The method parameter is passed, not the certifyId field.
        block = { FaceVerifyRepository.fetchVerifyResult(certifyId) }
    }

    /**
     * 提交身份信息
     */
    fun submitIdentity(
        realName: String,
        idCard: String,
        metaInfo: String
    ): SharedFlow<RequestResult<String>> = request {
        loadingMode = 1
        tag = "正在准备身份认证"
        block = { FaceVerifyRepository.startCertify(realName, idCard, metaInfo) }
    }

    /**
     * 检查实名认证状态
     */
    fun checkVerifyAvailable(): SharedFlow<RequestResult<Boolean>> = request {
        loadingMode = 0
        block = { FaceVerifyRepository.isRealNameVerified() }
    }
}
