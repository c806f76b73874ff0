/*
 * Drives a login screen with two modes chosen by an intent extra: phone number with SMS code, or
 * account with password. In phone mode, asking for a code goes through HumanVerifier. If it
 * answers with a system challenge, the captcha image is shown by moving the MotionLayout to its
 * end state, and the next request submits the typed answer instead of starting a new check.
 * captchaChallenge and pendingMobile tie a shown captcha to one number; editing the number,
 * changing the country or any reset clears both. loginJob and countdownJob block overlapping
 * requests and decide when the code link is enabled again. A successful login marks the privacy
 * notice as acknowledged, starts crash reporting and opens the main screen in a new task.
 */
package com.dx.show.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import app.captcha.AuthScene
import app.captcha.HumanVerifier
import app.captcha.VerifyState
import app.resources.StringIds as CommonStrings
import app.intent.withExtras
import app.logging.CrashLogger
import app.logging.getErrorMessage
import app.logging.setDebouncedClickListener
import app.resources.DrawableIds
import app.resources.StringIds
import app.result.obsOnce
import app.toast.ToastHelper
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.core.util.PhoneNumberValidator
import com.dx.show.app.core.util.PrivacyPolicyDialog
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.init.BuglyTask
import com.dx.show.app.viewmodel.UserViewModel
import com.dx.show.databinding.ActivityLoginBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity<UserViewModel, ActivityLoginBinding>() {
    /**
     * Constant true, so isFullScreen always reports full screen for this activity.
     */
    private val immersive = true

    override val isFullScreen: Boolean get() = immersive

    /**
     * Nothing in this class changes it, so isPaddingWithIme stays false and keyboard padding is
     * applied by hand to the scroll view in initPage.
     */
    private var backEnabled = false
    private var countdownJob: Job? = null
    private var loginJob: Job? = null
    /**
     * Non-null only while a captcha is on screen; with pendingMobile it decides whether
     * sendVerificationCode starts a new check or submits an answer.
     */
    private var captchaChallenge: VerifyState.SystemChallengeRequired? = null
    /**
     * Stays -1 until read from the intent; 0 is phone login, 1 is account login, and any other
     * non-negative value leaves the layout's default views.
     */
    private var loginType = -1
    private val agreementChecker = PrivacyPolicyDialog(this)
    /**
     * The number the current captcha was issued for, or empty when no captcha is shown.
     */
    private var pendingMobile: String = ""
    /**
     * The layout's own bottom margin, saved once so that each inset update adds the bar height to
     * it instead of stacking onto an earlier result.
     */
    private var bottomMargin = 0

    override val isPaddingWithIme: Boolean get() = backEnabled

    override fun initPage(savedInstanceState: Bundle?) {
        // Read before setupInsetListeners is registered, so the saved value is the layout margin,
        // not one already adjusted.
        bottomMargin = (binding.agreementBinding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        setupInsetListeners()
        // Pads the scroll view by the keyboard height while it is shown, so the inputs can scroll
        // above it: an 800 px keyboard gives 800 px of padding, and the padding returns to 0 once
        // the keyboard hides.
        observeImeState { visible ->
            binding.scrollView.setPadding(
                binding.scrollView.paddingLeft,
                binding.scrollView.paddingTop,
                binding.scrollView.paddingRight,
                if (visible.isVisible) visible.height else 0
            )
        }
        binding.imageView.setDebouncedClickListener { finish() }

        intent?.let {
            loginType = it.getIntExtra("LOGIN_TAG", -1)
            // A missing or negative LOGIN_TAG opens the error screen, but this activity is not
            // finished and setup continues with default views.
            if (loginType < 0) {
                startActivity(Intent(this, ErrorActivity::class.java).withExtras())
            } else if (loginType == 0) {
                // In phone mode verifyCodeInput holds the phone number, usernameInput holds the
                // SMS code and passwordInput holds the captcha answer.
                binding.registerText.setText(StringIds.phoneLoginTitle)
                binding.countryCodePicker.visibility = View.VISIBLE
                binding.rightImage.setImageDrawable(AppCompatResources.getDrawable(this, DrawableIds.rightImagePhone))
                binding.leftImage.setImageDrawable(AppCompatResources.getDrawable(this, DrawableIds.leftImagePhone))
                binding.linkText.setText(StringIds.getCode)
                binding.linkText.visibility = View.VISIBLE
                binding.linkText.setDebouncedClickListener { sendVerificationCode() }
                binding.bottomImage.setDebouncedClickListener { refreshCaptcha() }
                binding.verifyCodeInput.setHint(StringIds.phoneHint)
                binding.usernameInput.setHint(StringIds.codeHint)
                binding.verifyCodeInput.inputType = InputType.TYPE_CLASS_PHONE
                binding.usernameInput.inputType = InputType.TYPE_CLASS_NUMBER
                binding.usernameInput.setAutofillHints("smsOTP")
                // A pending captcha belongs to the number it was requested for
                binding.verifyCodeInput.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                    override fun afterTextChanged(s: Editable?) {
                        // Any edit that makes the field differ from the number the captcha was
                        // issued for drops the captcha and collapses the panel at once. Nothing
                        // happens when no captcha is pending.
                        if (pendingMobile.isNotBlank() && s?.toString()?.trim() != pendingMobile) {
                            resetLoginPanel(animate = false)
                        }
                    }
                })
                // The challenge was requested for a number plus country code, so changing the
                // country also invalidates it.
                binding.countryCodePicker.setOnCountryChangeListener {
                    resetLoginPanel(animate = false)
                }
                // Pressing done in the captcha answer field goes through the same path as tapping
                // the code link.
                binding.passwordInput.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sendVerificationCode()
                        true
                    } else {
                        false
                    }
                }
            } else if (loginType == 1) {
                // Account mode has no captcha, so any leftover captcha state is cleared and the
                // panel snaps closed.
                resetLoginPanel(animate = false)
                binding.registerText.setText(StringIds.accountLoginTitle)
                binding.countryCodePicker.visibility = View.GONE
                binding.rightImage.setImageDrawable(AppCompatResources.getDrawable(this, DrawableIds.rightImageAccount))
                binding.leftImage.setImageDrawable(AppCompatResources.getDrawable(this, DrawableIds.leftImageAccount))
                binding.linkText.setText("")
                binding.linkText.visibility = View.GONE
                binding.verifyCodeInput.setHint(StringIds.accountHint)
                binding.usernameInput.setHint(StringIds.passwordHint)
                binding.verifyCodeInput.inputType = InputType.TYPE_CLASS_TEXT
                binding.usernameInput.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }

        binding.loginButton.setDebouncedClickListener { submitLogin() }
        // Both submitLogin and sendVerificationCode stop early when validateAndAcknowledge on this
        // binding returns false.
        agreementChecker.bindAgreement(binding.agreementBinding)

        binding.helpText.setDebouncedClickListener {
            finish()
        }
    }

    private fun setupInsetListeners() {
        // The top bar's margin follows the status bar height. The agreement block's bottom margin
        // is the saved margin plus the navigation bar, so 24 plus 48 gives 72.
        observeSystemBarsState { bars ->
            val topBar = binding.imageView.parent as View
            topBar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = bars.top
            }
            binding.agreementBinding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = this@LoginActivity.bottomMargin + bars.bottom
            }
        }
    }

    /**
     * Clears captcha state, the answer and the image but leaves the panel where it is;
     * resetLoginPanel also collapses it.
     */
    private fun resetInputs() {
        captchaChallenge = null
        pendingMobile = ""
        binding.passwordInput.error = null
        binding.passwordInput.text?.clear()
        binding.bottomImage.setImageDrawable(null)
    }

    /**
     * Emits from seconds down to 1, one value per second, so 60 gives 60 through 1 over about a
     * minute. It never emits 0; startCountdown sets the resend text after collection ends.
     */
    private fun createCountdownFlow(seconds: Int) = flow {
        for (index in seconds downTo 1) {
            emit(index)
            delay(1000)
        }
    }

    /**
     * Both the values sent with a request and the later staleness checks use this normalized form,
     * so the two compare alike.
     */
    private fun getNormalizedCountryCode(): String {
        return PhoneNumberValidator.normalizeCountryCode(binding.countryCodePicker.selectedCountryCode.orEmpty())
    }

    private fun getPhoneInput(): String {
        return binding.verifyCodeInput.text?.toString().orEmpty().trim()
    }

    /**
     * With animate false, progress jumps straight to 0, which is used for resets caused by edits
     * or failures. With true, the transition plays back to the start.
     */
    private fun resetLoginPanel(animate: Boolean = true) {
        resetInputs()
        if (animate) {
            binding.motionLayout.transitionToStart()
        } else {
            binding.motionLayout.progress = 0f
        }
    }

    private fun onPrivacyAcknowledged() {
        // Set before the main screen starts. The new-task and clear-task flags remove this
        // activity's task, and finish also ends this activity.
        CacheConfig.privacyNoticeAcknowledged = true
        BuglyTask.initBugly(this)
        startActivity(
            TeenModeManager.createMainIntent(
                this,
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        )
        finish()
    }

    private fun refreshCaptcha() {
        // Refreshes only when a captcha is shown for the number still in the field and no request
        // is running.
        if (loginJob?.isActive == true) return
        val mobile = pendingMobile
        if (captchaChallenge == null || mobile.isBlank() || getPhoneInput() != mobile) return
        val countryCode = getNormalizedCountryCode()
        // Stored in loginJob so that sendVerificationCode and another refresh refuse to start
        // while this one runs.
        loginJob = lifecycleScope.launch {
            binding.linkText.isEnabled = false
            resetInputs()
            try {
                fetchCaptchaChallenge(mobile, countryCode)
            } catch (error: CancellationException) {
                // Cancellation is rethrown so that stopping the scope is not shown to the user as
                // an error.
                throw error
            } catch (error: Exception) {
                resetLoginPanel(animate = false)
                ToastHelper.showToast(error.getErrorMessage(), ToastType.Confirmation)
                CrashLogger.error("refreshSystemCaptchaFailed: ${error.getErrorMessage()}", error)
            } finally {
                loginJob = null
                // Stays disabled while a countdown runs; the countdown enables the link itself
                // when it ends.
                if (countdownJob?.isActive != true) {
                    binding.linkText.isEnabled = true
                }
            }
        }
    }

    /**
     * Unlike refreshCaptcha, a failure here is only logged with no toast, since the caller has
     * already shown the submit error.
     */
    private suspend fun refreshCaptchaAfterFailure(mobile: String, countryCode: String) {
        resetInputs()
        try {
            fetchCaptchaChallenge(mobile, countryCode)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            resetLoginPanel(animate = false)
            CrashLogger.error("refreshSystemCaptchaAfterFailedSubmissionFailed: ${error.getErrorMessage()}", error)
        }
    }

    private suspend fun fetchCaptchaChallenge(mobile: String, countryCode: String) {
        val challenge = HumanVerifier.requestHumanVerification(
            this,
            ::updatePolicyLoading
        )
        // The number or country may have changed while verification was pending. The new captcha
        // is shown only if both still match; otherwise the panel collapses.
        if (getPhoneInput() == mobile && getNormalizedCountryCode() == countryCode) {
            showCaptcha(mobile, challenge)
            return
        }
        resetLoginPanel(animate = false)
    }

    private fun submitLogin() {
        if (!agreementChecker.validateAndAcknowledge(binding.agreementBinding)) {
            return
        }
        // Holds the phone number in mode 0 and the account name in mode 1; thirdInput is the SMS
        // code or the password.
        val phoneInput = binding.verifyCodeInput.text?.toString().orEmpty().trim()
        val thirdInput = binding.usernameInput.text?.toString().orEmpty().trim()
        when (loginType) {
            0 -> {
                if (phoneInput.isEmpty()) {
                    ToastHelper.showToast(getString(StringIds.phoneHint), ToastType.Confirmation)
                    return
                }
                if (!PhoneNumberValidator.isValidPhone(phoneInput, getNormalizedCountryCode())) {
                    ToastHelper.showToast(getString(CommonStrings.invalidPhoneNumber), ToastType.Confirmation)
                    return
                }
                if (thirdInput.isEmpty()) {
                    ToastHelper.showToast(getString(StringIds.codeHint), ToastType.Confirmation)
                    return
                }
                // This request is not tracked in loginJob. Success leads to onPrivacyAcknowledged,
                // and an error shows its message and logs it without clearing any input.
                viewModel.requestLoginFlow(
                    this,
                    phoneInput,
                    getNormalizedCountryCode(),
                    thirdInput
                ).obsOnce(this) {
                    onSuccess { onPrivacyAcknowledged() }
                    onError { error ->
                        ToastHelper.showToast(error.msg, ToastType.Confirmation)
                        CrashLogger.log("verificationCodeLoginFailed: ${error.msg}")
                    }
                }
            }

            1 -> {
                if (phoneInput.isEmpty()) {
                    ToastHelper.showToast(getString(StringIds.accountHint), ToastType.Confirmation)
                    return
                }
                if (thirdInput.isEmpty()) {
                    ToastHelper.showToast(getString(StringIds.passwordHint), ToastType.Confirmation)
                    return
                }
                viewModel.requestPasswordLoginFlow(
                    this,
                    phoneInput,
                    thirdInput
                ).obsOnce(this) {
                    onSuccess { onPrivacyAcknowledged() }
                    onError { error ->
                        ToastHelper.showToast(error.msg, ToastType.Confirmation)
                        CrashLogger.log("accountLoginFailed: ${error.msg}")
                    }
                }
            }
        }
    }

    private fun sendVerificationCode() {
        // Ignored while a countdown or request is active, so a double tap or the done key cannot
        // start a second request.
        if (countdownJob?.isActive == true || loginJob?.isActive == true) return
        if (!agreementChecker.validateAndAcknowledge(binding.agreementBinding)) {
            return
        }

        val phoneInput = binding.verifyCodeInput.text?.toString().orEmpty().trim()
        val normalizedCountryCode = getNormalizedCountryCode()
        if (phoneInput.isEmpty()) {
            ToastHelper.showToast(getString(StringIds.phoneHint), ToastType.Confirmation)
            return
        }
        if (!PhoneNumberValidator.isValidPhone(phoneInput, normalizedCountryCode)) {
            ToastHelper.showToast(getString(CommonStrings.invalidPhoneNumber), ToastType.Confirmation)
            return
        }

        // A shown captcha is only answered when it was issued for this number
        val currentChallenge = captchaChallenge?.takeIf { pendingMobile == phoneInput }
        // A blank answer sets a field error and returns before any coroutine starts.
        val captchaCode = if (currentChallenge != null) {
            binding.passwordInput.text?.toString().orEmpty().trim().also {
                if (it.isBlank()) {
                    binding.passwordInput.error = getString(StringIds.captchaRequired)
                    return
                }
            }
        } else {
            ""
        }

        loginJob = lifecycleScope.launch {
            binding.linkText.isEnabled = false
            try {
                // With no valid challenge, a fresh mobile check runs and drives the loading
                // overlay through updatePolicyLoading. With one, the typed answer is submitted
                // against that challenge.
                when (val result = if (currentChallenge == null) {
                    HumanVerifier.verifyMobileProof(
                        this@LoginActivity,
                        phoneInput,
                        normalizedCountryCode,
                        AuthScene.LOGIN,
                        ::updatePolicyLoading
                    )
                } else {
                    HumanVerifier.submitSystemProof(
                        phoneInput,
                        normalizedCountryCode,
                        AuthScene.LOGIN,
                        currentChallenge,
                        captchaCode
                    )
                }) {
                    // Once the code is sent the captcha is no longer needed, so the panel
                    // collapses and a 60-second countdown keeps the link disabled.
                    VerifyState.Sent -> {
                        resetLoginPanel(animate = false)
                        ToastHelper.showToast(getString(StringIds.codeSent))
                        startCountdown(60)
                    }

                    // The user dismissed verification, so the screen is left as it was.
                    VerifyState.Cancelled -> Unit
                    is VerifyState.SystemChallengeRequired -> {
                        // Same staleness check as fetchCaptchaChallenge: a challenge for a number
                        // or country no longer in the fields is dropped.
                        if (getPhoneInput() == phoneInput && getNormalizedCountryCode() == normalizedCountryCode) {
                            showCaptcha(phoneInput, result)
                        }
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                ToastHelper.showToast(error.getErrorMessage(), ToastType.Confirmation)
                CrashLogger.error("requestVerificationCodeFailed: ${error.getErrorMessage()}", error)
                // Only a failed captcha submission fetches a new challenge for the same number; a
                // failure on a first request leaves the panel unchanged.
                if (currentChallenge != null) {
                    refreshCaptchaAfterFailure(phoneInput, normalizedCountryCode)
                }
            } finally {
                loginJob = null
                if (countdownJob?.isActive != true) {
                    binding.linkText.isEnabled = true
                }
            }
        }
    }

    private fun showCaptcha(
        mobile: String,
        challenge: VerifyState.SystemChallengeRequired
    ) {
        // Saved before the panel opens so the watcher and sendVerificationCode see the new number
        // right away.
        captchaChallenge = challenge
        pendingMobile = mobile
        binding.bottomImage.setImageBitmap(challenge.image)
        binding.passwordInput.text?.clear()
        binding.passwordInput.error = null
        binding.motionLayout.transitionToEnd()
        // Focus is requested on a later turn of the message queue rather than in the middle of
        // starting the transition.
        binding.passwordInput.post {
            binding.passwordInput.requestFocus()
        }
    }

    private fun startCountdown(seconds: Int) {
        // A second call while a countdown runs is ignored, so the time left is never restarted.
        if (countdownJob?.isActive == true) return
        countdownJob = lifecycleScope.launch {
            binding.linkText.isEnabled = false
            createCountdownFlow(seconds).collect { timeLeft ->
                binding.linkText.text = getString(StringIds.countdownFormat, timeLeft)
            }
            // Reached only when the flow completes; if the lifecycle scope is cancelled first,
            // these lines do not run.
            binding.linkText.isEnabled = true
            binding.linkText.setText(StringIds.resendCode)
        }
    }

    /**
     * Passed as a callback to HumanVerifier so the verifier can show and hide this activity's
     * loading overlay.
     */
    private fun updatePolicyLoading(loading: Boolean) {
        if (loading) showActivityLoading() else dismissActivityLoading()
    }
}
