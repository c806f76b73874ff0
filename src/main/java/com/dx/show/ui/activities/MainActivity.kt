/*
 * Hosts the app's main navigation graph and routes pending push, share deep-link and conversation
 * targets once the login session is ready. initPage reads targets from the launch intent and
 * persistent stores, installs the navigator and back handling, and starts watching communication
 * recovery. The first ready recovery state runs recoverLiveRoom. That may reopen the anchor's live
 * room; otherwise it dispatches a deep link, then a push interaction, then a conversation. The
 * notification-permission prompt and the app-update dialog share promptPending, currentDialog and
 * appUpdateShown, so only one shows at a time, and each one's end triggers the other.
 */
package com.dx.show.ui.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.navigation.KeepStateFragmentNavigator
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.core.util.AppParamSnapshot
import com.dx.show.app.core.util.AppUpdateChecker
import com.dx.show.app.core.util.AppUpdateDialog
import com.dx.show.app.core.util.ConfirmDialogs2 as ConfirmDialogs
import com.dx.show.app.core.util.NotificationPermissionChecker
import com.dx.show.app.core.util.SessionId
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.GroupApplicationNotifier
import com.dx.show.app.data.repository.LiveRepository as LiveRoomRepository
import com.dx.show.app.data.repository.NotificationOpportunity
import com.dx.show.app.init.ShortVideoLauncher
import com.dx.show.app.live.LiveRecoveryGuard
import com.dx.show.app.viewmodel.MainViewModel
import com.dx.show.databinding.ActivityMainBinding
import com.dx.show.ui.activities.live.LiveRoomActivity
import com.dx.show.ui.fragments.ConversationMessageFragment
import com.dx.show.ui.fragments.FeedDetailFragment
import com.dx.show.ui.fragments.InteractionCommentFragment
import com.dx.show.ui.fragments.SocialDetailFragment
import com.dx.show.ui.fragments.home.ShortDramaPlayerFragment
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import app.logging.CrashLogger
import app.model.ContentType
import app.model.EntrySource
import app.model.ShareContentType
import app.model.ShortDramaItem
import app.deeplink.AppShareDeepLinkRequest as DeepLinkRequest
import app.deeplink.PendingShareStore
import app.deeplink.ShareDeepLinks
import app.resources.NavGraphs
import com.dx.show.R
import app.toast.ToastHelper
import push.InteractionUriParser
import push.PendingPushStore
import push.PushHelper
import push.PushHelper.PushConversation
import push.PushHelper.PushInteraction
import push.PushRegistry
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 主导航 Activity
 */
class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    /**
     * SystemClock.elapsedRealtime of the last back press on the start destination, used for the
     * two-second double-press exit window.
     */
    private var lastBackPressTime            = 0L
    /**
     * Conversation read from an account-matching push; openPendingConversation consumes it once.
     */
    private var pendingConversation: PushConversation? = null
    /**
     * Push interaction, also mirrored in PendingPushStore, until handleShareLink consumes it.
     */
    private var pendingShareLink: PushInteraction? = null
    /**
     * Share deep link awaiting dispatch; handleShareDeepLink clears it from memory and
     * PendingShareStore after any attempt once a nav host exists.
     */
    private var pendingShareDeepLink: DeepLinkRequest? = null
    /**
     * Snapshot from loadAppParamConfig; checkAppUpdate does nothing while this is null.
     */
    private var appUpdateConfig:    AppParamSnapshot? = null
    /**
     * The update dialog while it is on screen; tryShowNotificationPrompt waits while it is
     * showing.
     */
    private var currentDialog:      Dialog?   = null
    /**
     * Set only when an update dialog actually appeared, which stops further update checks for this
     * activity instance.
     */
    private var appUpdateShown             = false
    /**
     * Set once by recoverLiveRoom; it gates the notification prompt and the stored-read retry in
     * onResume, and stops recovery from running twice.
     */
    private var sessionReady               = false
    /**
     * True from a prompt being shown until finishNotificationPermissionPrompt; it blocks both a
     * second prompt and the update dialog.
     */
    private var promptPending              = false
    /**
     * The single delayed prompt retry; each schedule cancels and replaces it.
     */
    private var retryJob: Job? = null

    /**
     * True only on API 33+ while the permission is not granted. Either no system request has been
     * recorded, or exactly one has and the system still allows a rationale. Example: count 1 with
     * rationale false gives false, and the caller shows the settings guide instead; count 2 always
     * gives false.
     */
    private fun shouldRequestNotificationPermission(): Boolean {
        if (Build.VERSION.SDK_INT < 33) return false
        if (NotificationPermissionChecker.isGranted(this)) return false

        val systemRequestCount = GroupApplicationNotifier.systemRequestCount
        return systemRequestCount == 0 ||
            (
                systemRequestCount < 2 &&
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                )
    }

    // ──────────────────────────────────────────────────────
    // 初始化
    // ──────────────────────────────────────────────────────

    override fun initPage(savedInstanceState: Bundle?) {
        markSystemBarsRequested()
        // Push extras are used only when they target the logged-in account; otherwise null is
        // passed, so no conversation or interaction is read.
        val pushForCurrentUser = if (
            PushHelper.isForCurrentAccount(
                intent,
                AuthSessionManager.loginResult?.userId
            )
        ) intent else null
        pendingConversation = PushHelper.readConversation(pushForCurrentUser)
        val intentPushLink = PushHelper.readInteraction(pushForCurrentUser)
        // A fresh interaction is persisted so it survives until consumed; without one, a
        // previously saved interaction is restored.
        pendingShareLink = if (intentPushLink != null) {
            PendingPushStore.save(this, intentPushLink)
            intentPushLink
        } else {
            PendingPushStore.load(this)
        }
        // Deep-link sources in priority order: the share link in the intent, then an interaction
        // URI, then a stored pending share.
        pendingShareDeepLink = ShareDeepLinks.parseIntent(intent)
            ?: InteractionUriParser.fromIntent(intent)
            ?: PendingShareStore.consumePending(this)

        // The push interaction has already been saved to PendingPushStore at this point, so it is
        // still stored after the login redirect.
        if (AuthSessionManager.loginResult == null) {
            redirectToLogin()
            return
        }

        // 加载全局配置
        loadAppParamConfig()

        // 绑定编程式 Navigator
        setupNavigator()

        // 进程会话变化后恢复时，退出发布流程页面
        if (savedInstanceState != null &&
            savedInstanceState.getString("publication_process_session") != SessionId.sessionId
        ) {
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostFragment)
                as? NavHostFragment
            val navController = navHostFragment?.navController
            val topLevelDestinations = setOf(
                R.id.publishDestination,
                R.id.publishPreviewDestination,
                R.id.publishSettingsDestination
            )
            // Runs only when the restored state came from another process session and the current
            // destination is one of the three publish screens; popping to home with inclusive
            // false keeps home on the stack.
            if (navController?.currentDestination?.id in topLevelDestinations) {
                navController?.popBackStack(R.id.homeDestination, false)
            }
        }

        // Back handling, prompt observation and session observation are installed after the graph
        // exists; session observation may start recovery and navigation.
        setupBackPressHandler()
        observePromptFlow()
        observeSessionChanges()

        // Posted to the root view, so verification starts after initPage has returned;
        // openMainOnSuccess is false.
        binding.root.post {
            TeenModeManager.launchVerify(this, openMainOnSuccess = false)
        }
    }

    /**
     * 登记会话 Activity，并在通信恢复就绪时启动会话恢复。
     */
    private fun observeSessionChanges() {
        if (AuthSessionManager.loginResult == null) {
            redirectToLogin()
            return
        }
        // The collector lives in lifecycleScope until destruction. It ignores states that are not
        // ready or come from an older generation. sessionReady makes recovery run only once even
        // when a ready state is emitted again.
        AuthSessionManager.startCommunicationRecovery(this)
        lifecycleScope.launch {
            AuthSessionManager.communicationRecoveryState.collect { recovery ->
                if (!recovery.isReady || recovery.generation != AuthSessionManager.currentGeneration()) return@collect
                if (!sessionReady) recoverLiveRoom()
            }
        }
    }

    /**
     * Shared end of every prompt path, whether cancel or permission result. It clears
     * promptPending and starts the notifier cooldown at now. It then lets a deferred update dialog
     * show and schedules the next prompt attempt.
     */
    private fun finishNotificationPermissionPrompt() {
        promptPending = false
        val now = System.currentTimeMillis()
        GroupApplicationNotifier.startCooldown(now)
        checkAppUpdate()
        schedulePromptRetry(now)
    }

    /**
     * 处理通知直达消息
     */
    private fun openPendingConversation() {
        // The pending value is cleared before the nav host lookup, so a missing host drops the
        // conversation.
        val conversation = pendingConversation ?: return
        pendingConversation = null

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostFragment)
            as? NavHostFragment ?: return

        navHostFragment.navController.navigate(
            R.id.conversationMessageDestination,
            ConversationMessageFragment.createArgs(
                conversationType = conversation.type,
                targetId         = conversation.targetId,
                title            = conversation.title,
            )
        )
    }

    /**
     * 按推送通知类型跳转对应页面
     */
    private fun handleShareLink(): Boolean {
        // The interaction is left pending if there is no nav host yet. Type 1 opens comments, with
        // aggregate args only when the id is non-blank. Type 2 opens social (subType 1) or feed
        // (subType 2) detail. Type 3 opens station letters, and type 4 opens platform-message
        // content. An unknown type returns false after clearing the pending value.
        val push = pendingShareLink ?: return false
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostFragment)
            as? NavHostFragment ?: return false
        pendingShareLink = null
        PendingPushStore.clear(this)

        return when (push.type) {
            1 -> {
                navHostFragment.navController.navigate(
                    R.id.interactionCommentDestination,
                    push.aggregateId?.takeIf { it.isNotBlank() }?.let { aggregateId ->
                        InteractionCommentFragment.createArguments(aggregateId)
                    }
                )
                true
            }

            2 -> {
                val controller = navHostFragment.navController
                // A blank or missing content id, or any subType other than 1 or 2, opens the
                // empty-content screen.
                val contentId = push.contentId?.takeIf { it.isNotBlank() }
                when {
                    contentId == null -> controller.navigate(R.id.emptyContentDestination)
                    push.subType == 1 -> {
                        controller.navigate(
                            R.id.socialDetailDestination,
                            SocialDetailFragment.buildArgs(videoId = contentId)
                        )
                    }
                    push.subType == 2 -> {
                        controller.navigate(
                            R.id.feedDetailDestination,
                            FeedDetailFragment.createNoteArgs(noteId = contentId)
                        )
                    }
                    else -> controller.navigate(R.id.emptyContentDestination)
                }
                true
            }

            3 ->
                navHostFragment.navController.navigate(R.id.stationLetterDestination).let { true }

            4 -> {
                val controller = navHostFragment.navController
                // Type 4 needs a positive Long id after trimming: " 42 " becomes 42, while "0" or
                // "abc" opens the fallback screen. An unmapped subType also falls back.
                when (val contentId = push.contentId?.trim()?.toLongOrNull()?.takeIf { it > 0L }) {
                    null -> controller.navigate(R.id.fallbackDestination)
                    else -> when (ContentType.fromValue(push.subType)) {
                        null -> controller.navigate(R.id.fallbackDestination)
                        ContentType.SHORT_VIDEO ->
                            controller.navigate(
                                R.id.feedDetailDestination,
                                FeedDetailFragment.createNoteArgs(
                                    noteId = contentId.toString(),
                                    entrySource = EntrySource.PLATFORM_MESSAGE
                                )
                            )
                        ContentType.SOCIAL ->
                            controller.navigate(
                                R.id.socialDetailDestination,
                                SocialDetailFragment.buildArgs(
                                    videoId = contentId.toString(),
                                    sourceType = EntrySource.PLATFORM_MESSAGE
                                )
                            )
                    }
                }
                true
            }
            else -> false
        }
    }

    /**
     * Requires a login result and an active SDK session; otherwise the link stays pending for a
     * later call. Falls back to the stored pending share when the field is empty.
     */
    private fun handleShareDeepLink(): Boolean {
        if (
            AuthSessionManager.loginResult == null ||
            !AuthSessionManager.isTencentSdkSessionActive()
        ) return false
        val deepLink = pendingShareDeepLink ?: PendingShareStore.consumePending(this) ?: return false
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostFragment)
            as? NavHostFragment ?: return false
        return runCatching {
            val nav = navHostFragment.navController
            when (deepLink.type) {
                ShareContentType.ShortDrama -> {
                    // Each in-app target pops back to home first, so the content opens directly
                    // above home. Live starts a separate activity without popping.
                    nav.popBackStack(R.id.homeDestination, false)
                    nav.navigate(
                        R.id.shortDramaPlayerDestination,
                        ShortDramaPlayerFragment.newInstance(
                            listOf(
                                ShortDramaItem(
                                    id = deepLink.contentId,
                                    currentEpisode = deepLink.episodeNo ?: 1
                                )
                            ),
                            0
                        )
                    )
                }
                ShareContentType.ShortVideo -> {
                    nav.popBackStack(R.id.homeDestination, false)
                    nav.navigate(
                        R.id.feedDetailDestination,
                        FeedDetailFragment.createNoteArgs(
                            noteId = deepLink.contentId,
                            entrySource = deepLink.entrySource
                        )
                    )
                }
                ShareContentType.SocialDetail -> {
                    nav.popBackStack(R.id.homeDestination, false)
                    nav.navigate(
                        R.id.socialDetailDestination,
                        SocialDetailFragment.buildArgs(
                            videoId = deepLink.contentId,
                            sourceType = deepLink.entrySource
                        )
                    )
                }
                ShareContentType.Live ->
                    LiveRoomActivity.start(this, deepLink.contentId)
            }
            true
        }.onFailure { throwable ->
            CrashLogger.error("ShareDeepLink", "handle share deep link failed", throwable)
        }.getOrDefault(false).also {
            pendingShareDeepLink = null
            PendingShareStore.clear(this)
        }
    }

    /**
     * 处理返回键
     * - 当前在非根目的地：NavController 默认弹栈
     * - 当前在根目的地：双击退出
     */
    private fun setupBackPressHandler() {
        // Enabled from the start and bound to this activity's lifecycle, so it takes over all back
        // presses.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val navHostFragment = supportFragmentManager
                    .findFragmentById(R.id.navHostFragment) as? NavHostFragment
                // Without a nav host there is nothing to pop, so back simply closes the activity.
                val navController = navHostFragment?.navController ?: run {
                    finish()
                    return
                }

                // 在根目的地（首页），双击退出
                if (navController.currentDestination?.id ==
                    navController.graph.startDestinationId
                ) {
                    // Example: a press at 10000 ms shows the toast; a press at 11500 ms (1500 <
                    // 2000) finishes; a press at 12500 ms instead would reset the timestamp and
                    // show the toast again.
                    val now = SystemClock.elapsedRealtime()
                    if (now - lastBackPressTime < 2000L) {
                        finish()
                    } else {
                        lastBackPressTime = now
                        ToastHelper.showToast(
                            this@MainActivity.getString(R.string.press_back_again_to_exit)
                        )
                    }
                } else {
                    // Non-start destinations pop one level through the graph.
                    navController.navigateUp()
                }
            }
        })
    }

    /**
     * 有机会时展示通知权限对话框。
     */
    private fun tryShowNotificationPrompt() {
        // Guards run cheapest first: push enabled, no prompt pending, session ready, resumed, no
        // teen-mode verification due, and no update dialog on screen.
        if (!GroupApplicationNotifier.isAppPushEnabled) return
        if (promptPending || !sessionReady) return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        if (TeenModeManager.shouldRequireVerify()) return
        if (currentDialog?.isShowing == true) return
        // Already enabled: the pending retry is dropped and nothing is shown;
        // syncNotificationPermission also resets notifier state here.
        if (syncNotificationPermission()) {
            retryJob?.cancel()
            retryJob = null
            return
        }

        val now = System.currentTimeMillis()
        val opportunity = GroupApplicationNotifier.evaluateOpportunity(
            loginSessionReady = true,
            nowMillis        = now,
        )
        // With no opportunity now, a retry is scheduled for the notifier's next allowed time.
        if (opportunity == NotificationOpportunity.NONE) {
            schedulePromptRetry(now)
            return
        }
        // If the notifier refuses the prompt, the method returns without scheduling a retry.
        if (!GroupApplicationNotifier.tryShowPrompt(opportunity, now)) return
        promptPending = true

        // Both request opportunities go through the rationale, which may itself switch to the
        // settings guide.
        when (opportunity) {
            NotificationOpportunity.INITIAL_REQUEST,
            NotificationOpportunity.RED_DOT_REQUEST -> showNotificationRationale(opportunity)
            NotificationOpportunity.SETTINGS_GUIDE  -> showSettingsGuide()
            NotificationOpportunity.NONE            -> Unit  // 已在上方 return 拦截，仅满足穷尽性
        }
    }

    /**
     * 观察 GroupApplicationNotifier.redDotMessageEvents，事件到达时尝试展示通知权限提示。
     */
    private fun observePromptFlow() {
        // Collection runs only between STARTED and STOPPED and restarts on each start; each event
        // only attempts the prompt, which still requires RESUMED.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                GroupApplicationNotifier.redDotMessages.collect {
                    tryShowNotificationPrompt()
                }
            }
        }
    }

    private fun recoverLiveRoom() {
        // Set synchronously, before the coroutine starts, so a repeated ready state cannot launch
        // a second recovery.
        sessionReady = true
        AuthSessionManager.syncTokenState()
        lifecycleScope.launch {
            // The user id is captured so the post-suspension checks can detect an account change.
            val userId = AuthSessionManager.loginResult?.userId ?: return@launch
            ShortVideoLauncher.init(application)
            viewModel.startListening()
            // Cancellation is rethrown so the coroutine still stops. Any other failure is logged,
            // disables live recovery and lets the normal routing continue.
            val identityReadyForRecovery = try {
                AuthSessionManager.refreshCurrentUserProfile(false)?.userId == userId
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                CrashLogger.error(
                    "ProfileRefresh",
                    "Anchor live recovery skipped: profile refresh failed, entry=main",
                    throwable
                )
                false
            }
            // If the account changed during the refresh, nothing further runs for the old user.
            if (AuthSessionManager.loginResult?.userId != userId) return@launch
            PushRegistry.refreshOnLogin(this@MainActivity)

            // When the live room is reopened, pending targets are not dispatched and stay in their
            // fields and stores.
            if (identityReadyForRecovery && checkLiveRoomRecovery()) return@launch

            // Dispatch priority: share deep link, then push interaction, then pending
            // conversation.
            if (!handleShareDeepLink() && !handleShareLink()) openPendingConversation()
            tryShowNotificationPrompt()
        }
    }

    private fun redirectToLogin() {
        startActivity(
            Intent(this, OneTapLoginActivity::class.java).apply {
                // Clearing the task removes this activity's stack, so the login screen becomes the
                // only root.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        )
        finish()
    }

    private suspend fun checkLiveRoomRecovery(): Boolean {
        val userId = AuthSessionManager.loginResult?.userId.orEmpty()
        // A null token means recovery cannot start for this user, so the method returns false.
        val recoveryToken = LiveRecoveryGuard.acquire(userId) ?: return false
        return try {
            val response = LiveRoomRepository.fetchMyRoom()
            // A token that was invalidated, or a changed account, returns false without consuming
            // the token.
            if (!LiveRecoveryGuard.canRecover(recoveryToken) ||
                AuthSessionManager.loginResult?.userId != userId) return false
            val room = response
            // No room, or a status that does not allow anchor preparation, consumes the token so
            // the check does not repeat.
            if (room == null || !room.roomStatus.canAnchorPrepare) {
                LiveRecoveryGuard.consume(recoveryToken)
                return false
            }

            // Reopens the room as host in recovery mode; a missing group id becomes an empty chat
            // id.
            LiveRoomActivity.start(
                context = this,
                roomId  = room.id,
                isHost  = true,
                chatId  = room.groupId.orEmpty(),
                recovery = true
            )
            LiveRecoveryGuard.consume(recoveryToken)
            true
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            CrashLogger.error(
                "LiveRoomRecovery",
                "Current live room recovery check failed",
                exception
            )
            // Non-cancellation failures show the exception message, or a fixed text when it has
            // none, and normal routing continues.
            ToastHelper.showToast(exception.message ?: "查询主播当前直播间失败", ToastType.Confirmation)
            false
        } finally {
            // The token is released on every exit path, including return, exception and
            // cancellation.
            LiveRecoveryGuard.release(recoveryToken)
        }
    }

    /**
     * 加载全局配置，获取 App 更新配置后检查更新
     */
    private fun loadAppParamConfig() {
        lifecycleScope.launch {
            // A null snapshot leaves appUpdateConfig unset, so no update check happens for this
            // launch.
            val appParams = AppParamConfigManager.refreshSnapshot() ?: return@launch
            appUpdateConfig = appParams
            checkAppUpdate()
        }
    }

    /**
     * With updatePreference true, the system state is recorded after a request or settings visit.
     * Otherwise the notifier is only reset when notifications are enabled. Either way the method
     * returns the enabled state.
     */
    private fun syncNotificationPermission(updatePreference: Boolean = false): Boolean {
        val enabled = NotificationPermissionChecker.isEnabled(this)
        if (updatePreference) {
            GroupApplicationNotifier.recordSystemNotificationState(enabled)
        } else if (enabled) {
            GroupApplicationNotifier.reset()
        }
        return enabled
    }

    private fun requestSystemNotificationPermission() {
        // The request is counted before it is made; that count drives
        // shouldRequestNotificationPermission (0 then 1, and at 2 no more system requests).
        GroupApplicationNotifier.recordSystemRequest()
        XXPermissions.with(this)
            .permission(PermissionLists.getPostNotificationsPermission())
            .request(object : OnPermissionCallback {
                // Runs for both grant and denial; it records the outcome and ends the prompt.
                override fun onResult(granted: MutableList<IPermission>, denied: MutableList<IPermission>) {
                    syncNotificationPermission(updatePreference = true)
                    finishNotificationPermissionPrompt()
                }
            })
    }

    private fun schedulePromptRetry(nowMillis: Long) {
        retryJob?.cancel()
        retryJob = null
        // Example: next prompt at now + 60000 waits 60 s and retries. A value of zero or below
        // schedules nothing, rather than retrying immediately.
        val delayMillis = GroupApplicationNotifier.getNextPromptAtMillis() - nowMillis
        if (delayMillis <= 0L) return
        retryJob = lifecycleScope.launch {
            delay(delayMillis)
            // The reference is cleared first, so a cancel inside tryShowNotificationPrompt cannot
            // cancel this running coroutine.
            retryJob = null
            tryShowNotificationPrompt()
        }
    }

    /** 设置导航 */
    private fun setupNavigator() {
        // The navigator is added before the graph is set, so the graph's destinations can resolve
        // it. The four tabs and the overlay use overlay behaviour, and only the overlay gets a
        // scrim.
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.navHostFragment) as? NavHostFragment ?: return
        val navController = navHostFragment.navController
        val navigatorProvider = navController.navigatorProvider
        // 绑定编程式 Navigator
        navigatorProvider.addNavigator(
            KeepStateFragmentNavigator(
                context = this,
                fragmentManager = navHostFragment.childFragmentManager,
                containerId = R.id.navHostFragment,
                overlayDestinationIds = setOf(
                    R.id.homeTabDestination,
                    R.id.videoTabDestination,
                    R.id.messageTabDestination,
                    R.id.mineTabDestination,
                    R.id.overlayTabDestination
                ),
                scrimDestinationIds = setOf(R.id.overlayTabDestination)
            )
        )
        // Reading graph before one is set throws, which runCatching maps to 0; the main graph is
        // set only then, so a restored graph is kept.
        val graphId = runCatching { navController.graph.id }.getOrDefault(0)
        if (graphId == 0) navController.setGraph(NavGraphs.mainGraph)
    }

    /** 展示通知权限说明对话框 */
    private fun showNotificationRationale(opportunity: NotificationOpportunity) {
        // When a system request is no longer appropriate, the user is sent to the settings guide
        // instead.
        if (!shouldRequestNotificationPermission()) {
            showSettingsGuide()
            return
        }
        // INITIAL_REQUEST uses the initial text; RED_DOT_REQUEST and any other value use the
        // red-dot text.
        val msgRes = when (opportunity) {
            NotificationOpportunity.INITIAL_REQUEST ->
                R.string.notification_permission_initial_message
            else ->
                R.string.notification_permission_red_dot_message
        }
        ConfirmDialogs.showConfirm(
            activity    = this,
            message     = msgRes,
            onContinue  = ::requestSystemNotificationPermission,
            onCancel    = ::finishNotificationPermissionPrompt
        )
    }

    /** 展示设置页引导对话框 */
    private fun showSettingsGuide() {
        // Continuing opens the permission settings page, and its result goes through the same
        // record-and-finish path as a system request.
        ConfirmDialogs.showConfirm(
            activity  = this,
            message   = R.string.notification_settings_guide_message,
            confirmText = getString(R.string.notification_settings_guide_confirm),
            cancelText = getString(R.string.notification_settings_guide_cancel),
            onContinue = {
                XXPermissions.startPermissionActivity(
                    this,
                    listOf<IPermission>(PermissionLists.getPostNotificationsPermission())
                ,
                    object : OnPermissionCallback {
                        override fun onResult(granted: MutableList<IPermission>, denied: MutableList<IPermission>) {
                            syncNotificationPermission(updatePreference = true)
                            finishNotificationPermissionPrompt()
                        }
                    }
                )
            },
            onCancel = ::finishNotificationPermissionPrompt
        )
    }

    /**
     * 检查 App 更新
     */
    private fun checkAppUpdate() {
        // Shown at most once per instance, only when resumed, with no teen-mode verification due,
        // no prompt pending and a loaded config. finishNotificationPermissionPrompt calls this
        // again after a deferred prompt.
        if (appUpdateShown) return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        if (TeenModeManager.shouldRequireVerify()) return
        if (promptPending) return
        val params = appUpdateConfig ?: return
        // A null result means no dialog should be shown.
        val info   = AppUpdateChecker.checkForUpdate(
            currentVersion    = packageManager.getPackageInfo(packageName, 0).versionName ?: "2.2.1.3",
            appParams         = params,
            ignoredVersion    = CacheConfig.ignoredAppUpdateVersion
        ) ?: return

        // showUpdateDialog may return null; appUpdateShown then stays false, so a later resume or
        // prompt end can try again.
        val dialog = AppUpdateDialog.showUpdateDialog(
            activity             = this,
            updateInfo           = info,
            onIgnoreVersion      = {
                CacheConfig.ignoredAppUpdateVersion = info.version
            }
        )
        currentDialog = dialog
        // 只有对话框成功弹出才标记"已展示"
        appUpdateShown = dialog != null
        // 对话框消失后尝试展示通知权限提示
        dialog?.setOnDismissListener {
            currentDialog = null
            binding.root.post { tryShowNotificationPrompt() }
        }
    }

    override fun onDestroy() {
        // The retry and any open dialog are torn down, so the dialog is not left attached to a
        // destroyed activity.
        retryJob?.cancel()
        retryJob = null
        currentDialog?.dismiss()
        currentDialog = null
        super.onDestroy()
    }

    // ──────────────────────────────────────────────────────
    // newIntent
    // ──────────────────────────────────────────────────────

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls return this new intent.
        setIntent(intent)
        val pushForCurrentUser = if (
            PushHelper.isForCurrentAccount(
                intent,
                AuthSessionManager.loginResult?.userId
            )
        ) intent else null
        // Each new intent replaces the in-memory conversation and interaction, including with
        // null; only a non-null interaction is written to the store.
        pendingConversation = PushHelper.readConversation(pushForCurrentUser)
        pendingShareLink = PushHelper.readInteraction(pushForCurrentUser)?.also { PendingPushStore.save(this, it) }
        // An existing deep link is replaced only when the new intent carries one; the new link is
        // also persisted.
        val intentDeepLink = ShareDeepLinks.parseIntent(intent)
            ?: InteractionUriParser.fromIntent(intent)
        if (intentDeepLink != null) {
            pendingShareDeepLink = intentDeepLink
            PendingShareStore.savePending(this, intentDeepLink)
        }
        // 会话有效时才处理跳转
        if (AuthSessionManager.isTencentSdkSessionActive()) {
            if (!handleShareDeepLink() && !handleShareLink()) openPendingConversation()
        }
    }

    // ──────────────────────────────────────────────────────
    // 生命周期
    // ──────────────────────────────────────────────────────

    override fun onResume() {
        super.onResume()

        // 前台恢复 → 尝试展示通知对话框
        if (sessionReady) viewModel.retryStoredReads()
        // Picks up a permission enabled in system settings while the app was in the background.
        syncNotificationPermission()
        checkAppUpdate()
        // Posted so the prompt attempt runs after onResume has returned.
        binding.root.post { tryShowNotificationPrompt() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // initPage compares this id after restore to detect a new process session.
        outState.putString("publication_process_session", SessionId.sessionId)
        super.onSaveInstanceState(outState)
    }
}
