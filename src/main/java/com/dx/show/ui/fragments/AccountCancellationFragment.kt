/*
 * Shows the account cancellation screen: the header and Cancel go back, while Confirm asks the
 * view model to cancel the account. With teen mode active, that request waits in pendingAction
 * until the verification screen returns OK. Success logs out and restarts at the one-tap login
 * screen in a new task; an error is shown as a toast.
 */
package com.dx.show.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.viewmodel.AccountCancellationViewModel
import com.dx.show.databinding.FragmentAccountCancellationBinding
import com.dx.show.ui.activities.OneTapLoginActivity
import app.result.obsOnce
import kotlinx.coroutines.launch
import com.dx.show.R
import app.toast.ToastHelper
import app.logging.setDebouncedClickListener

class AccountCancellationFragment : BaseFragment<AccountCancellationViewModel, FragmentAccountCancellationBinding>() {
    private var headerPaddingTop = 0
    private var footerPaddingBottom = 0
    
    // Runs the pending action once the teen-mode verification screen reports success; the action is cleared either way
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> if (result.resultCode == Activity.RESULT_OK) pendingAction?.invoke(); pendingAction = null }
    private var pendingAction: (() -> Unit)? = null

    override fun initViews(savedInstanceState: Bundle?) {
        // The layout's own paddings are saved before any insets are applied, so each inset update
        // is passed these saved values as the base to pad from.
        headerPaddingTop = requireBinding().flHeader.paddingTop
        footerPaddingBottom = requireBinding().scrollView.paddingBottom
        setupClickListeners()
        setupInsetsListener()
    }
    
    private fun setupInsetsListener() {
        collectEventFlow {
            applyHeaderPadding(requireBinding().flHeader, headerPaddingTop, it.top)
            // Top insets pad the header and bottom insets pad the scroll view.
            applyNavigationBarPadding(it.bottom, requireBinding().scrollView, footerPaddingBottom)
        }
    }

    private fun setupClickListeners() {
        requireBinding().flHeader.setDebouncedClickListener { navigateUp() }
        requireBinding().tvCancel.setDebouncedClickListener { navigateUp() }
        requireBinding().tvConfirm.setDebouncedClickListener { verifyTeenModeThen { subscribeCancellationStatus() } }
    }

    // With teen mode active, the action only runs after the verification screen returns OK
    private fun verifyTeenModeThen(action: () -> Unit) {
        // Without teen mode the action runs at once and no verification screen is launched.
        if (!TeenModeManager.isTeenModeActive()) return action()
        // The action must be stored before launching, because the result callback reads
        // pendingAction.
        pendingAction = action
        loginLauncher.launch(TeenModeManager.createVerifyIntent(requireContext()))
    }

    private fun subscribeCancellationStatus() {
        // Each Confirm tap makes a new request, observed against the view's lifecycle.
        viewModel.cancelResult().obsOnce(viewLifecycleOwner) {
            onSuccess { finishToLogin() }
            onError { status -> ToastHelper.showToast(status.msg, ToastType.Confirmation) }
        }
    }

    private fun finishToLogin() {
        lifecycleScope.launch {
            // Logout runs first in the coroutine, so the toast and the new login screen only come
            // after it.
            AuthSessionManager.logout()
            ToastHelper.showMessage(getString(R.string.account_cancellation_success))
            // These flags make the login screen the root of a new task, and finishAffinity closes
            // the remaining activities.
            val intent = Intent(requireContext(), OneTapLoginActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
            startActivity(intent)
            activity?.finishAffinity()
        }
    }

}
