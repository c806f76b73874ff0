/*
 * Runs one live room page for either a viewer or the anchor, chosen by the host flag in the
 * launching Intent. At the end of initPage a collector launcher and a restore coroutine start, and
 * applyRoomInfo then takes the first loaded room one of two ways. For the anchor it checks
 * permissions, prepares the room on the server, creates a pusher and starts pushing. For a viewer
 * it joins, attaches a player whose flows feed the collectors below, and starts the viewer
 * heartbeats at the first frame. Chat and event messages come in through appendLiveMessage and are
 * shown once per message id, while leaveQuietly, guarded by the leaving flag, tears down the
 * session only once.
 */
package com.dx.show.ui.activities.live

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.logging.CrashLogger
import app.logging.GsonUtils
import app.model.LiveChatItem
import app.toast.ToastHelper
import com.dx.show.app.adapter.LiveChatMessageAdapter
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.DEFAULT_LIVE_HEARTBEAT_SECONDS
import com.dx.show.app.data.model.entities.LiveRoomStatus
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.app.data.model.entities.LiveViewerHeartbeatVO
import com.dx.show.app.data.model.entities.UserBehaviorContentType
import com.dx.show.app.data.model.entities.UserBehaviorType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.data.repository.UserBehaviorRepository
import com.dx.show.app.live.BannedNoticeUtils
import com.dx.show.app.live.LiveBackgroundService
import com.dx.show.app.live.LiveDurationFormatter
import com.dx.show.app.live.LiveEvent
import com.dx.show.app.live.LiveFloatingPermissionRequester
import com.dx.show.app.live.LiveFloatingWindowController
import com.dx.show.app.live.LiveIncomingMessage
import com.dx.show.app.live.LiveInteractionClient
import com.dx.show.app.live.LiveMessagePayload
import com.dx.show.app.live.LiveMessageSender
import com.dx.show.app.live.LivePlayerController
import com.dx.show.app.live.LivePusherController
import com.dx.show.app.live.LiveSeiLayout
import com.dx.show.app.live.NetworkNotice
import com.dx.show.app.model.LiveShoppingProduct
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityLiveRoomBinding
import com.dx.show.ui.activities.OneTapLoginActivity
import com.dx.show.ui.fragments.LiveAudienceDialogFragment
import com.dx.show.ui.fragments.LiveShoppingDialogFragment
import com.dx.show.ui.fragments.LiveUserDialogFragment
import com.dx.show.ui.widgets.LiveLinkMicWindowState
import com.dx.show.ui.widgets.TuiEmojiInputPanelController
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import insets.ImeInsets
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Starts one coroutine per player flow: state, first frames, errors, SEI layouts and network
 * notices. attachPlayer calls this for every controller it attaches, and nothing here cancels
 * these collectors when that player is later replaced. That is why the network-notice handler
 * checks that its controller is still the active one.
 */
private fun LiveRoomActivity.launchLiveCollectors(scope: CoroutineScope, controller: LivePlayerController, channelId: Long) {
    scope.launch {
        observePlayerState(controller)
    }

    scope.launch {
        // The channel id comes from entryRoomId as a Long, or 0 when the id is not numeric.
        // onFirstFrame compares it as text with the room id, so a room id such as "abc" never
        // matches.
        controller.firstFrames.collect { onFirstFrame(channelId) }
    }

    scope.launch {
        controller.errors.collect(object : FlowCollector<String> {
            override suspend fun emit(value: String) {
                handleError(value)
            }

            // Retries a pending URL first, then asks for login, and only then shows the error.
            suspend fun handleError(error: String) {
                // The fallback address is used only once: it is cleared before play is called. If
                // the retried address also fails, the next error moves on to the login check
                // instead of looping on the same URL.
                val nextUrl = this@launchLiveCollectors.pendingPlayUrl()
                if (nextUrl.isNotBlank()) {
                    this@launchLiveCollectors.setPendingPlayUrl("")
                    controller.play(nextUrl)
                } else if (!this@launchLiveCollectors.isLoggedIn()) {
                    this@launchLiveCollectors.setLoginRequested(true)
                    this@launchLiveCollectors.requestLogin()
                } else {
                    // Logged in and nothing left to retry: the error text itself is shown, the
                    // login request flag is reset and lastUserSig is read again from the session.
                    this@launchLiveCollectors.hideLoading()
                    ToastHelper.showToast(error, ToastType.Confirmation)
                    this@launchLiveCollectors.onLoginSucceeded()
                    this@launchLiveCollectors.refreshLoginState()
                }
            }
        })
    }

    scope.launch {
        controller.seiLayouts.collect(this@launchLiveCollectors::renderSeiLayout)
    }

    scope.launch {
        // Only this collector is tied to the STARTED state: notices stop while the page is stopped
        // and collection restarts when it starts again. The other flows above are collected for as
        // long as the scope lives.
        this@launchLiveCollectors.repeatOnLifecycle(Lifecycle.State.STARTED) {
            controller.networkNotice.collect(object : FlowCollector<NetworkNotice> {
                override suspend fun emit(value: NetworkNotice) {
                    handleNetworkNotice(value)
                }

                // Ignores notices from a controller that is no longer the active one.
                suspend fun handleNetworkNotice(notice: NetworkNotice) {
                    if (this@launchLiveCollectors.activePlayer() === controller) {
                        this@launchLiveCollectors.updateNetworkNotice(notice)
                    }
                }
            })
        }
    }
}

/**
 * Reports a share of this live channel, with the share channel serialized as JSON, so for "link"
 * the extra info is {"channel":"link"}.
 */
private suspend fun LiveRoomActivity.reportLiveShare(channelId: Long, channel: String) {
    try {
        UserBehaviorRepository.reportBehavior(
            UserBehaviorType.Share,
            UserBehaviorContentType.Live,
            channelId,
            extraInfo = GsonUtils.getSharedGson().toJson(mapOf("channel" to channel))
        )
    } catch (error: CancellationException) {
        // Cancellation is rethrown so that a cancelled lifecycleScope stops this coroutine instead
        // of logging the cancellation as a failure.
        throw error
    } catch (error: Exception) {
        // Any other failure is only logged, and the caller has already shown its share toast
        // regardless.
        CrashLogger.error("LiveRoomActivity", "report live share failed: channel=$channel", error)
    }
}

/**
 * 直播间：观众观看（加入、拉流、心跳、互动消息、关注、礼物、商品、观众列表、悬浮窗），主播开播（预开播、推流、结束直播）。
 */
class LiveRoomActivity : BaseActivity<BaseViewModel, ActivityLiveRoomBinding>() {

    /**
     * PROFILE is the initial stage, and isRoomRestorable holds only once the stage has been set to
     * ROOM through setEntryStage.
     */
    enum class Stage { PROFILE, ROOM }

    /**
     * Of these actions, only JOIN changes anything in finishAction.
     */
    enum class LoadingAction { ROOM, JOIN, STOP }

    /**
     * LOADING at start, LIVE once showPlayingUi runs, FINISH when the room has ended.
     */
    enum class PageState { LOADING, LIVE, FINISH }

    /**
     * Lazy because the Intent is read only after the activity exists; when the extra is missing,
     * the page opens as a viewer.
     */
    internal val isHost: Boolean by lazy { intent.getBooleanExtra(EXTRA_HOST, false) }
    internal val liveRoomId: String get() = entryRoomId
    /**
     * Messages kept aside while bufferingLiveMessages is true; rejoinRoom turns buffering on
     * again, and bindImGroup with a blank group turns it off.
     */
    internal val pendingLiveMessages = mutableListOf<LiveIncomingMessage>()
    internal var bufferingLiveMessages = true
        private set
    /**
     * Set from the session by refreshLoginState, or directly through updateUserSig.
     */
    internal var lastUserSig = ""
        private set
    /** The room is joined (or pushed) and may be restored with a new login signature. */
    internal val isRoomRestorable: Boolean get() = liveRoom != null && !leaving && entryStage == Stage.ROOM

    private var entryRoomId = ""
    private var entryStage = Stage.PROFILE
    private var pageState = PageState.LOADING
    private var liveRoom: LiveRoomVO? = null
    /**
     * The IM group may come from the Intent, from the loaded room or from prepareLive. The first
     * non-blank value is kept unless bindImGroup or setGroupId replaces it.
     */
    private var imGroupId = ""
    /**
     * Starts as the play key from the Intent, which is blank unless the page was opened by
     * startWithPlayer. It is passed to the heartbeats, the play URL refresh and the leave call.
     */
    private var sessionId = ""
    /**
     * A one-shot address that the error collector retries before it reports an error.
     */
    private var fallbackPlayUrl = ""
    /**
     * Compared with each message's sender id to tell the user's own lines from other users' lines.
     */
    private var chatUserId = ""
    /**
     * The pause between viewer heartbeats, replaced by startPlayerSession before the loop is
     * scheduled.
     */
    private var heartbeatIntervalSeconds = DEFAULT_LIVE_HEARTBEAT_SECONDS
    private var lastHeartbeatAt = 0L
    private var player: LivePlayerController? = null
    private var pusher: LivePusherController? = null
    private var floatingWindow: LiveFloatingWindowController? = null
    private var liveService: LiveBackgroundService? = null
    private var inputPanel: TuiEmojiInputPanelController? = null
    private var insetsAction: (() -> Unit)? = null
    private var heartbeatJob: Job? = null
    private var countdownJob: Job? = null
    private var imJob: Job? = null
    /**
     * Monotonic clock base for updateCountdown, so changes to the wall clock do not shift the
     * shown duration.
     */
    private var countdownStartedAt = 0L
    private var joining = false
    /**
     * Becomes true on the first leaveQuietly call and blocks every later teardown, including the
     * one in onDestroy.
     */
    private var leaving = false
    private var stopping = false
    private var startedLive = false
    private var imConnected = false
    private var muted = false
    private var followInProgress = false
    private var followingAnchor = false
    private var loginRequested = false
    /**
     * Playback flags: playbackStarting lets only the first frame after a start begin the
     * heartbeat, playDisabled blocks any new session or retry, and playFailed allows
     * retryPlayback.
     */
    private var playbackPending = false
    private var playbackStarting = false
    private var playDisabled = false
    private var playFailed = false
    /**
     * Ids of every message already shown in this page's lifetime, used to drop duplicates
     * whichever path delivers them.
     */
    private val shownMessageIds = HashSet<String>()
    private val chatItems = mutableListOf<LiveChatItem>()
    private val products = mutableListOf<LiveShoppingProduct>()
    /**
     * Tapping a chat line opens that user's card; the anchor gets the action buttons and viewers
     * get the card only.
     */
    private val chatAdapter = LiveChatMessageAdapter { item ->
        LiveUserDialogFragment.show(supportFragmentManager, LiveMessageSender(item.userId, item.nickname, item.avatar), actions = isHost)
    }

    /**
     * Keeps a handle on the background service while bound and gives it a stop callback bound to
     * this activity; onDestroy clears that callback before unbinding.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            liveService = (binder as? LiveBackgroundService.LocalBinder)?.getService()?.also {
                it.onStopCallback = TaskRemovedAction(this@LiveRoomActivity)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            liveService = null
        }
    }

    override fun initPage(savedInstanceState: Bundle?) {
        // This has to run before the check below, because it is what fills entryRoomId from the
        // Intent.
        rebindRoom(currentEntry())
        if (entryRoomId.isBlank()) {
            ToastHelper.showToast("直播间参数异常", ToastType.Confirmation)
            finish()
            return
        }
        // A blank value here means no player was handed over by the feed.
        sessionId = intent.getStringExtra(EXTRA_PLAY_KEY).orEmpty()
        chatUserId = currentUserId()
        // stackFromEnd keeps a short chat list anchored at the bottom, next to the input, as a
        // live chat is read.
        binding.userList.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.userList.adapter = chatAdapter
        binding.closeButton.setOnClickListener { if (isHost) stopLive() else leaveRoom() }
        binding.followText.isVisible = isHost
        // For the anchor this view serves as the end-live button. It stays disabled until
        // handlePusherFailure enables it.
        binding.followText.text = "结束直播"
        binding.followText.isEnabled = false
        binding.followText.setOnClickListener { stopLive() }
        binding.nicknameText.setOnClickListener { if (!isHost) followAnchor() }
        binding.sendButton.setOnClickListener { sendComment() }
        binding.giftButton.isVisible = !isHost
        binding.giftButton.setOnClickListener { showGiftPicker() }
        binding.moreButton.setOnClickListener { if (isHost) showProductEditor() else showProducts() }
        binding.onlineCountText.setOnClickListener {
            LiveAudienceDialogFragment.show(supportFragmentManager, entryRoomId, liveRoom?.anchorId.orEmpty())
        }
        binding.shareButton.setOnClickListener {
            lifecycleScope.launch { reportLiveShare(entryRoomId.toLongOrNull() ?: 0L, "link") }
            ToastHelper.showToast("已分享直播间", ToastType.Confirmation)
        }
        binding.statusText.setOnClickListener { retryPlayback() }
        binding.flipIcon.setOnClickListener { pusher?.switchCamera() }
        binding.micIcon.setOnClickListener {
            binding.micIcon.isSelected = !binding.micIcon.isSelected
            pusher?.setMute(binding.micIcon.isSelected)
        }
        binding.linkMicWindow.setOnCloseListener(LinkMicWindowCloseRef(this))
        // Gaining focus stores a one-shot scroll to the last line, run when the IME insets change.
        // For an empty chat, size 0 gives -1, which is raised to 0.
        binding.messageInput.setOnFocusChangeListener { _, focused ->
            if (focused) insetsAction = { binding.userList.scrollToPosition((chatItems.size - 1).coerceAtLeast(0)) }
        }
        inputPanel = TuiEmojiInputPanelController(this, binding.messageInput, binding.levelIcon, binding.emojiPanel) {}.also {
            it.bindToLifecycle(this, SendCommentFunction(this))
        }
        observeImeState(InsetsChangeListener(this, Ref.BooleanRef(), Ref.IntRef()))
        // Only a result about this room's anchor matters: the follow state from the user card is
        // copied into the room so the nickname suffix updates.
        supportFragmentManager.setFragmentResultListener(LiveUserDialogFragment.RESULT_KEY, this) { _, result ->
            val room = liveRoom ?: return@setFragmentResultListener
            if (result.getString(LiveUserDialogFragment.ARG_USER_ID) == room.anchorId) {
                syncFollowState(result.getBoolean(LiveUserDialogFragment.ARG_FOLLOWING))
                setRoom(room.copy(following = followingAnchor))
                refreshRoomUi()
            }
        }
        // Back asks the anchor to confirm ending the live, while a viewer may keep watching in a
        // floating window.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isHost) stopLive() else minimizeOrLeave()
            }
        })
        // BIND_AUTO_CREATE creates the service if it is not running, so serviceConnection receives
        // it asynchronously.
        bindService(Intent(this, LiveBackgroundService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        refreshControls()
        setLoadingVisible(true)
        LiveRoomCollectorLauncher(this).launchIn(lifecycleScope)
        // The recovery extra is false unless start was called with recovery set.
        lifecycleScope.launch { LiveRoomRestoreCoroutine(intent.getBooleanExtra(EXTRA_RECOVERY, false), this@LiveRoomActivity).restore() }
    }

    override fun onStart() {
        super.onStart()
        // Player and pusher are told about page visibility on each start and stop; both may still
        // be null here.
        player?.onPageVisible()
        pusher?.onPageVisible()
    }

    override fun onStop() {
        // Media is paused before super.onStop so the controllers stop while the page is still in
        // its started state.
        player?.onPageInvisible()
        pusher?.onPageInvisible()
        super.onStop()
    }

    override fun onDestroy() {
        // A page destroyed without a normal exit still leaves the room, unless a leave already
        // ran.
        if (!leaving) leaveQuietly()
        floatingWindow?.restoreMedia()
        inputPanel?.detach()
        // The callback is cleared first so the service, which may outlive this page, cannot call
        // back into a destroyed activity.
        liveService?.onStopCallback = null
        liveService?.stopLivePlayback()
        // unbindService throws IllegalArgumentException when the connection is not bound, so the
        // call is wrapped.
        runCatching { unbindService(serviceConnection) }
        super.onDestroy()
    }

    // --- entry and room

    internal fun currentEntry(): Intent = intent

    internal fun rebindRoom(entry: Intent) {
        // The room id is always replaced, but a group id already known is kept. An entry with
        // another group id therefore does not change imGroupId.
        entryRoomId = entry.getStringExtra(EXTRA_ROOM_ID).orEmpty()
        imGroupId = imGroupId.ifBlank { entry.getStringExtra(EXTRA_GROUP_ID).orEmpty() }
    }

    internal fun setEntryStage(stage: Stage) {
        entryStage = stage
    }

    internal fun roomId(): String = entryRoomId

    internal fun currentRoomId(): String = entryRoomId

    internal fun currentRoom(): LiveRoomVO? = liveRoom

    internal fun setRoom(room: LiveRoomVO?) {
        liveRoom = room
    }

    internal fun currentUserId(): String = AuthSessionManager.loginResult?.userId.orEmpty()

    internal fun bindChatUser(userId: String) {
        chatUserId = userId
    }

    /** The first room loaded: the anchor goes on to push, the audience to join. */
    internal fun applyRoomInfo(room: LiveRoomVO) {
        // The room is applied for both roles before branching, so the title, counts and group id
        // are set first.
        applyRoom(room)
        if (isHost) {
            // An anchor whose room has already ended goes straight to the end page and skips the
            // push.
            if (room.roomStatus.isTerminal) return showFinishedRoom(room)
            requestAnchorPush()
        } else {
            // joining is set before the join coroutine starts.
            setJoining(true)
            lifecycleScope.launch { LiveRoomJoinCoroutine(room, this@LiveRoomActivity)() }
        }
    }

    internal fun applyRoom(room: LiveRoomVO) {
        // The follow state always comes from the room, while the group id is taken from it only
        // when none is known yet.
        liveRoom = room
        followingAnchor = room.following
        if (imGroupId.isBlank()) imGroupId = room.groupId.orEmpty()
        refreshRoomUi()
    }

    internal fun refreshRoomUi() {
        val room = liveRoom ?: return
        binding.titleText.text = room.title
        binding.hostAvatar.setAvatar(room.anchorAvatar)
        // The anchor, and a viewer who is the anchor, see the bare nickname. Anyone else sees a
        // follow suffix, for example "Ann · 关注" before following and "Ann · 已关注" after.
        binding.nicknameText.text = if (isHost || room.anchorId == currentUserId()) {
            room.anchorNick
        } else {
            room.anchorNick + if (followingAnchor) " · 已关注" else " · 关注"
        }
        binding.onlineCountText.text = "${room.onlineCount}人在看"
        binding.subtitleText.text = room.notice
    }

    internal fun syncFollowState(following: Boolean) {
        followingAnchor = following
    }

    internal fun setFollowInProgress(inProgress: Boolean) {
        followInProgress = inProgress
    }

    internal fun isFollowInProgress(): Boolean = followInProgress

    internal fun showFollowGuide() {
        // The toast is shown in every case, but the follow notice is sent only for a logged-in
        // user.
        ToastHelper.showToast("已关注主播", ToastType.Confirmation)
        val login = AuthSessionManager.loginResult ?: return
        lifecycleScope.launch { SendFollowNotice(this@LiveRoomActivity, login)() }
    }

    private fun followAnchor() {
        val room = liveRoom ?: return
        // Nothing happens while a follow request runs, when the room has no anchor id, or when the
        // user is the anchor.
        if (followInProgress || room.anchorId.isBlank() || room.anchorId == currentUserId()) return
        setFollowInProgress(true)
        binding.nicknameText.isEnabled = false
        val anchorId = room.anchorId.toLongOrNull() ?: return setFollowInProgress(false)
        // The guide is asked for only when the user was not following yet, that is, when this tap
        // follows rather than unfollows.
        lifecycleScope.launch { FollowAnchorUpdater(this@LiveRoomActivity, anchorId, showGuide = !followingAnchor)() }
    }

    // --- status and loading

    internal fun showStatusMessage(message: String) {
        // A blank message hides the status line, and any call hides the loading hint.
        binding.statusText.text = message
        binding.statusText.isVisible = message.isNotBlank()
        hideLoading()
    }

    internal fun setLoadingVisible(visible: Boolean) {
        // The text is set again on each call, so the hint always reads as loading when shown.
        binding.hintText.text = "加载中…"
        binding.hintText.isVisible = visible
    }

    internal fun hideLoading() = setLoadingVisible(false)

    internal fun setJoining(joining: Boolean) {
        this.joining = joining
    }

    internal fun finishAction(action: LoadingAction) {
        // The hint is hidden only for a finished join with no player attached; once a player
        // exists, onFirstFrame hides it.
        if (action == LoadingAction.JOIN && player == null) hideLoading()
    }

    internal fun setState(state: PageState) {
        pageState = state
    }

    internal fun showFinishedRoom(room: LiveRoomVO) {
        // The isFinishing guard keeps a second end event from opening the end page twice.
        if (isFinishing) return
        setState(PageState.FINISH)
        // Playback is released and the room left before the end page opens and this page finishes.
        releasePlayer()
        leaveQuietly()
        LiveEndActivity.start(this, room, showStatistics = isHost)
        finish()
    }

    internal fun showUnavailable(message: String) {
        releasePlayer()
        // Marking playback disabled keeps startPlayerSession and retryPlayback from playing again
        // after a ban or a blocked room.
        markPlayDisabled(true)
        showStatusMessage(message)
    }

    internal fun showPlayFailure(room: LiveRoomVO, message: String) {
        // The retry flag is set only when the failure belongs to the room still shown. Tapping the
        // status text then calls retryPlayback.
        playFailed = liveRoom?.id == room.id
        showStatusMessage("$message，点击重试")
    }

    internal fun showPreparing() = setLoadingVisible(true)

    internal fun showPlayingUi() {
        setState(PageState.LIVE)
        playFailed = false
        hideLoading()
        binding.statusText.isVisible = false
        binding.coverImage.isVisible = false
        // The service gets an Intent carrying this page's extras, so it can reopen the same room
        // in the same role.
        liveService?.startLivePlayback(Intent(this, LiveRoomActivity::class.java).putExtras(intent), isHost)
    }

    internal fun showStopped() {
        showStatusMessage("直播已停止")
    }

    internal fun updateNetworkNotice(notice: NetworkNotice) {
        // Each notice maps to one status text, and NONE clears and hides the line.
        binding.noticeText.text = when (notice) {
            NetworkNotice.NONE -> ""
            NetworkNotice.LOCAL_NETWORK_POOR -> "当前网络不佳"
            NetworkNotice.ANCHOR_NETWORK_POOR -> "主播网络不佳"
            NetworkNotice.PUSH_QUALITY_REDUCED -> "网络不佳，已降低画质"
        }
        binding.noticeText.isVisible = notice != NetworkNotice.NONE
    }

    internal fun refreshControls() {
        binding.micIcon.isVisible = isHost
        binding.flipIcon.isVisible = isHost
        binding.beautyIcon.isVisible = false
        binding.cameraIcon.isVisible = false
        // Sending needs a connected IM and a user who is not muted, the same rule
        // refreshLiveImState applies to the input.
        binding.sendButton.isEnabled = imConnected && !muted
    }

    internal fun backgroundService(): LiveBackgroundService? = liveService

    internal fun startCountdown() {
        // A running countdown is kept, so repeated calls do not start a second ticker.
        if (countdownJob?.isActive == true) return
        // The start offset is the room's duration from its start and end times, or 0 when the
        // formatter returns null.
        val elapsed = LiveDurationFormatter.durationSeconds(liveRoom?.actualStartTime, liveRoom?.actualEndTime) ?: 0L
        countdownStartedAt = SystemClock.elapsedRealtime()
        countdownJob = lifecycleScope.launch {
            // The flow emits once at once and then about once a second until countdownJob is
            // cancelled, which releasePlayer does.
            flow {
                while (true) {
                    emit(Unit)
                    delay(1_000L)
                }
            }.collect(TickCollector(this@LiveRoomActivity, elapsed))
        }
    }

    internal fun updateCountdown(elapsed: Long) {
        // For example, with elapsed 120 and 5,500 ms since the countdown started, integer division
        // adds 5 and 125 seconds are shown.
        val seconds = elapsed + (SystemClock.elapsedRealtime() - countdownStartedAt) / 1_000L
        binding.liveDurationText.text = LiveDurationFormatter.formatDuration(seconds)
    }

    // --- login

    internal fun isLoggedIn(): Boolean = AuthSessionManager.loginResult != null

    internal fun setLoginRequested(requested: Boolean) {
        loginRequested = requested
    }

    internal fun requestLogin() {
        // Only the login page is opened here; the result is handled elsewhere.
        startActivity(Intent(this, OneTapLoginActivity::class.java))
    }

    internal fun onLoginSucceeded() {
        loginRequested = false
    }

    internal fun refreshLoginState() {
        // An empty signature is stored when no one is logged in.
        lastUserSig = AuthSessionManager.loginResult?.userSig.orEmpty()
    }

    internal fun updateUserSig(userSig: String) {
        lastUserSig = userSig
    }

    /** Connects the live IM again, e.g. with a new login signature, and replays recent messages. */
    internal fun rejoinRoom(groupId: String, reinitializeClients: Boolean) {
        // A blank group cannot be joined, so the call does nothing and buffering is left as it
        // was.
        if (groupId.isBlank()) return
        // Messages are buffered again until the new IM setup has run.
        bufferingLiveMessages = true
        // The previous setup is cancelled so only one IM job runs at a time.
        imJob?.cancel()
        imJob = lifecycleScope.launch { LiveImSetup(groupId, this@LiveRoomActivity, reinitializeClients).run() }
    }

    // --- IM and chat

    internal fun groupId(): String = imGroupId

    internal fun currentGroupId(): String = imGroupId

    internal fun setGroupId(groupId: String) {
        imGroupId = groupId
    }

    internal fun bindImGroup(groupId: String) {
        // With no group there is nothing to wait for, so buffering stops and no IM setup starts.
        if (groupId.isBlank()) {
            setBufferingLiveMessages(false)
            return
        }
        // A rejoin happens when the group differs or no IM job has ever started. For example,
        // binding "g1" while "g1" is already set with a job running does nothing.
        val changed = groupId != imGroupId || imJob == null
        imGroupId = groupId
        if (changed) rejoinRoom(groupId, reinitializeClients = false)
    }

    internal fun setImConnected(connected: Boolean) {
        imConnected = connected
    }

    internal fun setBufferingLiveMessages(buffering: Boolean) {
        bufferingLiveMessages = buffering
    }

    internal fun refreshLiveImState() {
        binding.messageInput.isEnabled = imConnected && !muted
        // Being muted takes priority over the connection state in the hint.
        binding.messageInput.hint = when {
            muted -> "您已被禁言"
            imConnected -> "说点什么…"
            else -> "直播互动未连接"
        }
        refreshControls()
    }

    /** Shows one message once, by its id: comments, gifts and products as chat lines, system events as state. */
    internal fun appendLiveMessage(message: LiveIncomingMessage) {
        // HashSet.add returns false for an id already present, so a duplicate is dropped before
        // anything is shown.
        if (!shownMessageIds.add(message.messageId)) return
        // chatUserId picks the color type: the user's own lines use selfMessageType.
        val self = message.sender.userId == chatUserId
        val type = if (self) selfMessageType else otherMessageType
        when (val payload = message.payload) {
            is LiveMessagePayload.Comment -> appendChatMessage(message.sender.nickname, payload.content, type, type, message.sender)
            is LiveMessagePayload.Gift -> appendChatMessage(message.sender.nickname, "送出 ${payload.name}", type, type, message.sender)
            is LiveMessagePayload.Product -> {
                // A product already in the list is kept as it is, unlike addProduct, which
                // replaces it.
                if (products.none { it.id == payload.id }) products += LiveShoppingProduct.fromPayload(payload)
                appendChatMessage(message.sender.nickname, "上架了 ${payload.title}", type, type, message.sender)
            }
            is LiveMessagePayload.System -> handleLiveEvent(payload.event)
            else -> Unit
        }
    }

    internal fun appendChatMessage(
        senderName: String,
        content: String,
        bubbleType: Int,
        messageType: Int,
        sender: LiveMessageSender? = null,
    ) {
        // The message type picks the nickname color: yellow for the user's own lines, orange for
        // system lines and light blue for others.
        val nicknameColor = when (messageType) {
            selfMessageType -> Color.rgb(0xFF, 0xD5, 0x4F)
            systemMessageType -> Color.rgb(0xFF, 0x8A, 0x65)
            else -> Color.rgb(0x8F, 0xD3, 0xFF)
        }
        // The item id joins the list size with the clock, so two lines added in the same
        // millisecond still differ by position.
        chatItems += LiveChatItem(
            id = "${chatItems.size}:${SystemClock.elapsedRealtime()}",
            nickname = senderName,
            content = content,
            nicknameColor = nicknameColor,
            contentColor = if (bubbleType == systemMessageType) nicknameColor else Color.WHITE,
            userId = sender?.userId.orEmpty(),
            avatar = sender?.avatar.orEmpty(),
            showNicknameSeparator = senderName.isNotBlank(),
        )
        // A new copy of the list is submitted because ListAdapter ignores a submission of the list
        // instance it already holds. The scroll waits for the commit callback so the new last line
        // exists.
        chatAdapter.submitList(chatItems.toList()) {
            binding.userList.scrollToPosition(chatItems.size - 1)
        }
    }

    private fun handleLiveEvent(event: LiveEvent) {
        val me = currentUserId()
        when (event) {
            is LiveEvent.UserEntered -> {
                // Entry events carry the current online count, which replaces the room's count
                // before the "came in" line is added. A blank nickname falls back to the user id.
                liveRoom = liveRoom?.copy(onlineCount = event.onlineCount)
                refreshRoomUi()
                appendChatMessage("", "${event.nickname.ifBlank { event.userId }} 来了", systemMessageType, systemMessageType)
            }
            is LiveEvent.UserMuted -> if (event.matches(entryRoomId, me)) {
                muted = true
                refreshLiveImState()
                ToastHelper.showToast(BannedNoticeUtils.normalizeNotice(event.reason, "您已被禁言"), ToastType.Confirmation)
            }
            is LiveEvent.UserUnmuted -> if (event.matches(entryRoomId, me)) {
                muted = false
                refreshLiveImState()
            }
            is LiveEvent.UserKicked -> if (event.matches(entryRoomId, me)) {
                ToastHelper.showToast(BannedNoticeUtils.normalizeNotice(event.reason, "您已被移出直播间"), ToastType.Confirmation)
                // A kicked viewer leaves the room and the page closes.
                forceClose(entryRoomId, "kicked")
            }
            is LiveEvent.Notice -> if (event.content.isNotBlank()) {
                appendChatMessage("", event.content, systemMessageType, systemMessageType)
            }
            // Only viewers close on an end event; the anchor leaves through stopLive.
            LiveEvent.Ended -> if (!isHost) liveRoom?.let { showFinishedRoom(it.copy(liveStatus = LiveRoomStatus.FINISHED.value)) }
        }
    }

    internal fun sendComment() {
        // Only surrounding whitespace is trimmed, and blank text sends nothing.
        val text = binding.messageInput.text?.toString().orEmpty().trim()
        if (text.isBlank()) return
        if (!imConnected) {
            ToastHelper.showToast("直播互动未连接", ToastType.Confirmation)
            return
        }
        lifecycleScope.launch {
            try {
                // The sent message is shown at once through appendLiveMessage. If the same id
                // comes back through the group, the id set drops it. The input is cleared only
                // after a successful send.
                appendLiveMessage(LiveInteractionClient.sendComment(LiveMessagePayload.Comment(text)))
                binding.messageInput.setText("")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                ToastHelper.showToast(BannedNoticeUtils.normalizeNotice(error.message, "发送评论失败"), ToastType.Confirmation)
            }
        }
    }

    internal fun sendGift(gift: LiveMessagePayload.Gift) = sendPayload(gift, "赠送礼物失败")

    internal fun sendProductMessage(product: LiveMessagePayload.Product) = sendPayload(product, "发送商品失败")

    /**
     * Gifts and products are not shown locally here, unlike comments. A failure shows the server
     * text, or the fallback when none is given.
     */
    private fun sendPayload(payload: LiveMessagePayload, fallback: String) {
        lifecycleScope.launch {
            try {
                LiveInteractionClient.sendComment(payload)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                ToastHelper.showToast(BannedNoticeUtils.normalizeNotice(error.message, fallback), ToastType.Confirmation)
            }
        }
    }

    internal fun addProduct(product: LiveMessagePayload.Product) {
        // Removing by id first means a product sent again replaces its earlier entry.
        products.removeAll { it.id == product.id }
        products += LiveShoppingProduct.fromPayload(product)
    }

    private fun showGiftPicker() {
        val giftNames = arrayOf("小心心", "棒棒糖", "玫瑰", "跑车")
        AlertDialog.Builder(this).setTitle("送礼物").setItems(giftNames, GiftClickListener(giftNames, this)).show()
    }

    private fun showProducts() {
        LiveShoppingDialogFragment.show(supportFragmentManager, products.toList())
    }

    private fun showProductEditor() {
        // Three fields in order, name, price and link; only the price field takes a decimal
        // number.
        val inputs = listOf("商品名称", "价格", "商品链接").map { label ->
            EditText(this).apply {
                hint = label
                if (label == "价格") inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
        }
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            inputs.forEach { addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
        }
        AlertDialog.Builder(this)
            .setTitle("上架商品")
            .setView(form)
            .setPositiveButton("上架", ProductDialogClickListener(inputs[0], inputs[1], inputs[2], this))
            .setNegativeButton("取消", null)
            .show()
    }

    // --- input panel

    internal fun inputPanelController(): TuiEmojiInputPanelController? = inputPanel

    /**
     * Wraps the stored action so it clears itself before running, which makes it run only once.
     * Returns null when nothing is pending.
     */
    internal fun pendingInsetsAction(): (() -> Unit)? = insetsAction?.let { action -> { insetsAction = null; action() } }

    internal fun isInputActive(): Boolean = binding.messageInput.hasFocus()

    internal fun isEmojiPanelOpen(): Boolean = binding.commentPanel.isVisible

    internal fun setEmojiPanelVisible(visible: Boolean) {
        binding.commentPanel.isVisible = visible
    }

    internal fun hideEmojiPanel() {
        binding.commentPanel.isVisible = false
        binding.messageInput.clearFocus()
    }

    // --- playback (audience)

    internal fun activePlayer(): LivePlayerController? = player

    internal fun currentSessionId(): String = sessionId

    internal fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }

    internal fun hasLiveSession(): Boolean = player != null

    internal fun pendingPlayUrl(): String = fallbackPlayUrl

    internal fun setPendingPlayUrl(url: String) {
        fallbackPlayUrl = url
    }

    internal fun setPlaybackPending(pending: Boolean) {
        playbackPending = pending
    }

    internal fun setPlaybackStarting(starting: Boolean) {
        playbackStarting = starting
    }

    internal fun markPlayDisabled(disabled: Boolean) {
        playDisabled = disabled
    }

    internal fun isLeaving(): Boolean = leaving

    internal fun startPlayerSession(url: String, heartbeatIntervalSeconds: Long) {
        // A disabled page or a blank address shows the empty-address status and starts nothing.
        if (playDisabled || url.isBlank()) return showStatusMessage("直播播放地址为空")
        // This interval is the one scheduleNextHeartbeat later uses.
        this.heartbeatIntervalSeconds = heartbeatIntervalSeconds
        val controller = attachPlayer(LivePlayerController(this))
        setPlaybackStarting(true)
        controller.play(url)
    }

    /** Takes over the player handed on by the feed, or plays the room's current address. */
    internal fun startRealtimeChannel(roomId: String, userId: String, handedPlayer: LivePlayerController?) {
        bindChatUser(userId)
        val room = liveRoom ?: return
        // Without a handed player, a new controller is attached and the play address is fetched
        // before playing.
        if (handedPlayer == null) {
            val controller = attachPlayer(LivePlayerController(this))
            setPlaybackStarting(true)
            lifecycleScope.launch { PlayUrlRefreshTask(room, this@LiveRoomActivity, controller, sessionId).run() }
            return
        }
        // A handed player is already playing, so its surface is moved here and the playing UI
        // shows at once, without waiting for a first frame.
        handedPlayer.moveSurfaceTo(this)
        attachPlayer(handedPlayer)
        showPlayingUi()
        startCountdown()
        // The heartbeat starts only when the handed player belongs to this room.
        if (roomId == room.id) lifecycleScope.launch { StartPlaybackHeartbeat(this@LiveRoomActivity, room, sessionId, System.currentTimeMillis())() }
    }

    private fun attachPlayer(controller: LivePlayerController): LivePlayerController {
        // The old player is released unless it is the same controller being attached again.
        player?.takeIf { it !== controller }?.release()
        player = controller
        (controller.surfaceView.parent as? ViewGroup)?.removeView(controller.surfaceView)
        binding.videoContainer.removeAllViews()
        binding.videoContainer.addView(
            controller.surfaceView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        launchLiveCollectors(lifecycleScope, controller, entryRoomId.toLongOrNull() ?: 0L)
        // A controller attached while the page is stopped stays paused until onStart calls
        // onPageVisible.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) controller.onPageVisible()
        return controller
    }

    internal suspend fun observePlayerState(controller: LivePlayerController) {
        livePlayerStateCoroutine(controller, this)
    }

    internal fun onFirstFrame(channelId: Long) {
        // The loading hint is hidden on every first frame, even one that starts no heartbeat.
        hideLoading()
        val room = liveRoom ?: return
        // Only the first frame after a start in this room begins the heartbeat. playbackStarting
        // is cleared so later first frames do not start it again.
        if (!playbackStarting || channelId.toString() != room.id) return
        setPlaybackStarting(false)
        lifecycleScope.launch { StartPlaybackHeartbeat(this@LiveRoomActivity, room, sessionId, System.currentTimeMillis())() }
    }

    internal fun renderSeiLayout(layout: LiveSeiLayout) {
        val anchorId = liveRoom?.anchorId.orEmpty()
        // The guest shown is the last stream whose user is not the anchor. When there is none,
        // null is bound, which empties the window.
        val guest = layout.streams.lastOrNull { it.userId != anchorId }
        binding.linkMicWindow.bind(
            guest?.let {
                LiveLinkMicWindowState(it.userId, "", "", audioOnly = false, voiceActive = it.voiceActive)
            }
        )
    }

    internal fun releasePlayer() {
        // Heartbeat and countdown belong to a player session, so both stop with it.
        heartbeatJob?.cancel()
        countdownJob?.cancel()
        player?.release()
        player = null
    }

    private fun retryPlayback() {
        val room = liveRoom ?: return
        val controller = player ?: return
        // A retry is allowed only after a failure in the current room and while playback is not
        // disabled.
        if (!playFailed || playDisabled) return
        playFailed = false
        setLoadingVisible(true)
        lifecycleScope.launch { PlayUrlRefreshTask(room, this@LiveRoomActivity, controller, sessionId).run() }
    }

    // --- viewer heartbeats

    internal fun setHeartbeatTimestamp(timestamp: Long) {
        lastHeartbeatAt = timestamp
    }

    internal fun scheduleNextHeartbeat() {
        heartbeatJob?.cancel()
        // The previous heartbeat job is cancelled so only one heartbeat loop runs.
        heartbeatJob = lifecycleScope.launch { ViewerHeartbeatTask(heartbeatIntervalSeconds, this@LiveRoomActivity).run(this) }
    }

    /** One retry after five seconds, as the feed does. */
    internal suspend fun sendHeartbeat(roomId: String, sessionId: String): LiveViewerHeartbeatVO =
        try {
            // A second failure, after the five-second wait, propagates to the caller. Cancellation
            // is rethrown at once, without a wait.
            LiveRepository.sendViewerHeartbeat(roomId, sessionId)
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            delay(5_000L)
            LiveRepository.sendViewerHeartbeat(roomId, sessionId)
        }

    /** False ends the heartbeats: the session is over, the viewer was banned or the room ended. */
    internal fun handleHeartbeat(heartbeat: LiveViewerHeartbeatVO, room: LiveRoomVO): Boolean {
        // A status the server leaves out stays null and so matches none of the cases below.
        val status = heartbeat.liveStatus?.let(LiveRoomStatus::from)
        // A ban reason wins over any status and ends the heartbeats.
        if (heartbeat.banReason.isNotBlank()) {
            showUnavailable(BannedNoticeUtils.normalizeNotice(heartbeat.banReason, "直播暂不可用"))
            return false
        }
        when {
            // For example, a FINISHED status opens the end page and returns false, while
            // INTERRUPTED shows the waiting text and returns true so heartbeats go on.
            status == LiveRoomStatus.FINISHED -> showFinishedRoom(room.copy(liveStatus = status.value))
            status == LiveRoomStatus.BANNED -> showUnavailable("直播暂不可用")
            heartbeat.sessionStatus == SESSION_ENDED -> showStatusMessage("观看已结束")
            else -> {
                if (status == LiveRoomStatus.INTERRUPTED) showStatusMessage("直播暂时中断，正在等待主播重连…")
                else if (!playFailed) binding.statusText.isVisible = false
                return true
            }
        }
        return false
    }

    internal fun onHeartbeatFailure(room: LiveRoomVO) {
        // Failures of a room that is no longer shown are ignored.
        if (liveRoom?.id == room.id) showStatusMessage("网络异常，正在重新连接直播…")
    }

    internal fun handleJoinFailure(room: LiveRoomVO, error: Throwable) {
        CrashLogger.error("LiveRoomActivity", "join live room failed: roomId=${room.id}", error)
        // The server's message is shown when there is one, otherwise the generic join failure.
        val message = BannedNoticeUtils.normalizeNotice(error.message, "进入直播间失败")
        ToastHelper.showToast(message, ToastType.Confirmation)
        showStatusMessage(message)
    }

    // --- floating window

    internal fun getFloatingWindow(): LiveFloatingWindowController? = floatingWindow

    internal fun returnFromFloatingWindow() {
        floatingWindow?.restoreMedia()
        player?.setFloatingWindowVisible(false)
        // REORDER_TO_FRONT brings the existing page back to the front instead of stacking a new
        // one.
        startActivity(Intent(this, LiveRoomActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }

    /** With a stream playing, back keeps it in a floating window when the overlay is allowed; else the room is left. */
    private fun minimizeOrLeave() {
        // With no player there is nothing to keep playing, so back simply leaves.
        val controller = player ?: return leaveRoom()
        LiveFloatingPermissionRequester(this).request {
            // The floating window is created on first use and then reused; closing it closes the
            // room.
            val window = floatingWindow ?: LiveFloatingWindowController(
                this, binding.videoContainer, ReturnFromFloatingWindowRef(this)
            ) { forceClose(entryRoomId, "floating_window_closed") }.also { floatingWindow = it }
            // If the window cannot be shown, the viewer leaves instead of keeping playback hidden.
            if (window.show()) {
                controller.setFloatingWindowVisible(true)
                moveTaskToBack(true)
            } else {
                leaveRoom()
            }
        }
    }

    // --- link microphone

    internal fun isLinkMicActive(): Boolean = binding.linkMicWindow.state != null

    internal fun setLinkMicEnabled(enabled: Boolean) {
        binding.linkMicControls.isEnabled = enabled
    }

    internal fun restartLinkMic() {
        // The window is rebound with its current state and the controls are enabled again.
        binding.linkMicWindow.bind(binding.linkMicWindow.state)
        setLinkMicEnabled(true)
    }

    internal fun handleLinkMicWindowClose() {
        binding.linkMicWindow.bind(null)
    }

    // --- anchor push

    internal fun activePusher(): LivePusherController? = pusher

    internal fun hasStartedLive(): Boolean = startedLive

    private fun requestAnchorPush() {
        val permissions = listOf(PermissionLists.getCameraPermission(), PermissionLists.getRecordAudioPermission())
        // The platform check comes first, so a user who already granted both permissions sees no
        // request.
        val granted = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) return startAnchorPushAfterPermission()
        val onGranted = AnchorPushPermissionRef(this)
        XXPermissions.with(this).permission(permissions[0]).permission(permissions[1]).request(object : OnPermissionCallback {
            override fun onResult(grantedPermissions: List<IPermission>, deniedPermissions: List<IPermission>) {
                // Both permissions must be granted; any denial shows why the live cannot start.
                if (deniedPermissions.isEmpty()) onGranted() else showStatusMessage("开播需要相机和麦克风权限")
            }
        })
    }

    internal fun startAnchorPushAfterPermission() {
        val room = liveRoom ?: return
        lifecycleScope.launch {
            try {
                // The room is prepared on the server first, and a returned room with a blank id is
                // ignored.
                val prepared = LiveRepository.prepareLive(room.id)
                prepared.room.takeIf { it.id.isNotBlank() }?.let(::applyRoom)
                // The IM group from preparation is used, or the room's own group when that one is
                // blank.
                bindImGroup(prepared.imGroupId.ifBlank { room.groupId.orEmpty() })
                val controller = LivePusherController.create(this@LiveRoomActivity, binding.previewContainer, room.roomMode)
                    .getOrElse { return@launch handlePusherFailure(it) }
                pusher = controller
                pusherLaunchCoroutine(showPreview = true, controller, this@LiveRoomActivity)
                launch { networkNoticeCoroutine(controller, this@LiveRoomActivity) }
                controller.onPageVisible()
                controller.startPreview()
                // startedLive is set before the push starts; if requirePushUrl or startPush
                // throws, the catch below reports it.
                startedLive = true
                controller.startPush(prepared.push.requirePushUrl())
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                handlePusherFailure(error)
            }
        }
    }

    internal fun handlePusherFailure(error: Throwable) {
        CrashLogger.error("LiveRoomActivity", "anchor push failed: roomId=$entryRoomId", error)
        val message = BannedNoticeUtils.normalizeNotice(error.message, "直播推流失败")
        ToastHelper.showToast(message, ToastType.Confirmation)
        showStatusMessage(message)
        // The end-live button is enabled again so the anchor can still leave after a failure.
        binding.followText.isEnabled = true
    }

    internal fun stopLive() {
        // While a stop is running, further taps show no second dialog.
        if (stopping) return
        AlertDialog.Builder(this)
            .setMessage("确定结束直播吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("结束直播") { _, _ ->
                setStopping(true)
                // The button stays disabled while StopLiveTask runs.
                binding.followText.isEnabled = false
                lifecycleScope.launch { StopLiveTask(entryRoomId, liveRoom, this@LiveRoomActivity).run() }
            }
            .show()
    }

    internal fun setStopping(stopping: Boolean) {
        this.stopping = stopping
    }

    internal fun isRoomOpen(): Boolean = !isFinishing && !isDestroyed

    internal fun onStopSucceeded(room: LiveRoomVO?, roomId: String) {
        leaveQuietly()
        // When no room is known, the end page gets a room built from the id alone.
        LiveEndActivity.start(this, room ?: LiveRoomVO(roomId = roomId), showStatistics = true)
        finish()
    }

    internal fun closeRoomPage() {
        leaveQuietly()
        finish()
    }

    internal fun forceClose(roomId: String, reason: String) {
        // The reason is logged, for example "kicked" or "floating_window_closed", and the page
        // closes.
        CrashLogger.info("LiveRoomActivity", "Close live room: roomId=$roomId, reason=$reason")
        closeRoomPage()
    }

    private fun leaveRoom() {
        leaveQuietly()
        finish()
    }

    /** Ends this page's session: the viewer session on the server, the IM group, the player and the pusher. */
    private fun leaveQuietly() {
        // Returns at once when a leave already ran, so each step below runs only once.
        if (leaving) return
        leaving = true
        // The heartbeat stops before the leave call, so no heartbeat follows it.
        heartbeatJob?.cancel()
        // The viewer leave request is sent only for viewers, with the session id, in the
        // background.
        if (!isHost) LiveRepository.leaveRoomInBackground(entryRoomId, sessionId)
        LiveInteractionClient.leaveGroupAsync()
        releasePlayer()
        pusher?.release()
        pusher = null
        liveService?.stopLivePlayback()
    }

    companion object {
        private const val EXTRA_ROOM_ID = "live_room_id"
        private const val EXTRA_HOST = "live_room_host"
        private const val EXTRA_GROUP_ID = "live_room_group_id"
        private const val EXTRA_RECOVERY = "live_room_recovery"
        private const val EXTRA_PLAY_KEY = "live_room_play_key"
        /**
         * The session status value in a heartbeat that marks the viewing session as over.
         */
        private const val SESSION_ENDED = 2

        /** Chat lines of the current user; other users and system notices get their own colors. */
        const val selfMessageType = 1
        const val otherMessageType = 0
        /**
         * Also used as a bubble type, which gives the content the same color as the nickname.
         */
        const val systemMessageType = 2

        fun start(context: Context, roomId: String, isHost: Boolean = false, chatId: String = "", recovery: Boolean = false) {
            // No play key is set here, so sessionId starts blank; chatId is stored as the group
            // extra.
            context.startActivity(
                Intent(context, LiveRoomActivity::class.java)
                    .putExtra(EXTRA_ROOM_ID, roomId)
                    .putExtra(EXTRA_HOST, isHost)
                    .putExtra(EXTRA_GROUP_ID, chatId)
                    .putExtra(EXTRA_RECOVERY, recovery)
            )
        }

        fun open(context: Context, roomId: String, isHost: Boolean, roomGroupId: String) =
            start(context, roomId, isHost, roomGroupId)

        /**
         * Opens the room over the player the feed already plays, registered in LivePlayerHolder under
         * [playKey]; the room takes over the feed's playback as it is, so the player settings are not used.
         */
        fun startWithPlayer(
            context: Context,
            roomId: String,
            playKey: String,
            playerType: Int,
            currentTag: String?,
            previousTag: String?,
            skipIntervalSec: Int,
        ) {
            // The play key is read back into sessionId in initPage. Since no host extra is set,
            // the room opens as a viewer.
            context.startActivity(
                Intent(context, LiveRoomActivity::class.java)
                    .putExtra(EXTRA_ROOM_ID, roomId)
                    .putExtra(EXTRA_PLAY_KEY, playKey)
            )
        }
    }
}
