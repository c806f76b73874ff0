/*
 * Runs the profile-editing screen. Nickname, gender and signature edits go through
 * submitProfileUpdate, which saves the change, refreshes the session's user profile and emits a
 * ProfileUpdated event followed by a toast. Avatar edits upload a local image file and report
 * progress. The loading and progress flows show UI state, and the events flow carries one-off
 * messages. pendingUpload keeps an upload session tied to a file path, so a retry with the same
 * path reuses that session.
 */
package com.dx.show.app.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.upload.percentOf
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.ImageUploadBizType
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadUsage
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.UpdateUserProfileRequest
import com.dx.show.app.data.repository.UserProfileRepository
import com.dx.show.app.data.repository.UserProfileUpdateVO
import com.dx.show.core.base.vm.BaseViewModel
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MineProfileInfoViewModel : BaseViewModel() {

    /**
     * One-off events read from events. Toast uses Confirmation unless a type is given.
     */
    sealed interface UiEvent {
        data class ProfileUpdated(val loginResult: LoginResult) : UiEvent
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : UiEvent
    }

    /**
     * Holds the refreshed login and the audit outcome together, so onSuccess can emit both events
     * from one runCatching result.
     */
    private data class ProfileSubmitResult(
        val loginResult: LoginResult,
        val auditResult: UserProfileUpdateVO,
    )

    /**
     * True while a profile submit or avatar upload runs. submitProfileUpdate drops new requests
     * while it is set.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Null until the first avatar upload. It is set to 0 at start, then to listener percentages,
     * then to 100 on success. A failure leaves the last value in place.
     */
    private val _progress = MutableStateFlow<Int?>(null)
    val progress: StateFlow<Int?> = _progress.asStateFlow()

    /**
     * The extra buffer lets tryEmit in updateGender succeed without suspending while there is
     * room. With no replay, events emitted when nothing is collecting are lost.
     */
    private val _events = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<UiEvent> = _events.asSharedFlow()

    /**
     * The file path paired with its upload session. It is set when a session is created or
     * returned by UploadFailedException, and cleared after a successful upload.
     */
    private var pendingUpload: Pair<String, MediaUploadSession>? = null

    // 中文注释：构建资料变更提示文案,区分审核中、通过与驳回
    private fun buildUpdateMessage(vo: UserProfileUpdateVO, fieldLabel: String): String =
        when (vo.auditStatus) {
            // Status 0 means under review and 1 means applied. Status 2 adds the rejection reason,
            // and any other value gets the generic pending text.
            0 -> "${fieldLabel}已提交审核，通过后生效"
            1 -> "${fieldLabel}修改成功"
            2 -> buildRejectionMessage(vo, fieldLabel)
            else -> "${fieldLabel}已提交审核，请稍后查看结果"
        }

    /**
     * Rejections (status 2) show as Confirmation, and every other status shows as Notice.
     */
    private fun toastTypeFor(vo: UserProfileUpdateVO): ToastType =
        if (vo.auditStatus == 2) ToastType.Confirmation else ToastType.Notice

    private fun buildRejectionMessage(vo: UserProfileUpdateVO, fieldLabel: String): String {
        // The reason is the first item with status 2 and a non-blank auditResult, otherwise the
        // non-blank vo.message. For example, items [status 1 "a", status 2 "", status 2 "b"] give
        // "b".
        val audit =
            vo.items.orEmpty()
                .asSequence()
                .filter { it.auditStatus == 2 }
                .mapNotNull { it.auditResult?.takeIf { result -> result.isNotBlank() } }
                .firstOrNull()
                ?: vo.message?.takeIf { it.isNotBlank() }
        return if (audit.isNullOrBlank()) {
            "${fieldLabel}审核未通过，请修改后重试"
        } else {
            "${fieldLabel}审核未通过：$audit"
        }
    }

    fun updateNickname(nickname: String) {
        val request = UpdateUserProfileRequest(nickname = nickname)
        submitProfileUpdate(request, "昵称")
    }

    fun updateGender(gender: String) {
        val genderInt = genderToCode(gender)
        // An unmapped gender string shows a toast and starts no request.
        if (genderInt == null) {
            _events.tryEmit(UiEvent.Toast("性别信息异常"))
            return
        }
        val request = UpdateUserProfileRequest(sex = genderInt)
        submitProfileUpdate(request, "性别")
    }

    fun updateSignature(signature: String) {
        val request = UpdateUserProfileRequest(signature = signature)
        submitProfileUpdate(request, "个性签名")
    }

    fun updateAvatar(context: Context, path: String) {
        viewModelScope.launch {
            _loading.value = true
            _progress.value = 0
            try {
                // The session is reused only when the pending path matches. Otherwise a new
                // session is created and recorded before uploading, so a failed attempt still
                // leaves it in place for the retry.
                val session = pendingUpload?.takeIf { it.first == path }?.second
                    ?: MediaUploadManager.ensureSession(null)
                        .also { pendingUpload = path to it }
                // 本地文件在IO线程上传
                withContext(Dispatchers.IO) {
                    MediaUploadManager.uploadImage(
                        context = context.applicationContext,
                        filePath = path,
                        title = File(path).name,
                        bizType = ImageUploadBizType.AVATAR,
                        uploadSession = session,
                    )
                }
                UploadUseCase(context)
                    .upload(
                        filePath = path,
                        session = session,
                        usage = UploadUsage.IMAGE,

                        listener = object : UploadProgressListener {
                            override fun onProgress(uploadedBytes: Long, totalBytes: Long) {
                                val percent = percentOf(uploadedBytes, totalBytes)
                                _progress.value = percent
                            }
                        },
                        requireCallback = true,
                    )

                // This is reached only after both upload calls return without throwing.
                pendingUpload = null
                // Refreshes the session profile. Its result is not used here, and no
                // ProfileUpdated event is emitted for avatars.
                AuthSessionManager.refreshCurrentUserProfile(false)
                _progress.value = 100
            } catch (e: UploadFailedException) {
                // Keeps the session carried by the exception, so retrying the same path continues
                // with it.
                pendingUpload = path to e.session
                _events.emit(UiEvent.Toast("本次操作失败，请提交重试"))
            } catch (throwable: Throwable) {
                // Rethrows cancellation so the coroutine ends instead of showing an error toast.
                if (throwable is CancellationException) throw throwable
                CrashLogger.error(throwable)
                _events.emit(
                    UiEvent.Toast(
                        throwable.message ?: "上传头像失败"
                    )
                )
            } finally {
                // Keeps loading visible for 400 ms after the upload ends, so a final progress of
                // 100 can be seen.
                kotlinx.coroutines.delay(400)
                _loading.value = false
            }
        }.invokeOnCompletion {
            // Logs, under LOG_TAG, any non-cancellation exception that escaped the coroutine.
            if (it != null && it !is CancellationException) {
                CrashLogger.error(LOG_TAG, "updateAvatar failed", it)
            }
        }
    }

    // 中文注释：统一处理资料更新调用与审核提示
    private fun submitProfileUpdate(request: UpdateUserProfileRequest, label: String) {
        viewModelScope.launch {
            // There is no suspension between this check and the set below. A second call made
            // while one is running is dropped without a toast.
            if (_loading.value) return@launch
            _loading.value = true
            runCatching {
                // The update is sent first and the profile is refreshed afterwards. A null refresh
                // becomes an exception whose message is shown in the failure toast.
                val audit = UserProfileRepository.updateProfile(request)
                val login =
                    AuthSessionManager.refreshCurrentUserProfile()
                        ?: error("刷新用户资料失败")
                ProfileSubmitResult(
                    loginResult = login,
                    auditResult = audit,
                )
            }.onSuccess { submitResult ->
                _events.emit(UiEvent.ProfileUpdated(submitResult.loginResult))
                // The toast is emitted after ProfileUpdated, with text and type taken from the
                // audit result.
                _events.emit(
                    UiEvent.Toast(
                        message = buildUpdateMessage(submitResult.auditResult, label),
                        type = toastTypeFor(submitResult.auditResult),
                    ),
                )
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                // Failures are logged, and the exception message is toasted, or the fallback text
                // if the message is null.
                CrashLogger.error(throwable)
                _events.emit(
                    UiEvent.Toast(
                        throwable.message ?: "资料更新失败",
                    ),
                )
            }
            // Reset after both the success and failure paths, since neither rethrows except on
            // cancellation.
            _loading.value = false
        }.invokeOnCompletion {
            if (it != null && it !is CancellationException) {
                CrashLogger.error(LOG_TAG, "submitProfileUpdate failed", it)
            }
        }
    }

    // 中文注释：将UI层的性别描述映射为接口需要的枚举值
    private fun genderToCode(gender: String): Int? =
        when (gender) {
            "Gender_Type_Male", "1" -> 1
            "Gender_Type_Female", "2" -> 2
            else -> null
        }

    private fun isHttpUrl(url: String): Boolean =
        url.startsWith("http://") || url.startsWith("https://")

    companion object {
        // Tag for the invokeOnCompletion logging in both launches.
        private const val LOG_TAG = "ProfileRefresh"
    }
}
