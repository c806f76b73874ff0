/*
 * Runs the login entry screen, which offers one-tap login, SMS or password login through
 * LoginActivity, and WeChat login. initPage wires the buttons and starts collecting the WeChat
 * state. It also binds the privacy agreement and loads the available grant types once privacy is
 * acknowledged; those grant types decide which buttons are visible. One-tap results arrive through
 * a flow observed once, while WeChat progress comes from viewModel.uiState, collected only while
 * the screen is resumed. Both success paths end in acceptPrivacyAndEnter, which opens the main
 * screen in a cleared task.
 */
package com.dx.show.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.logging.setDebouncedClickListener
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.core.util.PrivacyPolicyDialog
import com.dx.show.app.data.model.AuthGrantType
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.init.BuglyTask
import com.dx.show.app.viewmodel.WeChatLoginState
import com.dx.show.app.viewmodel.LoginState
import com.dx.show.app.viewmodel.UserViewModel
import com.dx.show.databinding.ActivityOneTapLoginBinding
import app.intent.withExtras
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.result.obsOnce
import app.resources.ResourceIds2
import app.toast.ToastHelper

class OneTapLoginActivity : BaseActivity<UserViewModel, ActivityOneTapLoginBinding>() {
    /**
     * Fixed at true, so isFullScreen always reports true.
     */
    private val edgeToEdge = true
    override val isFullScreen: Boolean get() = edgeToEdge
    private val agreementChecker = PrivacyPolicyDialog(
        activity = this,
        onAccepted = ::loadAvailableAppGrantTypesIfPrivacyAccepted
    )
    /**
     * Holds the running one-tap observation; click handlers and onResume check isActive to block
     * repeat requests and to restore the loading overlay.
     */
    private var pendingJob: Job? = null
    /**
     * Ensures grant types are requested at most once per activity instance, although the loader is
     * called from onAccepted, from the bindAgreement callback and directly in initPage.
     */
    private var grantTypesLoaded = false
    /**
     * Resource of the WeChat progress overlay currently shown by showStateMessage; null means that
     * method shows none.
     */
    private var lastMessageRes: Int? = null

    override fun initPage(savedInstanceState: Bundle?) {
        // With an empty set, the login button and title become INVISIBLE and every other option
        // GONE until grant types arrive.
        updateButtonVisibility(emptySet())
        binding.phoneLayout.setDebouncedClickListener {
            viewModel.resetWeChatState()
            // LOGIN_TAG 0 opens LoginActivity for phone login and 1 for account login; the WeChat
            // state is reset before leaving.
            startActivity(Intent(this, LoginActivity::class.java).withExtras("LOGIN_TAG" to 0))
        }
        binding.accountLayout.setDebouncedClickListener {
            viewModel.resetWeChatState()
            startActivity(Intent(this, LoginActivity::class.java).withExtras("LOGIN_TAG" to 1))
        }
        binding.otherLayout.setDebouncedClickListener {
            if (pendingJob?.isActive == true) return@setDebouncedClickListener
            // WeChat login starts only after the agreement check passes and no one-tap request is
            // running.
            if (!agreementChecker.validateAndAcknowledge(binding.agreementBinding)) return@setDebouncedClickListener
            viewModel.startWeChatLogin(this)
        }
        collectLoginState()
        agreementChecker.bindAgreement(binding.agreementBinding, ::loadAvailableAppGrantTypesIfPrivacyAccepted)
        agreementChecker.showPrivacyDialog()
        // Runs the loader directly as well, so an already acknowledged privacy notice loads grant
        // types at once without waiting for a callback.
        loadAvailableAppGrantTypesIfPrivacyAccepted()


        binding.loginButton.setDebouncedClickListener {
            if (pendingJob?.isActive == true) return@setDebouncedClickListener
            // The guards run in order: a one-tap request in flight, then WeChat pending, then the
            // agreement not accepted.
            if (viewModel.uiState.value is WeChatLoginState.PendingState) return@setDebouncedClickListener
            if (!agreementChecker.validateAndAcknowledge(binding.agreementBinding)) return@setDebouncedClickListener
            viewModel.resetWeChatState()
            showActivityLoading()
            // Storing the job lets later taps and onResume see that a request is still active.
            pendingJob = viewModel.requestOneTapLoginFlow(this).obsOnce(this) {
                onSuccess { state ->
                    dismissActivityLoading()
                    when (state) {
                        is LoginState.LoggedIn -> {
                            acceptPrivacyAndEnter()
                        }
                        // The loading overlay is already dismissed, so a cancelled one-tap login
                        // just leaves the screen as it was.
                        LoginState.Cancelled -> {
                            // Ignore.
                        }
                    }
                }
                onError { status ->
                    dismissActivityLoading()
                    // A blank or empty error message produces no toast.
                    status.msg.takeIf(String::isNotBlank)?.let {
                        ToastHelper.showToast(it, ToastType.Confirmation)
                    }
                }
            }
        }
    }

    private fun acceptPrivacyAndEnter(){
        CacheConfig.privacyNoticeAcknowledged = true
        BuglyTask.initBugly(this)
        // Start the entry screen as a fresh task.
        startActivity(TeenModeManager.createMainIntent(this, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    private fun loadAvailableAppGrantTypesIfPrivacyAccepted() {
        if (!CacheConfig.privacyNoticeAcknowledged || grantTypesLoaded) return
        // The flag is set before the request, so an error leaves it true and the request is not
        // retried in this instance.
        grantTypesLoaded = true
        viewModel.getGrantTypesFlow(this).obsOnce(this) {
            onSuccess { grantTypes ->
                updateButtonVisibility(grantTypes)
            }
            onError { status ->
                status.msg.takeIf(String::isNotBlank)?.let {
                    ToastHelper.showToast(it, ToastType.Confirmation)
                }
            }
        }
    }

    private fun collectLoginState() {
        lifecycleScope.launch {
            // Collection stops when the screen leaves RESUMED and restarts on each resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { state ->
                    val isPending = state is WeChatLoginState.PendingState
                    binding.loginButton.isEnabled = !isPending
                    binding.phoneLayout.isEnabled = !isPending
                    binding.accountLayout.isEnabled = !isPending
                    binding.otherLayout.isEnabled = !isPending
                    // Only the WeChat option is dimmed to half alpha; the others are just
                    // disabled.
                    binding.otherLayout.alpha = if (isPending) 0.5f else 1f
                    binding.subtitleText.setText(
                        when (state) {
                            WeChatLoginState.Authorizing -> ResourceIds2.msgAuthorizing
                            WeChatLoginState.SigningIn -> ResourceIds2.msgSigningIn
                            else -> ResourceIds2.subtitleDefault
                        }
                    )
                    showStateMessage(state)
                    // Each terminal state resets the WeChat state so it is handled once; Finished
                    // prefers a literal message over its resource id.
                    when (state) {
                        is WeChatLoginState.Finished -> {
                            viewModel.resetWeChatState()
                            val message = state.message ?: state.messageRes?.let(::getString)
                            message?.let { ToastHelper.showToast(it, ToastType.Confirmation) }
                        }
                        is WeChatLoginState.BindRequired -> {
                            startActivity(WeChatBindPhoneActivity.createIntent(this@OneTapLoginActivity, state.bindToken))
                            viewModel.resetWeChatState()
                        }
                        WeChatLoginState.LoggedIn -> {
                            viewModel.resetWeChatState()
                            acceptPrivacyAndEnter()
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    private fun updateButtonVisibility(grantTypes: Set<AuthGrantType>) {
        val hasOneClick = AuthGrantType.ONE_CLICK in grantTypes
        val hasSms = AuthGrantType.SMS in grantTypes
        val hasPassword = AuthGrantType.PASSWORD in grantTypes
        val hasWeChat = AuthGrantType.WECHAT in grantTypes
        // The one-click button and title keep their space when hidden, while the secondary
        // container is removed only when SMS, password and WeChat are all absent.
        binding.loginButton.visibility = if (hasOneClick) View.VISIBLE else View.INVISIBLE
        binding.titleText.visibility = if (hasOneClick) View.VISIBLE else View.INVISIBLE
        binding.phoneLayout.visibility = if (hasSms) View.VISIBLE else View.GONE
        binding.accountLayout.visibility = if (hasPassword) View.VISIBLE else View.GONE
        binding.otherLayout.visibility = if (hasWeChat) View.VISIBLE else View.GONE
        binding.secondaryLayout.visibility = if (hasSms || hasPassword || hasWeChat) View.VISIBLE else View.GONE
    }

    private fun showStateMessage(state: WeChatLoginState) {
        // Only Preparing, Authorizing and SigningIn show an overlay; for example, Authorizing
        // twice shows it once, and a later Finished maps to null and dismisses it.
        val messageRes = when (state) {
            WeChatLoginState.Preparing -> ResourceIds2.msgPreparing
            WeChatLoginState.Authorizing -> ResourceIds2.msgAuthorizing
            WeChatLoginState.SigningIn -> ResourceIds2.msgSigningIn
            else -> null
        }
        // A null-to-null change returns here too, so a one-tap overlay, which never sets
        // lastMessageRes, is not dismissed by idle WeChat states.
        if (messageRes == lastMessageRes) {
            return
        }
        when (messageRes) {
            null -> dismissActivityLoading()
            else -> showActivityLoading(
                message = getString(messageRes),
                onCancel = {
                    lastMessageRes = null
                    viewModel.resetWeChatState()
                }
            )
        }
        lastMessageRes = messageRes
    }

    override fun onPause() {
        dismissActivityLoading()
        // Clearing the remembered resource lets the resumed collector show the overlay again for
        // the current state.
        lastMessageRes = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // onPause dismissed the overlay, so it is shown again if the one-tap request is still
        // running.
        if (pendingJob?.isActive == true) {
            showActivityLoading()
        }
    }


}
