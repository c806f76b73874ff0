/*
 * Backs a contact detail screen: it loads a user's profile, friendship status and a few preview
 * media items, sends friend requests, and mirrors friendship changes pushed by FriendRepository.
 * All screen data sits in one StateFlow, replaced either by copy or by a fresh
 * ContactDetailUiState, while one-off toasts go out through a SharedFlow. loadProfile runs the
 * friendship and media lookups in parallel, and lastProfileId lets finished work detect that a
 * newer profile took over. addFriend and refreshFriendState only adjust the friendship flags of
 * the state that is already loaded.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import app.model.ContactDetailMediaItem
import app.model.ContactDetailProfile
import com.dx.show.app.core.util.VisibilityRules
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.UserMomentMediaVO
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.FriendStatus
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class ContactDetailViewModel : BaseViewModel() {

    /**
     * The whole screen is rendered from this state; isAddingFriend doubles as the guard that
     * blocks repeated addFriend calls.
     */
    data class ContactDetailUiState(
        val profile: ContactDetailProfile? = null,
        val mediaItems: List<ContactDetailMediaItem> = emptyList(),
        val isFriend: Boolean = false,
        val isSelf: Boolean = false,
        val friendRequestPending: Boolean = false,
        val isLoading: Boolean = false,
        val isAddingFriend: Boolean = false,
        val errorMessage: String? = null
    )

    sealed interface UiEvent {
        /**
         * Toasts default to Confirmation; only a successful addFriend uses Notice.
         */
        data class Toast(val message: String, val type: ToastType = ToastType.Confirmation) : UiEvent
    }

    private val _uiState = MutableStateFlow(ContactDetailUiState())
    val uiState: StateFlow<ContactDetailUiState> = _uiState.asStateFlow()

    /**
     * With no replay, an event emitted while nobody collects is dropped; the extra buffer lets
     * emit return without suspending for up to four events that slow collectors have not yet
     * taken.
     */
    private val _events = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<UiEvent> = _events.asSharedFlow()

    /**
     * Blank until the first accepted loadProfile; used both to skip duplicate loads and to discard
     * results of a superseded load.
     */
    private var lastProfileId: String = ""

    init {
        viewModelScope.launch {
            // Only the entry keyed by the currently shown profile's userId matters; updates
            // without that key leave the state untouched.
            FriendRepository.friendshipRelationStates.collect { states ->
                val userId = _uiState.value.profile?.userId.orEmpty()
                val status = states[userId] ?: return@collect
                setFriendState(status)
            }
        }
    }

    /**
     * Every branch clears isAddingFriend, so a repository update also ends an add that is still in
     * flight.
     */
    fun setFriendState(state: FriendStatus) {
        _uiState.value = when (state) {
            FriendStatus.FRIEND -> _uiState.value.copy(
                isFriend = true,
                friendRequestPending = false,
                isAddingFriend = false
            )
            FriendStatus.REQUEST_PENDING -> _uiState.value.copy(
                isFriend = false,
                friendRequestPending = true,
                isAddingFriend = false
            )
            FriendStatus.NOT_FRIEND -> _uiState.value.copy(
                isFriend = false,
                friendRequestPending = false,
                isAddingFriend = false
            )
        }
    }

    fun addFriend() {
        val profile = _uiState.value.profile
        val userId = profile?.userId.orEmpty()
        // Blank ids, the user's own profile, existing friends and an add already running all
        // return without a network call.
        if (userId.isBlank() || _uiState.value.isSelf || _uiState.value.isFriend || _uiState.value.isAddingFriend) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isAddingFriend = true)
            try {
                val response = FriendRepository.addFriend(userId)
                // Result code 30539: a friend request was sent instead of the friend being added directly
                val isPending = response.resultCode == FriendRepository.FRIEND_CONFIRM_REQUIRED_RESULT_CODE
                // Any result code other than the confirm-required one counts as a direct add, e.g.
                // pending gives isFriend=false and friendRequestPending=true.
                _uiState.value = _uiState.value.copy(
                    isFriend = !isPending,
                    friendRequestPending = isPending,
                    isAddingFriend = false
                )
                _events.emit(
                    UiEvent.Toast(
                        message = if (isPending) "已发送好友申请" else "添加好友成功",
                        type = ToastType.Notice
                    )
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                CrashLogger.error(error)
                // Only the in-progress flag is reset, so friendship flags keep their earlier
                // values after a failure.
                _uiState.value = _uiState.value.copy(isAddingFriend = false)
                _events.emit(UiEvent.Toast(error.message ?: "添加好友失败"))
            }
        }
    }

    fun loadProfile(profile: ContactDetailProfile, forceRefresh: Boolean) {
        val profileId = profile.userId.trim()
        if (profileId.isBlank()) return
        val existing = _uiState.value
        // A load already running blocks every new call, including forced ones and calls for
        // another user.
        if (existing.isLoading) return
        // Without forceRefresh, asking again for the same trimmed id is ignored once a profile has
        // been shown.
        if (!forceRefresh && lastProfileId == profileId && existing.profile != null) return

        lastProfileId = profileId
        viewModelScope.launch {
            // The state is rebuilt rather than copied, so media, isSelf and the friend flags of
            // any earlier profile are cleared while loading.
            _uiState.value = ContactDetailUiState(
                profile = profile,
                isLoading = true,
                errorMessage = null
            )
            try {
                // With no login result the id is empty, and since profileId is non-blank isSelf
                // ends up false.
                val loginUserId = AuthSessionManager.getLoginResult()?.userId?.trim().orEmpty()
                val isSelf = profileId == loginUserId
                // Both helpers catch every error except cancellation, so these awaits yield values
                // and the two lookups run at the same time.
                val (isFriend, mediaItems) = supervisorScope {
                    val friendDeferred = async { resolveFriendship(profile, isSelf) }
                    val mediaDeferred = async { loadMediaItems(profileId) }
                    friendDeferred.await() to mediaDeferred.await()
                }
                // Drops the result if a later loadProfile changed lastProfileId meanwhile.
                if (lastProfileId != profileId) return@launch
                val relationState = FriendRepository.getRelationState(profileId)
                _uiState.value = ContactDetailUiState(
                    profile = profile,
                    mediaItems = mediaItems,
                    isFriend = FriendRepository.isFriendOrDefault(profileId, isFriend),
                    isSelf = isSelf,
                    friendRequestPending = relationState == FriendStatus.REQUEST_PENDING,
                    isLoading = false,
                    errorMessage = null
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                CrashLogger.error(error)
                if (lastProfileId != profileId) return@launch
                // On failure the profile stays visible with an error message but no media or
                // friend flags.
                _uiState.value = ContactDetailUiState(
                    profile = profile,
                    isLoading = false,
                    errorMessage = error.message ?: "获取用户信息失败"
                )
                _events.emit(UiEvent.Toast(error.message ?: "获取用户信息失败"))
            }
        }
    }

    fun refreshFriendState() {
        val profile = _uiState.value.profile ?: return
        val profileId = profile.userId
        if (profileId.isBlank() || _uiState.value.isSelf) return
        viewModelScope.launch {
            val isFriend = try {
                FriendRepository.checkIsFriend(profileId)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                CrashLogger.error(error)
                return@launch
            }
            val state = _uiState.value
            // Applies the answer only if the screen still shows the same user.
            if (state.profile?.userId == profile.userId) {
                _uiState.value = state.copy(
                    isFriend = isFriend,
                    friendRequestPending = if (isFriend) false else state.friendRequestPending
                )
            }
        }
    }

    /**
     * Order of sources: the repository's stored relation, then the profile's own flag, then a
     * network check, falling back to the flag on error; self always yields false.
     */
    private suspend fun resolveFriendship(profile: ContactDetailProfile, isSelf: Boolean): Boolean {
        if (isSelf) return false
        val userId = profile.userId
        val relationState = FriendRepository.getRelationState(userId)
        if (relationState != null) {
            return when (relationState) {
                FriendStatus.FRIEND -> true
                FriendStatus.REQUEST_PENDING,
                FriendStatus.NOT_FRIEND -> false
            }
        }
        return try {
            // Short-circuits, so no network call is made when the profile already says true.
            profile.isFriend == true || FriendRepository.checkIsFriend(userId)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            CrashLogger.error(error)
            profile.isFriend == true
        }
    }

    private suspend fun loadMediaItems(userId: String): List<ContactDetailMediaItem> {
        return try {
            // Null cursors request only the first page of moments.
            val resp = ContentRepository.fetchUserMomentPage(userId = userId, cursorTime = null, cursorId = null)
            // The lazy sequence stops reading records once MEDIA_LIMIT items exist, e.g. two
            // moments with two usable media each give the first moment's two plus one from the
            // second.
            resp.records.asSequence()
                .filter { VisibilityRules.isPublicApproved(it.visibility, it.auditStatus) }
                .flatMap { record ->
                    record.mediaList
                        .sortedBy { it.sort }
                        .asSequence()
                        .mapNotNull { media -> toMediaItem(media, record.id?.toString().orEmpty()) }
                }
                .take(MEDIA_LIMIT)
                .toList()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            CrashLogger.error(error)
            emptyList()
        }
    }

    private fun toMediaItem(media: UserMomentMediaVO, momentId: String): ContactDetailMediaItem? {
        val isVideo = media.mediaType == 2
        // Only types 1 and 2 are kept; type 2 is treated as video.
        if (media.mediaType != 1 && !isVideo) return null
        val mediaUrl = if (isVideo) {
            val coverUrl = media.coverUrl.orEmpty()
            // Videos preview with their cover when one exists and fall back to the media URL
            // otherwise.
            if (coverUrl.isNotBlank()) coverUrl else media.mediaUrl.orEmpty()
        } else {
            media.mediaUrl.orEmpty()
        }
        if (mediaUrl.isBlank()) return null
        // Without a media id a composite key is built, e.g. moment "42", sort 0, URL "u" gives
        // "42-0-u".
        val mediaId = media.id?.toString().orEmpty().ifBlank { "$momentId-${media.sort}-$mediaUrl" }
        return ContactDetailMediaItem(
            id = mediaId,
            previewUrl = mediaUrl,
            isVideo = isVideo
        )
    }

    companion object {
        /**
         * Maximum number of preview items shown on the detail screen.
         */
        private const val MEDIA_LIMIT = 3
    }
}
