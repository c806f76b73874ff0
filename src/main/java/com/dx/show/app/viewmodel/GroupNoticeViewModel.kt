/*
 * Backs a group-application list screen: reloadApplications fetches applications, keeps pending
 * join and invite entries and turns them into NewContactItem rows, while GroupRepository callbacks
 * trigger further reloads. A load builds both the id map and the visible items before it touches
 * any state, and then swaps both together, so acceptApplication always looks up ids from the
 * latest successful load. register must be called to start listening and loading, and unregister
 * or onCleared stops the callbacks. The three constructor lambdas replace the repository calls for
 * fetching, group info and accepting. Read-marking and unread counts still go to GroupRepository
 * directly.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMGroupApplication
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import app.model.NewContactItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.logging.CrashLogger
import app.resources.DrawableIds

/**
 * 群申请页 ViewModel
 *
 * 负责管理群组申请（加群/邀请入群）的列表展示：
 * - 从 GroupRepository 拉取群组申请列表
 * - 监听 Repository 回调，实时刷新申请列表
 * - 提供全部已读、同意申请等操作
 *
 */
class GroupNoticeViewModel(
    // 可替换的请求函数，默认走 Repository
    private val getApplicationsRequest: suspend () -> V2TIMGroupApplicationResult =  { GroupRepository.fetchApplicationList() }, // 获取申请列表
    private val getGroupsRequest: suspend (List<String>) -> List<V2TIMGroupInfo> = { groupIds -> GroupRepository.fetchGroupsInfo(groupIds) }, // 获取群信息
    private val acceptApplicationRequest: suspend (V2TIMGroupApplication) -> Unit = { application -> GroupRepository.acceptApplication(application) } // 同意申请
) : BaseViewModel() {

    /** 避免重复注册回调 */
    private var registered = false
    /** 当前加载列表的协程任务 */
    private var loadJob: Job? = null

    // ==================== UI 状态 ====================

    /** 申请列表数据（可观察） */
    private val _items = MutableStateFlow<List<NewContactItem>>(emptyList())
    val items: StateFlow<List<NewContactItem>> = _items.asStateFlow()

    /**
     * 一次性事件
     * - Toast：操作结果提示
     */
    private val _events = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)
    // With no replay, a toast emitted while nothing collects is dropped; the four-slot buffer lets
    // up to four toasts wait for a slow collector.
    val events: SharedFlow<UiEvent> = _events.asSharedFlow()

    // ==================== 业务数据 ====================

    /** 申请 ID -> V2TIMGroupApplication 映射（用于同意操作时查找原始对象） */
    private val applicationsById = linkedMapOf<String, V2TIMGroupApplication>()

    /** 群事件回调：有新申请时刷新列表 */
    private val repositoryListener = object : GroupRepository.GroupEventCallback {
        // Each repository event only triggers a full reload, so a burst of events cancels the
        // earlier loads and only the last one writes state.
        override fun onJoinApplicationReceived(groupID: String, member: V2TIMGroupMemberInfo, opReason: String) {
            reloadApplications()
        }

        override fun onMembersEntered(groupID: String, memberList: List<V2TIMGroupMemberInfo>) {
            reloadApplications()
        }

        override fun onJoinApplicationProcessed(
            groupID: String,
            member: V2TIMGroupMemberInfo,
            isAgreeJoin: Boolean,
            opReason: String
        ) {
            reloadApplications()
        }
    }

    /** 页面一次性事件 */
    sealed interface UiEvent {
        /**
         * The type defaults to Confirmation, which the failure toasts use, while success toasts
         * pass Notice explicitly.
         */
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : UiEvent
    }

    /** 加载后的群申请数据，供列表展示和本地映射共同复用。 */
    private data class LoadedApplications(
        val applications: List<Pair<String, V2TIMGroupApplication>>,
        val items: List<NewContactItem>
    )

    /**
     * 将群申请标记为已读。
     */
    fun markAllAsRead() {
        /**
         * The unread count is refreshed only after markApplicationsRead succeeds, so a failed call
         * leaves the count unchanged.
         */
        viewModelScope.launch {
            runCatching {
                GroupRepository.markApplicationsRead()
            }.onSuccess {
                GroupRepository.refreshApplicationCount()
                _events.emit(UiEvent.Toast("已将群申请标记为已读", ToastType.Notice))
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.error(throwable)
                _events.emit(UiEvent.Toast(throwable.message ?: "标记群申请已读失败"))
            }
        }
    }

    /**
     * 同意指定入群申请，成功后从页面列表中标记为已同意。
     */
    fun acceptApplication(itemId: String) {
        // Ids not in the map from the last successful load are ignored without any toast.
        val application = applicationsById[itemId] ?: return
        viewModelScope.launch {
            runCatching {
                acceptApplicationRequest(application)
            }.onSuccess {
                // The item is marked agreed locally first, so the list updates before the reload
                // below completes.
                _items.value = _items.value.map { item ->
                    if (item.id == itemId) item.copy(agreed = true) else item
                }
                // The reload that follows replaces this locally edited list with freshly built
                // items, all of which start with agreed false.
                _events.emit(UiEvent.Toast("已同意加群申请", ToastType.Notice))
                // 同意成功后刷新列表。
                reloadApplications()
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.error(throwable)
                _events.emit(UiEvent.Toast(throwable.message ?: "同意加群申请失败"))
            }
        }
    }

    /**
     * 重新拉取群申请列表，供进入页面、处理申请和 SDK 数据变化时复用。
     */
    fun reloadApplications() {
        // 如果已有进行中的加载任务，取消后重新发起
        loadJob?.cancel()
        // A call made while a load is still running cancels that load and starts a new fetch, so
        // a callback that arrives mid-load is not lost.
        loadJob = viewModelScope.launch {
            // Building finishes before ensureActive, so a load cancelled by a newer reload throws
            // here instead of overwriting the newer result.
            runCatching {
                val result = getApplicationsRequest()
                // The unread count is updated from the raw result, before the type and status
                // filters are applied.
                GroupRepository.updateUnreadCount(result)
                val loaded = buildLoadedApplications(result)
                ensureActive()
                loaded
            }.onSuccess { loadedApplications ->
                applicationsById.clear()
                loadedApplications.applications.forEach { (id, application) ->
                    applicationsById[id] = application
                }
                _items.value = loadedApplications.items
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.error(throwable)
                _events.emit(UiEvent.Toast(throwable.message ?: "加载群申请失败"))
            }
        }
    }

    /** 注册群事件回调，并立即加载申请列表。 */
    fun register() {
        // The flag keeps the listener from being added twice, but every call to register still
        // reloads the list.
        if (!registered) {
            GroupRepository.addCallback(repositoryListener)
            registered = true
        }
        reloadApplications()
    }

    /** 注销群事件回调。 */
    fun unregister() {
        // Without this guard, removeCallback would be called for a listener that was never added.
        if (!registered) return
        GroupRepository.removeCallback(repositoryListener)
        registered = false
    }

    /** ViewModel 清理时注销群事件回调。 */
    override fun onCleared() {
        unregister()
        super.onCleared()
    }

    // ==================== 工具方法 ====================

    /**
     * 根据申请获取群信息，并映射为页面可展示的通知模型。
     */
    private suspend fun buildLoadedApplications(result: V2TIMGroupApplicationResult): LoadedApplications {
        // Types 0 and 2 are kept, and only those with handleStatus 0 remain, sorted so the newest
        // addTime comes first.
        val applications = result.groupApplicationList.orEmpty()
            .filter { application ->
                // 仅保留加群申请（0）和邀请入群申请（2）
                application.applicationType == 0 ||
                    application.applicationType == 2
            }
            .filter { application ->
                // 只显示未处理的申请
                application.handleStatus == 0
            }
            .sortedWith(compareByDescending<V2TIMGroupApplication> { it.addTime })
        // Blank ids are dropped and duplicates merged, so groups that share applications are
        // requested once.
        val groupIds = applications.map { application -> application.groupID.orEmpty() }
            .filter { it.isNotBlank() }
            .distinct()
        // Groups the request does not return map to null, and their rows fall back to the raw
        // group ID.
        val groupInfoMap = getGroupsRequest(groupIds).associateBy { it.groupID.orEmpty() }

        // If two applications produce the same key, the map keeps the later one, but both still
        // appear as items.
        val mappedApplications = applications.map { application ->
            buildApplicationKey(application) to application
        }
        val mappedItems = mappedApplications.map { (id, application) ->
            buildItem(application, id, groupInfoMap[application.groupID.orEmpty()])
        }
        return LoadedApplications(mappedApplications, mappedItems)
    }

    /**
     * 生成群申请本地缓存键。
     */
    private fun buildApplicationKey(application: V2TIMGroupApplication): String {
        // For example, groupID g1, type 0, fromUser u1, a null toUser and addTime 100 give
        // g1_0_u1__100.
        return buildString {
            append(application.groupID.orEmpty())
            append('_')
            append(application.applicationType)
            append('_')
            append(application.fromUser.orEmpty())
            append('_')
            append(application.toUser.orEmpty())
            append('_')
            append(application.addTime)
        }
    }

    /**
     * 将 IM 群申请对象映射为群申请页面的通知列表项。
     */
    private fun buildItem(
        application: V2TIMGroupApplication,
        id: String,
        groupInfo: V2TIMGroupInfo?
    ): NewContactItem {
        // A missing or blank group name falls back to the group ID.
        val groupName = groupInfo?.groupName?.takeIf { it.isNotBlank() }
            ?: application.groupID.orEmpty()
        // The sender's nickname is shown when it is not blank, otherwise the sender's user ID.
        val title = application.fromUserNickName?.takeIf { it.isNotBlank() }
            ?: application.fromUser.orEmpty()
        // Invitations (type 2) always build an invite text around the invited user's formatted ID.
        // Join requests use the request message, or a default join text when it is missing or
        // blank.
        val message = if (application.applicationType == 2) {
            "邀请${ShowNameFormatter.formatShowIdText(application.toUser.orEmpty())}加入${groupName}"
        } else {
            application.requestMsg?.takeIf { it.isNotBlank() } ?: "申请加入${groupName}"
        }

        // Every item starts as not agreed. The agreed flag is only set locally by
        // acceptApplication.
        return NewContactItem(
            id = id,
            avatarRes = DrawableIds.defaultAvatar,
            avatarUrl = application.fromUserFaceUrl.orEmpty(),
            nickname = title,
            content = message,
            agreed = false,
            source = application.groupID.orEmpty(),
            userId = application.fromUser.orEmpty(),
            addTime = application.addTime
        )
    }

}
