/*
 * Hosts the notification settings screen in Compose, with two switches: one for app push and one
 * for system notifications. All UI state lives in settingsState, which refreshSettings rebuilds
 * from the system permission check, GroupApplicationNotifier and PushRegistry. The state is
 * refreshed when the view is ready, on each PushRegistry.enabledFlow emission while STARTED, on
 * resume, after a permission result and after a push toggle. Screen events reach handleAction,
 * which navigates back, toggles push, or routes the system switch through applyNotificationToggle.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dx.show.app.core.base.BaseComposeFragment
import com.dx.show.app.core.util.NotificationPermissionChecker
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.GroupApplicationNotifier
import com.dx.show.core.base.vm.BaseViewModel
import app.action.AppNotificationSettingsScreen as AppNotificationSettings
import app.action.SettingsEvent as AppNotificationSettingsAction
import app.action.AppNotificationSettingsUiState
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import kotlinx.coroutines.launch
import push.PushRegistry
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper

/**
 * 应用通知设置（Compose）。
 */
class AppNotificationSettingsFragment : BaseComposeFragment<BaseViewModel>() {
    override val composeViewId: Int = ResourceIds.appNotificationSettingsLayout

    /**
     * Holds the UI state that renderContent reads; refreshSettings replaces the whole object, so
     * each write triggers recomposition.
     */
    private val settingsState = mutableStateOf(AppNotificationSettingsUiState())

    /**
     * 关闭或已申请过权限时跳转应用通知设置；首次开启时向系统申请通知权限。
     */
    private fun applyNotificationToggle(targetChecked: Boolean) {
        val context = context ?: return
        val systemNotificationEnabled = NotificationPermissionChecker.isEnabled(context)
        // If the requested state already matches the system, the UI is only resynced. For example,
        // turning the switch on while notifications are already enabled just redraws it as on.
        if (targetChecked == systemNotificationEnabled) {
            refreshSettings()
            return
        }

        // The app cannot revoke notifications itself, so turning the switch off sends the user to
        // system settings.
        if (!targetChecked) {
            openAppNotificationSettings()
            return
        }

        // Only the first enable attempt shows the system prompt; once a request has been recorded,
        // later attempts open system settings.
        if (!GroupApplicationNotifier.hasSystemRequests) {
            requestNotificationPermission()
            return
        }

        openAppNotificationSettings()
    }

    private fun requestNotificationPermission() {
        val permission = PermissionLists.getPostNotificationsPermission()
        // The request is recorded before the dialog shows, so it counts even if the user dismisses
        // the dialog.
        GroupApplicationNotifier.recordSystemRequest()
        XXPermissions.with(this).permission(permission).request(object : OnPermissionCallback {
            override fun onResult(grantedList: MutableList<IPermission>, deniedList: MutableList<IPermission>) {
                // Granted and denied lists are ignored; the refresh rereads the real system state.
                refreshSettings()
            }
        })
    }

    private fun openAppNotificationSettings() {
        // requireContext throws if the fragment is detached; the only caller has already checked
        // context.
        val intent = NotificationPermissionChecker.settingsIntent(requireContext())
        startActivity(intent)
    }

    private fun refreshSettings() {
        val context = context ?: return
        val systemNotificationEnabled =
            NotificationPermissionChecker.isEnabled(context)
        // Saves the latest system state in the notifier on every refresh.
        GroupApplicationNotifier.recordSystemNotificationState(systemNotificationEnabled)
        settingsState.value = AppNotificationSettingsUiState(
            isAppPushEnabled = GroupApplicationNotifier.isAppPushEnabled,
            isSystemNotificationEnabled = systemNotificationEnabled,
            isPushUpdating = PushRegistry.enabledFlow.value
        )
    }

    @Composable
    override fun renderContent() {
        AppNotificationSettings(
            state = settingsState.value,
            onAction = ::handleAction
        )
    }

    /** 视图就绪后立即刷新，并在 STARTED 期间随推送开关状态变化刷新 */
    override fun onComposeViewReady(composeView: ComposeView, savedInstanceState: Bundle?) {
        super.onComposeViewReady(composeView, savedInstanceState)
        refreshSettings()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                PushRegistry.enabledFlow.collect {
                    refreshSettings()
                }
            }
        }
    }

    private fun handleAction(action: AppNotificationSettingsAction) {
        when (action) {
            AppNotificationSettingsAction.NavigateBack -> navigateUp()
            is AppNotificationSettingsAction.SetAppPushEnabled -> {
                val context = context ?: return@handleAction
                // Captured before the asynchronous callback, because reading viewLifecycleOwner
                // after the view is destroyed throws.
                val lifecycleOwner = viewLifecycleOwner
                PushRegistry.setEnabled(context, action.enabled) { newState ->
                    if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@setEnabled
                    refreshSettings()
                    // A toast is shown only when the resulting push state is off.
                    if (!newState) {
                        ToastHelper.showToast(getString(StringIds.pushDisabledMessage), ToastType.Confirmation)
                    }
                }
            }
            is AppNotificationSettingsAction.SetSystemNotificationEnabled -> applyNotificationToggle(action.enabled)
        }
    }

    override fun onResume() {
        super.onResume()
        // Picks up changes the user made in the system settings screen opened by
        // openAppNotificationSettings.
        refreshSettings()
    }
}
