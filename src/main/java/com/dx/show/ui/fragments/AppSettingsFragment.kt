/*
 * Runs the app settings screen. A Compose screen draws from one AppSettingsUiState held in
 * snapshot state, and every user event comes back through handleAction, which updates that state,
 * navigates, opens activities or starts coroutines. Cache size and clearing go through
 * CacheDataManager, and log upload progress arrives from the view model's state flow. Identity
 * verification status is collected again from the view model on each resume. Logout is guarded by
 * teen mode: while it is active, the logout is parked in pendingAction and runs only after the
 * verify activity returns RESULT_OK.
 */
package com.dx.show.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.crashlog.UploadStatus
import app.resources.ResourceIds
import app.resources.StringIds
import app.result.collectWhileStarted
import app.toast.ToastHelper
import app.ui.LoadingDialogHelper
import com.dx.show.app.core.base.BaseComposeFragment
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.core.util.CacheDataManager
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.DisconnectReason
import com.dx.show.app.data.repository.LiquidGlassSettingsState
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.viewmodel.AppSettingsViewModel
import com.dx.show.app.viewmodel.UploadState
import com.dx.show.ui.activities.OneTapLoginActivity
import com.dx.show.ui.activities.VerifyActivity
import com.dx.show.ui.activities.WebViewActivity
import app.action.AppNotificationSettingsAction as AppSettingsAction
import app.action.AppSettingsScreen
import app.action.AppSettingsUiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppSettingsFragment : BaseComposeFragment<AppSettingsViewModel>() {
    companion object {
        /**
         * Keys and targets for the extras and pages that openWebPage and handleTeenModeToggle pass
         * to other activities.
         */
        private const val WEB_TITLE_EXTRA = "extra_title"
        private const val WEB_URL_EXTRA = "extra_url"
        private const val VERIFY_RESULT_EXTRA = "extra_disable_teen_mode_on_success"
        private const val USER_AGREEMENT_URL = "https://app.company.example/yhxy.html"
        private const val PRIVACY_POLICY_URL = "https://app.company.example/yszc.html"
    }

    override val composeViewId: Int
        get() = ResourceIds.app_settings_compose_view

    /**
     * Forwards to setEnabledState, which skips the write when the switch already shows this value.
     */
    override fun onTeenModeStateChanged(enabled: Boolean) {
        setEnabledState(enabled)
    }

    /**
     * Held in snapshot state so that any assignment through uiState recomposes renderContent.
     * Every change replaces the whole value with a copy. The field belongs to the fragment rather
     * than its view, so it outlives a recreated view.
     */
    private val uiStateState = mutableStateOf(AppSettingsUiState(
        cacheSize = "",
        versionName = "2.2.1.3",
        isTeenModeEnabled = false
    ))
    private var uiState: AppSettingsUiState
        get() = uiStateState.value
        set(value) { uiStateState.value = value }

    private var clickCount = 0
    private var loadJob: Job? = null

    /**
     * Work waiting on the teen mode verify result. It is set only by guardWithTeenMode and
     * consumed at most once by the result callback below.
     */
    private var pendingAction: (() -> Unit)? = null
    private val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val actionToExecute = pendingAction
        // Cleared before the action runs so a later result cannot replay it.
        pendingAction = null

        if (result.resultCode == Activity.RESULT_OK) {
            actionToExecute?.invoke()
        } else {
            // On cancel or failure the action is dropped, and clearPendingAction also resets
            // isLogoutInProgress so the logout button works again.
            clearPendingAction()
        }
    }

    @Composable
    override fun renderContent() {
        // Every event from the screen is routed through handleAction.
        AppSettingsScreen(
            state = uiState,
            onAction = ::handleAction
        )
    }

    override fun onComposeViewReady(composeView: ComposeView, savedInstanceState: Bundle?) {
        super.onComposeViewReady(composeView, savedInstanceState)
        // Teen mode and developer unlock are read from their managers each time a view is created,
        // since the stored state may predate the view.
        uiState = uiState.copy(
            versionName = "2.2.1.3",
            isTeenModeEnabled = TeenModeManager.isEnabled(),
            developerSettingsUnlocked = LiquidGlassSettingsState.isDeveloperSettingsUnlocked()
        )

        val applicationContext = requireContext().applicationContext
        // The cache size is filled in when this coroutine finishes. Until then the screen shows
        // the initial value.
        viewLifecycleOwner.lifecycleScope.launch {
            uiState = uiState.copy(cacheSize = CacheDataManager.getCacheFingerprint(applicationContext))
        }
        startStateCollection()
    }

    override fun onDestroyView() {
        LoadingDialogHelper.dismissLoadingForFragment(this)
        clickCount = 0
        // Closes both dialogs so that a view recreated from the retained uiState does not reopen
        // them.
        uiState = uiState.copy(
            showClearCacheDialog = false,
            showLogUploadDialog = false
        )
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads teen mode on every resume, which is how the switch picks up the outcome after
        // VerifyActivity returns.
        setEnabledState(TeenModeManager.isEnabled())
        observeSwitchEvents()
    }

    private fun startOperation() {
        // While an upload is running, a second dialog is not opened. The user only gets a message.
        if (viewModel.state.value is UploadState.Uploading) {
            ToastHelper.showMessage(getString(StringIds.log_uploading))
            return
        }
        uiState = uiState.copy(showLogUploadDialog = true)
    }

    private fun setEnabledState(enabled: Boolean) {
        if (uiState.isTeenModeEnabled != enabled) {
            uiState = uiState.copy(isTeenModeEnabled = enabled)
        }
    }

    private fun refreshProfile() {
        // The dialog closes even when the request is ignored.
        uiState = uiState.copy(showClearCacheDialog = false)
        // A tap while a clear is still running is dropped, so only one clear runs at a time.
        if (loadJob?.isActive == true) {
            return
        }
        val applicationContext = requireContext().applicationContext
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            // The size is read again after clearing, whether or not the clear succeeded. Both
            // outcomes use the same toast type with different text.
            val success = CacheDataManager.clearMediaCache(applicationContext)
            val cacheSize = CacheDataManager.getCacheFingerprint(applicationContext)
            uiState = uiState.copy(cacheSize = cacheSize)
            val toastRes = if (success) StringIds.cache_cleared else StringIds.cache_clear_failed
            ToastHelper.showToast(getString(toastRes), ToastType.Confirmation)
        }
    }

    private fun clearPendingAction() {
        pendingAction = null
        if (uiState.isLogoutInProgress) {
            uiState = uiState.copy(isLogoutInProgress = false)
        }
    }

    private fun handleAction(action: AppSettingsAction) {
        when (action) {
            AppSettingsAction.NavigateBackAction -> navigateUp()
            AppSettingsAction.OpenAccountSecurityAction -> navigateTo(ResourceIds.account_security_route)
            AppSettingsAction.OpenNotificationSettingsAction -> navigateTo(ResourceIds.notification_settings_route)
            AppSettingsAction.OpenChatSettingsAction -> navigateTo(ResourceIds.chat_settings_route)
            is AppSettingsAction.SetTeenModeEnabledAction -> handleTeenModeToggle(action.enabled)
            AppSettingsAction.OpenClearCacheDialogAction -> {
                uiState = uiState.copy(showClearCacheDialog = true)
            }
            AppSettingsAction.DismissClearCacheDialogAction -> {
                uiState = uiState.copy(showClearCacheDialog = false)
            }
            AppSettingsAction.ConfirmClearCacheAction -> refreshProfile()
            AppSettingsAction.OpenUserAgreementAction -> {
                openWebPage(getString(StringIds.user_agreement), USER_AGREEMENT_URL)
            }
            AppSettingsAction.OpenPrivacyPolicyAction -> {
                openWebPage(getString(StringIds.privacy_policy), PRIVACY_POLICY_URL)
            }
            AppSettingsAction.OpenIdentityVerificationAction -> {
                // Only an explicit false opens verification. Null, which means the status is
                // unknown or failed to load, does nothing, and so does true.
                if (uiState.identityVerified == false) {
                    navigateTo(ResourceIds.verify_cert_route)
                }
            }
            AppSettingsAction.ClickVersionAction -> {
                // A second tap on the version opens the log upload dialog
                clickCount += 1
                // The count goes back to zero, so each further pair of taps opens the dialog
                // again. onDestroyView also resets it.
                if (clickCount >= 2) {
                    clickCount = 0
                    startOperation()
                }
            }
            AppSettingsAction.DismissLogUploadDialogAction -> {
                uiState = uiState.copy(showLogUploadDialog = false)
            }
            AppSettingsAction.ConfirmLogUploadAction -> {
                uiState = uiState.copy(showLogUploadDialog = false)
                viewModel.submitCrashLog(requireContext())
            }
            AppSettingsAction.UnlockDeveloperSettingsAction -> {
                LiquidGlassSettingsState.unlockDeveloperSettings()
                // Unlocking closes the log upload dialog, so this action is expected to come from
                // inside that dialog.
                uiState = uiState.copy(showLogUploadDialog = false, developerSettingsUnlocked = true)
                ToastHelper.showMessage(getString(StringIds.developer_settings_unlocked))
            }
            AppSettingsAction.OpenDeveloperSettingsAction -> {
                // The unlocked flag in uiState gates navigation, even if the screen shows the
                // entry.
                if (uiState.developerSettingsUnlocked) {
                    navigateTo(ResourceIds.developer_settings_route)
                }
            }
            AppSettingsAction.LogoutAction -> requestLogout()
        }
    }

    private fun logout() {
        // Runs in the fragment's lifecycleScope rather than the view's, so a view teardown during
        // logout does not cancel it.
        lifecycleScope.launch {
            try {
                LoadingDialogHelper.showLoadingForFragment(this@AppSettingsFragment, getString(StringIds.logging_out))
                AuthSessionManager.logoutWithReason(DisconnectReason.USER_ACTION)
                // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task. finishAffinity
                // then closes this activity's task stack.
                Intent(requireContext(), OneTapLoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }.also(::startActivity)
                activity?.finishAffinity()
            } finally {
                // Runs even if logout throws, so the loading dialog is closed and the logout flag
                // cleared on both paths.
                LoadingDialogHelper.dismissLoadingForFragment(this@AppSettingsFragment)
                clearPendingAction()
            }
        }
    }
    private fun startStateCollection() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on the next start, so the current upload
            // state is shown again after returning.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    when (state) {
                        is UploadState.Idle -> Unit
                        is UploadState.Uploading -> {
                            // Called for each progress emission with the latest percent.
                            LoadingDialogHelper.showLoadingForFragment(
                                this@AppSettingsFragment,
                                getString(StringIds.log_uploading),
                                progress = state.percent
                            )
                        }

                        is UploadState.Completed -> {
                            LoadingDialogHelper.dismissLoadingForFragment(this@AppSettingsFragment)
                            // Pending and Failed share one message. Only Uploaded uses the plain
                            // message style.
                            when (val result = state.result) {
                                UploadStatus.NoLogs -> ToastHelper.showToast(
                                    getString(StringIds.no_logs_to_upload),
                                    ToastType.Confirmation
                                )
                                is UploadStatus.Uploaded -> ToastHelper.showMessage(getString(StringIds.logs_uploaded))
                                is UploadStatus.Pending, is UploadStatus.Failed -> ToastHelper.showToast(
                                    getString(StringIds.log_upload_incomplete),
                                    ToastType.Confirmation
                                )
                            }
                            viewModel.clearError()
                        }
                    }
                }
            }
        }
    }

    private fun openWebPage(title: String, url: String) {
        val intent = Intent(requireContext(), WebViewActivity::class.java)
        intent.putExtra(WEB_TITLE_EXTRA, title)
        intent.putExtra(WEB_URL_EXTRA, url)
        startActivity(intent)
    }

    private fun observeSwitchEvents() {
        // Reset to unknown before collecting, so a stale value is not acted on while the new
        // request runs.
        uiState = uiState.copy(identityVerified = null)
        // Started on every onResume, and bound to the view lifecycle's started state.
        viewModel.requestFlow().collectWhileStarted(viewLifecycleOwner) {
            onSuccess { enabled ->
                uiState = uiState.copy(identityVerified = enabled)
            }
            onError {
                uiState = uiState.copy(identityVerified = null)
            }
        }
    }

    private fun requestLogout() {
        // The flag blocks repeated taps from starting a second logout while one is waiting for
        // verification or running.
        if (uiState.isLogoutInProgress) {
            return
        }
        uiState = uiState.copy(isLogoutInProgress = true)
        guardWithTeenMode { logout() }
    }

    private fun guardWithTeenMode(action: () -> Unit) {
        // When teen mode is not active, the action runs at once and no activity is launched.
        if (!TeenModeManager.isTeenModeActive()) {
            action()
            return
        }

        pendingAction = action
        // The action is stored before launching, because the result callback reads pendingAction
        // when the activity returns.
        activityLauncher.launch(TeenModeManager.createVerifyIntent(requireContext()))
    }

    private fun handleTeenModeToggle(enabled: Boolean) {
        if (enabled) {
            // Turning the switch on shows it off until a password is confirmed. onConfirm sets it
            // on, and onCancel clears any password and keeps it off.
            setEnabledState(false)
            showPasswordDialog(
                onConfirm = { password ->
                    TeenModeManager.setPassword(password)
                    ToastHelper.showMessage(getString(StringIds.teen_mode_enabled))
                    setEnabledState(true)
                },
                onCancel = {
                    TeenModeManager.clearPassword()
                    setEnabledState(false)
                }
            )
        } else {
            // With a password set, the switch stays on and VerifyActivity is opened with the extra
            // set to true. The onResume re-read then reflects whatever that activity changed.
            if (TeenModeManager.hasPassword()) {
                setEnabledState(true)
                val intent = Intent(requireContext(), VerifyActivity::class.java).apply {
                    putExtra(VERIFY_RESULT_EXTRA, true)
                }
                startActivity(intent)
            } else {
                // With no password there is nothing to verify, so teen mode is turned off
                // directly.
                TeenModeManager.clearPassword()
                setEnabledState(false)
            }
        }
    }

}
