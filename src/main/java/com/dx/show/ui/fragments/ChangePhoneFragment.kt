package com.dx.show.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.captcha.AuthScene
import app.captcha.HumanVerifier
import app.captcha.VerifyState
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.util.CooldownRegistry
import com.dx.show.app.core.util.PhoneNumberValidator
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.DisconnectReason
import com.dx.show.app.data.repository.LoginSessionStore
import com.dx.show.app.viewmodel.ChangePhoneViewModel
import com.dx.show.databinding.FragmentChangePhoneBinding
import com.dx.show.ui.activities.OneTapLoginActivity
import app.resources.StringIds as CommonStrings
import app.logging.getErrorMessage
import app.logging.setDebouncedClickListener
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.logging.CrashLogger as Logger
import app.resources.StringIds as AppStrings
import app.result.obsOnce
import app.toast.ToastHelper

class ChangePhoneFragment : BaseFragment<ChangePhoneViewModel, FragmentChangePhoneBinding>() {
    private var paddingTop = 0
    private var paddingBottom = 0
    private var job: Job? = null
    private var captchaChallenge: VerifyState.SystemChallengeRequired? = null
    private var requestedPhone: String = ""

    override fun initViews(savedInstanceState: Bundle?) {
        // The base paddings are captured once, so inset updates add to the layout's own padding
        // instead of piling onto padding already applied.
        paddingTop = binding.firstSection.paddingTop
        paddingBottom = binding.scrollContainer.paddingBottom
        setupListeners()
        startCountdownWhenStarted()
        updateGetCodeButton()
        updateCompleteButtonAlpha()
        setupInsets()
    }

    private fun setupListeners() {
        binding.secondSection.setDebouncedClickListener {
            navigateUp()
        }
        binding.subtitleText.setDebouncedClickListener {
            submitChangePhone()
        }
        binding.titleText.apply {
            setDebouncedClickListener {
                requestVerificationCode()
            }
        }
        binding.clearButton.setDebouncedClickListener {
            refreshSystemCaptcha()
        }
        binding.phoneNumberInput.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

                override fun afterTextChanged(p0: Editable?) {
                    val currentPhone = getPhoneInput()
                    // A changed number invalidates the captcha shown for the previous one
                    if (requestedPhone.isNotBlank() && currentPhone != requestedPhone) {
                        resetCaptchaUi()
                    }
                    updateGetCodeButton()
                    updateCompleteButtonAlpha()
                }
            })
        }
        binding.countryCodePicker.setOnCountryChangeListener {
            // Any country change invalidates the captcha, since the captcha key includes the
            // country code.
            resetCaptchaUi()
            updateGetCodeButton()
            updateCompleteButtonAlpha()
        }
        binding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
                Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                updateCompleteButtonAlpha()
            }
        })
        // Done on the code field submits the change. Done on the captcha field requests the code.
        binding.codeInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitChangePhone()
                true
            } else {
                false
            }
        }
        binding.verificationInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requestVerificationCode()
                true
            } else {
                false
            }
        }
    }

    /**
     * The button is refreshed every second only while the view is at least STARTED, so the
     * cooldown countdown ticks without running in the background.
     */
    private fun startCountdownWhenStarted() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (isActive) {
                    updateGetCodeButton()
                    delay(1_000L)
                }
            }
        }
    }

    /**
     * Precedence: a running request disables the button, then an active cooldown shows the
     * remaining seconds, and otherwise the button is enabled only for a non-blank number.
     */
    private fun updateGetCodeButton() {
        val phone = getPhoneInput()
        val key = buildCaptchaKey(phone)
        val remain = CooldownRegistry.remainingSeconds(key)
        val enabledAlpha = 1f
        val disabledAlpha = 0.45f
        when {
            job?.isActive == true -> {
                binding.titleText.isEnabled = false
                binding.titleText.alpha = disabledAlpha
            }

            remain > 0 -> {
                binding.titleText.isEnabled = false
                binding.titleText.alpha = disabledAlpha
                binding.titleText.text = getString(AppStrings.resendCountdown, remain)
            }

            else -> {
                val hasPhone = phone.isNotBlank()
                binding.titleText.isEnabled = hasPhone
                binding.titleText.alpha = if (hasPhone) enabledAlpha else disabledAlpha
                binding.titleText.setText(
                    if (CooldownRegistry.isBlocked(key)) AppStrings.resendCode else AppStrings.getCode
                )
            }
        }
    }

    private fun clearCaptchaState() {
        captchaChallenge = null
        requestedPhone = ""
        binding.verificationInput.error = null
        binding.verificationInput.text?.clear()
        binding.clearButton.setImageDrawable(null)
    }

    private suspend fun requestCaptchaChallenge(mobile: String, countryCode: String) {
        val challenge = HumanVerifier.requestHumanVerification(
            requireActivity(),
            ::updatePolicyLoading
        ) as VerifyState.SystemChallengeRequired
        // Only show the captcha if the input still matches what it was requested for
        if (getPhoneInput() == mobile && getCountryCode() == countryCode) {
            showCaptcha(mobile, challenge)
        } else {
            resetCaptchaUi()
        }
    }

    private fun refreshSystemCaptcha() {
        if (job?.isActive == true) return
        val mobile = requestedPhone
        // A refresh applies only to a captcha shown for the number still in the field, and never
        // while another request runs.
        if (captchaChallenge == null || mobile.isBlank() || getPhoneInput() != mobile) return
        // The country code is captured at tap time, so a change during the request is detected
        // afterwards.
        val countryCode = getCountryCode()
        job = viewLifecycleOwner.lifecycleScope.launch {
            clearCaptchaState()
            updateGetCodeButton()
            try {
                requestCaptchaChallenge(mobile, countryCode)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                resetCaptchaUi()
                ToastHelper.showToast(getErrorMessage(e), ToastType.Confirmation)
                Logger.e("ChangePhone", "refreshSystemCaptcha failed", e)
            } finally {
                job = null
                updateGetCodeButton()
            }
        }
    }

    private fun buildCaptchaKey(
        mobile: String,
        countryCode: String = getCountryCode()
    ): String {
        // For example, a normalized code 1 and the number 5550100 give "change_phone:1:5550100".
        // Cooldowns are therefore kept apart per country and number.
        return "change_phone:$countryCode:$mobile"
    }

    private fun getCountryCode(): String = PhoneNumberValidator.normalizeCountryCode(binding.countryCodePicker.getSelectedCountryCode().orEmpty())

    /**
     * Trimmed, so surrounding spaces count neither as input nor as a change of number.
     */
    private fun getPhoneInput(): String = binding.phoneNumberInput.text?.toString().orEmpty().trim()

    private fun resetCaptchaUi() {
        clearCaptchaState()
        binding.separator.isVisible = false
        binding.thirdSection.isVisible = false
    }

    private fun navigateToOneTapLogin() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The session is logged out before login opens, so the changed number has to sign in
            // again.
            LoginSessionStore.logoutWithReason(DisconnectReason.USER_ACTION)
            startActivity(Intent(requireContext(), OneTapLoginActivity::class.java).apply {
                // CLEAR_TASK with NEW_TASK starts login in a fresh task. finishAffinity then
                // closes the remaining activities.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
            activity?.finishAffinity()
        }
    }

    /**
     * Used after a failed captcha submission to show a fresh challenge. If that fails too, the
     * captcha section is hidden and the failure is only logged.
     */
    private suspend fun resetAndRequestCaptcha(
        mobile: String,
        countryCode: String
    ) {
        clearCaptchaState()
        try {
            requestCaptchaChallenge(mobile, countryCode)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            resetCaptchaUi()
            Logger.e("ChangePhone", "refreshSystemCaptchaAfterFailedSubmission failed", e)
        }
    }

    /**
     * The checks run in this order: cooldown, running request, blank number, invalid number, then
     * the captcha answer when a captcha is pending.
     */
    private fun requestVerificationCode() {
        val phone = getPhoneInput()
        val countryCode = getCountryCode()
        val key = buildCaptchaKey(phone, countryCode)
        val remaining = CooldownRegistry.remainingSeconds(key)
        if (remaining > 0) return
        if (job?.isActive == true) return
        if (phone.isBlank()) {
            ToastHelper.showToast(
                getString(AppStrings.phoneEmpty),
                ToastType.Confirmation,
            )
            return
        }
        if (!PhoneNumberValidator.isValidPhone(
                phone,
                countryCode
            )
        ) {
            ToastHelper.showToast(
                getString(CommonStrings.invalidPhone),
                ToastType.Confirmation,
            )
            return
        }
        // A pending captcha only applies to the number it was issued for
        val challenge =
            if (captchaChallenge != null && requestedPhone == phone) captchaChallenge else null
        val answer = if (challenge == null) {
            ""
        } else {
            // A blank captcha answer marks the field and returns from the function without
            // starting a request.
            binding.verificationInput.text?.toString().orEmpty().trim().ifBlank {
                binding.verificationInput.error = getString(AppStrings.captchaEmpty)
                return
            }
        }
        job = viewLifecycleOwner.lifecycleScope.launch {
            // Disabled directly because job is only assigned after launch returns.
            binding.titleText.isEnabled = false
            try {
                // Without a pending captcha, the mobile proof flow runs. Otherwise, the typed
                // answer is submitted against the stored challenge.
                val state = if (challenge == null) {
                    HumanVerifier.verifyMobileProof(
                        requireActivity(),
                        phone,
                        countryCode,
                        AuthScene.CHANGE_PHONE,
                        ::updatePolicyLoading
                    )
                } else {
                    HumanVerifier.submitSystemProof(
                        phone,
                        countryCode,
                        AuthScene.CHANGE_PHONE,
                        challenge,
                        answer
                    )
                }
                when (state) {
                    VerifyState.Sent -> {
                        resetCaptchaUi()
                        ToastHelper.showMessage(getString(AppStrings.codeSent))
                        // The 60-second cooldown starts only after a code was actually sent, and
                        // only for this country and number.
                        CooldownRegistry.block(key, 60)
                    }

                    is VerifyState.SystemChallengeRequired -> {
                        // A challenge that arrives for a number no longer in the field is dropped.
                        if (getPhoneInput() == phone && getCountryCode() == countryCode) {
                            showCaptcha(phone, state)
                        }
                    }

                    // A cancelled verification leaves the screen as it is.
                    VerifyState.Cancelled -> Unit
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastHelper.showToast(getErrorMessage(e), ToastType.Confirmation)
                Logger.e("ChangePhone", "requestVerificationCode failed", e)
                // A failed captcha submission is followed by a new captcha for the same number.
                if (challenge != null) {
                    resetAndRequestCaptcha(phone, countryCode)
                }
            } finally {
                job = null
                updateGetCodeButton()
            }
        }
    }

    private fun showCaptcha(mobile: String, challenge: VerifyState.SystemChallengeRequired) {
        captchaChallenge = challenge
        requestedPhone = mobile
        binding.clearButton.setImageBitmap(challenge.image)
        binding.verificationInput.text?.clear()
        binding.verificationInput.error = null
        binding.separator.isVisible = true
        binding.thirdSection.isVisible = true
        // Focus is requested after layout, because the section only just became visible.
        binding.verificationInput.post {
            binding.verificationInput.requestFocus()
        }
    }

    private fun submitChangePhone() {
        val phone = getPhoneInput()
        val code = binding.codeInput.text?.toString().orEmpty().trim()
        if (phone.isBlank()) {
            ToastHelper.showToast(
                getString(AppStrings.phoneEmpty),
                ToastType.Confirmation,
            )
            return
        }
        if (!PhoneNumberValidator.isValidPhone(
                phone,
                getCountryCode()
            )
        ) {
            ToastHelper.showToast(
                getString(CommonStrings.invalidPhone),
                ToastType.Confirmation,
            )
            return
        }
        if (code.isBlank()) {
            ToastHelper.showToast(
                getString(AppStrings.codeEmpty),
                ToastType.Confirmation,
            )
            return
        }
        hideIme(binding.codeInput)
        // The result is observed with the view's lifecycle, so callbacks do not reach a destroyed
        // view.
        viewModel.requestPhoneChange(getCountryCode(), phone, code).obsOnce(viewLifecycleOwner) {
            setOnSuccess {
                ToastHelper.showMessage(getString(AppStrings.phoneChanged))
                navigateToOneTapLogin()
            }
            setOnError { status ->
                ToastHelper.showToast(status.msg, ToastType.Confirmation)
            }
        }
    }

    /**
     * Only the alpha changes. The button stays clickable, and submitChangePhone repeats the phone
     * and code checks.
     */
    private fun updateCompleteButtonAlpha() {
        val hasValidPhone = getPhoneInput().isNotBlank()
        val hasCode = binding.codeInput.text?.isNotBlank() == true
        binding.subtitleText.alpha = if (hasValidPhone && hasCode) {
            1f
        } else {
            0.45f
        }
    }

    private fun updatePolicyLoading(isLoading: Boolean) {
        if (isLoading) {
            showFragmentLoading()
        } else {
            dismissFragmentLoading()
        }
    }

    private fun setupInsets() {
        collectEventFlow {
            applyHeaderPadding(
                binding.firstSection,
                paddingTop,
                it.statusBarHeight,
            )
            applyNavigationBarPadding(
                it.navigationBarHeight,
                binding.scrollContainer,
                paddingBottom,
            )
        }
    }

    /**
     * The fragment can outlive its view, so the captcha state is dropped to keep a recreated view
     * from matching a stale challenge.
     */
    override fun onDestroyView() {
        captchaChallenge = null
        requestedPhone = ""
        super.onDestroyView()
    }

    companion object
}
