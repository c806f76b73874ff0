/*
 * Keeps the list of incoming friend applications for a new-contacts screen and lets the user
 * accept, reject, ignore or clear them. Loads pull the application list from FriendRepository,
 * keep only incoming ones, sort them newest first, join them with user profiles, and publish them
 * as items. A keyed map holds the raw applications that the action methods need. After
 * startListening, a repository listener reloads or prunes the list on friendship events, and
 * stopListening or onCleared detaches it. Actions run in viewModelScope, log failures, report the
 * outcome through toast events, and rethrow cancellation.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.logging.CrashLogger
import app.model.NewContactItem
import app.resources.DrawableIds

class NewContactsViewModel : BaseViewModel() {
    /**
     * One-shot messages for the screen. Successful actions use the Notice type, and failures fall
     * back to the default Confirmation type.
     */
    sealed interface ViewEvent {
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : ViewEvent
    }

    /**
     * Each key sits next to its application, and the items follow the same order, so the map and
     * the list are built in a single pass.
     */
    data class LoadedApplications(
        val applications: List<Pair<String, V2TIMFriendApplication>>,
        val items: List<NewContactItem>
    )

    private val mutableItems = MutableStateFlow<List<NewContactItem>>(emptyList())
    val items: StateFlow<List<NewContactItem>> = mutableItems.asStateFlow()

    /**
     * With no replay, events emitted while nothing is collecting are lost. The extra buffer lets
     * up to four events wait for a slow collector before emit suspends.
     */
    private val mutableEvents = MutableSharedFlow<ViewEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<ViewEvent> = mutableEvents.asSharedFlow()

    /**
     * Keyed by buildApplicationKey, and these keys are also the NewContactItem ids. The linked map
     * keeps the newest-first load order.
     */
    private val applicationsById = linkedMapOf<String, V2TIMFriendApplication>()
    /**
     * Guards against registering friendListener twice.
     */
    private var isListening = false
    /**
     * The in-flight load. loadApplications drops any new request while this job is active.
     */
    private var loadJob: Job? = null

    private val friendListener = object : FriendRepository.FriendshipEventListener {
        // Additions and read events trigger a full reload that does not mark applications as read.
        override fun onApplicationsAdded(applicationList: List<V2TIMFriendApplication>) {
            loadApplications()
        }

        override fun onApplicationsRead() {
            loadApplications()
        }

        // Deletions are pruned locally instead of reloading, and an empty list changes nothing.
        // Matching is by sender, so every application from a listed user goes, whatever its add
        // time or type.
        override fun onApplicationsDeleted(userIDList: List<String>) {
            if (userIDList.isEmpty()) {
                return
            }
            applicationsById.entries.removeAll { (_, application) ->
                application.userID in userIDList
            }
            mutableItems.value = mutableItems.value.filterNot { it.userId in userIDList }
        }
    }

    /**
     * Repeated calls register the listener only once, but each call asks for a load that marks
     * applications as read. That load is skipped if another load is still running.
     */
    fun startListening() {
        if (!isListening) {
            FriendRepository.addEventCallback(friendListener)
            isListening = true
        }
        loadApplications(markAsRead = true)
    }

    fun stopListening() {
        if (!isListening) {
            return
        }
        FriendRepository.removeEventCallback(friendListener)
        isListening = false
    }

    override fun onCleared() {
        stopListening()
        super.onCleared()
    }

    /**
     * An unknown id returns silently. Accepting runs first, and a failed deletion afterwards is
     * only logged, so the accept still counts as a success. The item is then dropped locally
     * before the read sync and the reload.
     */
    fun acceptRequest(itemId: String) {
        val application = applicationsById[itemId] ?: return
        viewModelScope.launch {
            runCatching {
                FriendRepository.acceptApplication(application)
                deleteApplicationQuietly(application)
                removeItem(itemId)
                syncApplications()
                loadApplications()
                mutableEvents.emit(ViewEvent.Toast("已同意好友申请", ToastType.Notice))
            }
                .onFailure {
                    // runCatching also catches cancellation, so it is rethrown to keep coroutine
                    // cancellation working.
                    if (it is CancellationException) {
                        throw it
                    }
                    CrashLogger.error(it)
                    // Falls back to a fixed text when the exception has no message.
                    mutableEvents.emit(ViewEvent.Toast(it.message ?: "同意好友申请失败"))
                }
        }
    }

    /**
     * Same sequence as acceptRequest, with refusal in place of acceptance.
     */
    fun rejectRequest(itemId: String) {
        val application = applicationsById[itemId] ?: return
        viewModelScope.launch {
            runCatching {
                FriendRepository.refuseApplication(application)
                deleteApplicationQuietly(application)
                removeItem(itemId)
                syncApplications()
                loadApplications()
                mutableEvents.emit(ViewEvent.Toast("已拒绝好友申请", ToastType.Notice))
            }
                .onFailure {
                    if (it is CancellationException) {
                        throw it
                    }
                    CrashLogger.error(it)
                    mutableEvents.emit(ViewEvent.Toast(it.message ?: "拒绝好友申请失败"))
                }
        }
    }

    /**
     * Here the deletion itself is the action, so its failure is reported to the user. Only
     * Exception is caught, so an Error propagates out of the coroutine.
     */
    fun ignoreRequest(itemId: String) {
        val application = applicationsById[itemId] ?: return
        viewModelScope.launch {
            try {
                FriendRepository.deleteApplication(application)
                removeItem(itemId)
                syncApplications()
                loadApplications()
                mutableEvents.emit(ViewEvent.Toast("已忽略好友申请", ToastType.Notice))
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                }
                CrashLogger.error(e)
                mutableEvents.emit(ViewEvent.Toast(e.message ?: "忽略好友申请失败"))
            }
        }
    }

    /**
     * The applications are snapshotted before launching. If one deletion fails, the earlier ones
     * stay deleted, but local state is left unchanged. On success, the map and items are emptied
     * directly without a reload.
     */
    fun clearAllRequests() {
        val applications = applicationsById.values.toList()
        if (applications.isEmpty()) {
            return
        }
        viewModelScope.launch {
            runCatching {
                applications.forEach { application ->
                    FriendRepository.deleteApplication(application)
                }
                applicationsById.clear()
                mutableItems.value = emptyList()
                syncApplications()
                mutableEvents.emit(ViewEvent.Toast("已清空好友申请", ToastType.Notice))
            }
                .onFailure {
                    if (it is CancellationException) {
                        throw it
                    }
                    CrashLogger.error(it)
                    mutableEvents.emit(ViewEvent.Toast(it.message ?: "清空好友申请失败"))
                }
        }
    }

    /**
     * A request made while a load is active is dropped, not queued; reloadAfterJob covers that
     * case. setUnreadCount receives the unfiltered result. The read sync runs only when markAsRead
     * is set and the unread count is above zero.
     */
    private fun loadApplications(markAsRead: Boolean = false) {
        if (loadJob?.isActive == true) {
            return
        }
        loadJob = viewModelScope.launch {
            runCatching {
                val result = FriendRepository.fetchApplicationList()
                FriendRepository.setUnreadCount(result)
                if (markAsRead && result.unreadCount > 0) {
                    syncApplications()
                }
                val loadedApplications = fetchApplications(result)
                // The map and items are replaced only after the fetch succeeds, so a failed load
                // keeps the previous list.
                applicationsById.clear()
                loadedApplications.applications.forEach { (itemId, application) ->
                    applicationsById[itemId] = application
                }
                mutableItems.value = loadedApplications.items
            }
                .onFailure {
                    if (it is CancellationException) {
                        throw it
                    }
                    CrashLogger.error(it)
                    mutableEvents.emit(ViewEvent.Toast(it.message ?: "加载好友申请失败"))
                }
        }
    }

    /**
     * A null list counts as empty, and only incoming applications are kept. For example, add times
     * 300, 100 and 200 come out in the order 300, 200, 100. User IDs are deduplicated, so two
     * applications from one sender need one profile lookup. A null user ID maps to the empty key
     * on both sides.
     */
    private suspend fun fetchApplications(result: V2TIMFriendApplicationResult): LoadedApplications {
        val applications = (result.friendApplicationList ?: emptyList())
            .filter { it.type == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN }
            .sortedByDescending { it.addTime }
        val userIds = applications.map { it.userID }.distinct()
        val userInfoMap = FriendRepository.fetchUsersInfo(userIds).associateBy { it.userID ?: "" }
        val keyedApplications = applications.map { application ->
            buildApplicationKey(application) to application
        }
        return LoadedApplications(
            applications = keyedApplications,
            items = keyedApplications.map { (key, application) ->
                application.toNewContactItem(key, userInfoMap[application.userID ?: ""])
            }
        )
    }

    /**
     * Each field takes the application's own non-blank value first. The avatar then falls back to
     * the profile and finally to an empty string. The nickname falls back to the profile nickname
     * and then to the formatted user ID. Gender is empty when there is no profile.
     */
    private fun V2TIMFriendApplication.toNewContactItem(
        itemId: String,
        userInfo: V2TIMUserFullInfo?
    ): NewContactItem {
        return NewContactItem(
            id = itemId,
            avatarRes = DrawableIds.defaultAvatar,
            avatarUrl = faceUrl?.ifBlank { null } ?: userInfo?.faceUrl.orEmpty(),
            nickname = nickname?.ifBlank { null }
                ?: userInfo?.nickName?.ifBlank { null }
                ?: ShowNameFormatter.formatShowIdText(userID.orEmpty()),
            content = addWording?.ifBlank { null } ?: "请求添加为好友",
            agreed = false,
            gender = userInfo?.let { genderText(it.gender) }.orEmpty(),
            userId = userID.orEmpty(),
            source = addSource.orEmpty(),
            addTime = addTime
        )
    }

    /**
     * Any other gender value yields an empty string.
     */
    private fun genderText(gender: Int): String {
        return when (gender) {
            V2TIMUserFullInfo.V2TIM_GENDER_MALE -> "男"
            V2TIMUserFullInfo.V2TIM_GENDER_FEMALE -> "女"
            else -> ""
        }
    }

    // Failures are logged only; cancellation still propagates.
    private suspend fun deleteApplicationQuietly(application: V2TIMFriendApplication) {
        // Catching Throwable lets accept and reject continue to the local removal even when the
        // deletion fails.
        try {
            FriendRepository.deleteApplication(application)
        } catch (e: Throwable) {
            if (e is CancellationException) {
                throw e
            }
            CrashLogger.error(e)
        }
    }

    /**
     * Marks the applications read. A failure is only logged, so callers carry on as if it
     * succeeded.
     */
    private suspend fun syncApplications() {
        runCatching {
            FriendRepository.markApplicationsRead()
        }.onFailure {
            if (it is CancellationException) {
                throw it
            }
            CrashLogger.error(it)
        }
    }

    /**
     * Removal is by item key, so other applications from the same sender remain.
     */
    private fun removeItem(itemId: String) {
        applicationsById.remove(itemId)
        mutableItems.value = mutableItems.value.filterNot { it.id == itemId }
    }

    // Key made of sender, add time and application type.
    private fun buildApplicationKey(application: V2TIMFriendApplication): String {
        // For example, sender u1, add time 1700 and type 1 give the key u1_1700_1.
        return "${application.userID.orEmpty()}_${application.addTime}_${application.type}"
    }

    /**
     * Waits for any running load to finish, then starts a new one, so a reload needed during a
     * load is not lost to the active-job skip.
     */
    fun reloadAfterJob() {
        viewModelScope.launch {
            loadJob?.join()
            loadApplications()
        }
    }
}
