/*
 * Handles the screen for changing the account password, which needs an SMS code, a new password
 * and a matching confirmation. The phone number comes first from the saved login session and is
 * then replaced by the ViewModel's account phone. Asking for a code may first require an image
 * captcha: the image is shown in a panel that expands, and the next request submits the typed
 * image code. A successful send starts a 60-second cooldown stored in CooldownRegistry. A loop
 * that runs once per second while the page is visible redraws the send button from that cooldown.
 * challenge, challengePhone and captchaJob are shared by every request path, and only one
 * captchaJob may run at a time.
 */
package com.dx.show.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.captcha.AuthScene
import app.captcha.HumanVerifier
import app.captcha.VerifyState
import app.logging.CrashLogger
import app.logging.getErrorMessage
import app.logging.setDebouncedClickListener
import app.resources.ResourceIds2
import app.result.obsOnce
import app.toast.ToastHelper
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.util.CooldownRegistry
import com.dx.show.app.core.util.PhoneNumberValidator
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.LoginFailureReason
import com.dx.show.app.viewmodel.AccountPhone
import com.dx.show.app.viewmodel.PasswordSettingsViewModel
import com.dx.show.databinding.FragmentPasswordSettingsBinding
import com.dx.show.ui.activities.OneTapLoginActivity
import app.resources.StringIds as CommonStrings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 修改账号密码页面。
 */
class PasswordSettingsFragment : BaseFragment<PasswordSettingsViewModel, FragmentPasswordSettingsBinding>() {

    // 顶部安全区补白原始值。
    private var headerPaddingTop = 0

    // 底部安全区补白原始值。
    private var footerPaddingBottom = 0

    // 当前绑定手机号。
    private var phone: String = ""

    // 当前手机号区号。
    private var phoneCode: String = "86"

    // 当前验证码挑战。
    private var challenge: VerifyState.SystemChallengeRequired? = null

    // 当前验证码挑战对应手机号。
    private var challengePhone: String = ""

    // 当前验证码请求任务。
    private var captchaJob: Job? = null

    /**
     * 安装窗口安全区监听。
     */
    private fun installInsetsListener() {
        // The original paddings are read in initViews before this listener is installed, so each
        // callback gets the pre-inset base value together with the current inset.
        collectEventFlow { insets ->
            applyHeaderPadding(binding.frameLayout, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.scrollContainer, footerPaddingBottom)
        }
    }

    /**
     * 绑定页面事件。
     */
    private fun setupClickListeners() {
        // 点击返回按钮关闭当前页面。
        binding.rowLayoutOne.setDebouncedClickListener { navigateUp() }

        // 点击完成按钮执行密码修改提交。
        binding.subtitleText.setDebouncedClickListener { submitPasswordUpdate() }

        // 点击验证码按钮按当前挑战状态继续处理。
        binding.titleText.setDebouncedClickListener { requestVerificationCode() }

        // 点击验证码图直接重置挑战并重新请求。
        binding.backIcon.setDebouncedClickListener { requestSystemCaptcha() }

        // All three watchers only change the alpha of the finish button and never disable it, so
        // submitPasswordUpdate repeats its own field checks.
        binding.oldPasswordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                updateCompleteButtonState()
            }
        })
        binding.newPasswordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                updateCompleteButtonState()
            }
        })
        binding.hintInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                updateCompleteButtonState()
            }
        })

        // Done on the image-code field runs the same path as the send button, so when a captcha is
        // showing, the typed image code is submitted.
        binding.confirmPasswordInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requestVerificationCode()
                true
            } else {
                false
            }
        }

        // Done on the last field in the form submits the form directly.
        binding.hintInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitPasswordUpdate()
                true
            } else {
                false
            }
        }
    }

    /**
     * 页面在前台时刷新验证码按钮倒计时状态。
     */
    private fun observeCountdown() {
        // repeatOnLifecycle cancels this loop when the view falls below STARTED and restarts it on
        // return. The countdown is read from CooldownRegistry and not from a local counter, so the
        // first pass after returning shows the correct remaining time at once.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (isActive) {
                    updateSendCodeButton()
                    delay(1000L)
                }
            }
        }
    }

    /**
     * 重置验证码挑战状态。
     */
    private fun resetCaptchaState() {
        // With challenge set to null, the next requestVerificationCode begins again with
        // verifyMobileProof rather than submitting an image code.
        challenge = null
        challengePhone = ""
        binding.confirmPasswordInput.error = null
        binding.confirmPasswordInput.text?.clear()
        binding.backIcon.setImageDrawable(null)
    }

    /**
     * 构建当前手机号和场景对应的重发锁键。
     */
    private fun buildCaptchaKey(
        mobile: String = phone,
        countryCode: String = phoneCode
    ): String = "update_password:$countryCode:$mobile"

    /**
     * 重置系统验证码状态并收起内嵌验证码面板。
     */
    private fun resetAndCollapse() {
        // Collapsing the panel keeps it from showing an empty image field that has no challenge
        // behind it.
        resetCaptchaState()
        binding.motionLayout.transitionToStart()
    }

    /**
     * 密码修改成功后回登录页重新登录。
     */
    private fun navigateToOneTapLogin() {
        // logoutWithReason is awaited before the new task starts. Because the coroutine is tied to
        // the view lifecycle, it is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            AuthSessionManager.logoutWithReason(LoginFailureReason.USER_ACTION)
            val intent = Intent(requireContext(), OneTapLoginActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK starts the login screen as the only activity,
                // and finishAffinity also closes this activity's task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            activity?.finishAffinity()
        }
    }

    /**
     * 手动刷新当前验证码挑战。
     */
    private fun requestSystemCaptcha() {
        // This skips the refresh while any captcha request is running, and also when there is no
        // challenge or the challenge belongs to a number other than the current phone.
        if (captchaJob?.isActive == true) {
            return
        }
        val mobile = challengePhone
        if (challenge == null || mobile.isBlank() || phone != mobile) {
            return
        }
        // The country code is captured now so that fetchCaptchaChallenge can tell whether the
        // phone or the code changed while it was suspended.
        val requestPhoneCode = phoneCode
        captchaJob = viewLifecycleOwner.lifecycleScope.launch {
            resetCaptchaState()
            binding.titleText.isEnabled = false
            binding.titleText.alpha = 0.45f
            try {
                fetchCaptchaChallenge(
                    mobile = mobile,
                    requestPhoneCode = requestPhoneCode
                )
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                // On failure the panel collapses and the challenge is cleared, so the next button
                // press starts over with verifyMobileProof.
                resetAndCollapse()
                ToastHelper.showToast(throwable.getErrorMessage(), ToastType.Confirmation)
                CrashLogger.e("PasswordSettings", "refreshSystemCaptcha failed", throwable)
            } finally {
                // A coroutine is still active inside its own finally block. If captchaJob were not
                // set to null first, updateSendCodeButton would find it active and leave the
                // button disabled.
                captchaJob = null
                updateSendCodeButton()
            }
        }
    }

    /**
     * 验证码校验失败后刷新新的验证码挑战。
     */
    private suspend fun refreshCaptchaAfterFailedSubmission(
        mobile: String,
        requestPhoneCode: String
    ) {
        // No toast is shown here because the caller has already shown the error from the failed
        // submission. A second failure only collapses the panel.
        resetCaptchaState()
        try {
            fetchCaptchaChallenge(
                mobile = mobile,
                requestPhoneCode = requestPhoneCode
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            resetAndCollapse()
            CrashLogger.e("PasswordSettings", "refreshSystemCaptchaAfterFailedSubmission failed", throwable)
        }
    }

    /**
     * 刷新验证码按钮倒计时、禁用和点击文案状态。
     */
    private fun updateSendCodeButton() {
        // The checks run in priority order: a running request disables the button and keeps its
        // label, an active cooldown shows the countdown, and otherwise the button is enabled only
        // when a phone is known. For example, with 42 seconds left, the button is disabled at
        // alpha 0.45 and shows the countdown text with 42.
        val remainingSeconds = CooldownRegistry.remainingSeconds(buildCaptchaKey())
        if (captchaJob?.isActive == true) {
            binding.titleText.isEnabled = false
            binding.titleText.alpha = 0.45f
            return
        }
        if (remainingSeconds > 0) {
            binding.titleText.isEnabled = false
            binding.titleText.alpha = 0.45f
            binding.titleText.text = getString(ResourceIds2.sendCodeCountdown, remainingSeconds)
            return
        }
        binding.titleText.isEnabled = phone.isNotBlank()
        binding.titleText.alpha = if (phone.isNotBlank()) 1f else 0.45f
        // Once the countdown is over, CooldownRegistry.isBlocked on the same key decides which of
        // the two send labels is shown.
        binding.titleText.setText(
            if (CooldownRegistry.isBlocked(buildCaptchaKey())) {
                ResourceIds2.getCodeAfterCountdown
            } else {
                ResourceIds2.getCode
            }
        )
    }

    /**
     * 获取当前验证码挑战并展示验证码图片。
     */
    private suspend fun fetchCaptchaChallenge(
        mobile: String,
        requestPhoneCode: String
    ) {
        // updatePolicyLoading is passed as a callback so that HumanVerifier can show and hide the
        // fragment's loading indicator while it works.
        val state = HumanVerifier.requestHumanVerification(
            requireActivity(),
            ::updatePolicyLoading
        )
        // observeViewModelState may change the phone while this call is suspended. In that case
        // the new image would belong to the old number, so it is dropped and the panel collapses.
        if (phone == mobile && phoneCode == requestPhoneCode) {
            showCaptchaChallenge(
                phone = mobile,
                challenge = state
            )
        } else {
            resetAndCollapse()
        }
    }

    /**
     * 请求或提交修改密码场景验证码。
     */
    private fun requestVerificationCode() {
        // The guards run in order: an active cooldown, a request already running, then a blank
        // phone. Only the blank-phone case tells the user anything.
        if (CooldownRegistry.remainingSeconds(buildCaptchaKey()) > 0) {
            return
        }
        if (captchaJob?.isActive == true) {
            return
        }
        val mobile = phone
        if (mobile.isBlank()) {
            ToastHelper.showToast(getString(CommonStrings.phoneRequired), ToastType.Confirmation)
            return
        }
        val requestPhoneCode = phoneCode
        // A stored challenge is reused only if it was issued for the current phone. Otherwise the
        // request starts over without an image code.
        val currentChallenge = challenge?.takeIf { challengePhone == mobile }
        val imageCode = if (currentChallenge != null) {
            binding.confirmPasswordInput.text?.toString().orEmpty().trim()
        } else {
            ""
        }
        // An empty image code is reported on the field itself and never starts a network request.
        if (currentChallenge != null && imageCode.isBlank()) {
            binding.confirmPasswordInput.error = getString(ResourceIds2.hintPleaseEnterImageCode)
            return
        }
        captchaJob = viewLifecycleOwner.lifecycleScope.launch {
            binding.titleText.isEnabled = false
            try {
                // With no challenge, verifyMobileProof may send the SMS at once, be cancelled, or
                // ask for an image challenge. With a challenge, submitSystemProof sends the typed
                // image code instead.
                when (val result = if (currentChallenge == null) {
                    HumanVerifier.verifyMobileProof(
                        requireActivity(),
                        mobile,
                        requestPhoneCode,
                        AuthScene.UPDATE_PASSWORD,
                        ::updatePolicyLoading
                    )
                } else {
                    HumanVerifier.submitSystemProof(
                        mobile,
                        requestPhoneCode,
                        AuthScene.UPDATE_PASSWORD,
                        currentChallenge,
                        imageCode
                    )
                }) {
                    VerifyState.Sent -> {
                        resetAndCollapse()
                        ToastHelper.showMessage(getString(ResourceIds2.codeSent))
                        // The cooldown key uses the mobile number and country code captured when
                        // the request began, not the current ones. For example, country code 86
                        // with phone 123 gives "update_password:86:123", which is blocked for 60
                        // seconds.
                        CooldownRegistry.block(buildCaptchaKey(mobile, requestPhoneCode), 60)
                        updateSendCodeButton()
                    }

                    // For a cancellation, nothing changes here, and the finally block restores the
                    // button.
                    VerifyState.Cancelled -> Unit
                    is VerifyState.SystemChallengeRequired -> {
                        // A new challenge is shown only if the phone and country code are still
                        // the ones the request was made for. Otherwise it is dropped.
                        if (phone == mobile && phoneCode == requestPhoneCode) {
                            showCaptchaChallenge(
                                phone = mobile,
                                challenge = result
                            )
                        }
                    }
                }
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                ToastHelper.showToast(throwable.getErrorMessage(), ToastType.Confirmation)
                CrashLogger.e("PasswordSettings", "requestVerificationCode failed", throwable)
                // A fresh image is fetched only when an image code was submitted. A failure of the
                // first verifyMobileProof leaves the captcha state as it is.
                if (currentChallenge != null) {
                    refreshCaptchaAfterFailedSubmission(
                        mobile = mobile,
                        requestPhoneCode = requestPhoneCode
                    )
                }
            } finally {
                captchaJob = null
                updateSendCodeButton()
            }
        }
    }

    /**
     * 展示验证码图片并聚焦验证码输入框。
     */
    private fun showCaptchaChallenge(
        phone: String,
        challenge: VerifyState.SystemChallengeRequired
    ) {
        // The challenge is stored with the phone it was issued for, and requestVerificationCode
        // and requestSystemCaptcha compare that phone before using it.
        this.challenge = challenge
        challengePhone = phone
        binding.backIcon.setImageBitmap(challenge.image)
        binding.confirmPasswordInput.text?.clear()
        binding.confirmPasswordInput.error = null
        binding.motionLayout.transitionToEnd()
        // Focus is posted to the view's queue so that it is requested after the current UI work,
        // once the panel has started to expand.
        binding.confirmPasswordInput.post {
            binding.confirmPasswordInput.requestFocus()
        }
    }

    /**
     * 校验验证码和新密码并提交密码修改请求。
     */
    private fun submitPasswordUpdate() {
        // The SMS code is trimmed, but the passwords are read as typed: spaces make
        // isValidPassword fail, and the confirmation must match exactly.
        val verificationCode = binding.oldPasswordInput.text?.toString().orEmpty().trim()
        val newPassword = binding.newPasswordInput.text?.toString().orEmpty()
        val confirmPassword = binding.hintInput.text?.toString().orEmpty()
        // Each check stops at the first failure and shows a single toast, in this order: phone,
        // code, new password present, new password format, confirmation present, confirmation
        // match.
        if (phone.isBlank()) {
            ToastHelper.showToast(getString(CommonStrings.phoneRequired), ToastType.Confirmation)
            return
        }
        if (verificationCode.isBlank()) {
            ToastHelper.showToast(getString(ResourceIds2.hintPleaseEnterCode), ToastType.Confirmation)
            return
        }
        if (newPassword.isBlank()) {
            ToastHelper.showToast(getString(ResourceIds2.hintPleaseEnterPassword), ToastType.Confirmation)
            return
        }
        if (!isValidPassword(newPassword)) {
            ToastHelper.showToast(getString(CommonStrings.passwordFormatInvalid), ToastType.Confirmation)
            return
        }
        if (confirmPassword.isBlank()) {
            ToastHelper.showToast(getString(ResourceIds2.confirmPasswordPlaceholder), ToastType.Confirmation)
            return
        }
        if (newPassword != confirmPassword) {
            ToastHelper.showToast(getString(ResourceIds2.passwordMismatchToast), ToastType.Confirmation)
            return
        }
        // The keyboard is hidden before the request, and the result is handled once through the
        // onSuccess and onError blocks below.
        hideIme(binding.hintInput)
        viewModel.changePassword(
            phoneCode,
            phone,
            verificationCode,
            newPassword,
            confirmPassword
        ).obsOnce(viewLifecycleOwner) {
            onSuccess {
                ToastHelper.showMessage(getString(ResourceIds2.passwordChanged))
                // After a successful change the session is ended and the user has to log in again
                // with the new password.
                navigateToOneTapLogin()
            }
            onError { status ->
                ToastHelper.showToast(status.msg, ToastType.Confirmation)
            }
        }
    }

    /**
     * 更新“完成”按钮可用状态。
     */
    private fun updateCompleteButtonState() {
        // The finish button is shown at full alpha only when all three fields contain something
        // other than whitespace.
        val hasVerificationCode = !binding.oldPasswordInput.text.isNullOrBlank()
        val hasNewPassword = !binding.newPasswordInput.text.isNullOrBlank()
        val hasConfirmPassword = !binding.hintInput.text.isNullOrBlank()
        val enabled = hasVerificationCode && hasNewPassword && hasConfirmPassword
        binding.subtitleText.alpha = if (enabled) 1f else 0.45f
    }

    /**
     * 同步人机验证策略加载提示。
     */
    private fun updatePolicyLoading(show: Boolean) {
        if (show) {
            showFragmentLoading()
        } else {
            dismissFragmentLoading()
        }
    }

    /**
     * 首次进入时加载当前账号基础信息。
     */
    private fun loadUserInfo() {
        // The session's user is applied at once so the phone can be shown immediately.
        // observeViewModelState may later replace it with the ViewModel's account phone.
        AuthSessionManager.getLoginResult()?.userInfo?.let { user ->
            phone = user.phone
            phoneCode = PhoneNumberValidator.normalizeCountryCode(user.phoneCode)
        }
        updatePhoneDisplay()
        updateSendCodeButton()
        updateCompleteButtonState()
        // Loading from the ViewModel starts only after the first display has been drawn from the
        // session data.
        observeViewModelState()
    }

    /**
     * 校验密码长度和空白字符。
     */
    private fun isValidPassword(password: String): Boolean {
        // The allowed length is 6 to 32 inclusive. For example, "abc12" (5 characters) fails,
        // "abc123" passes, and "abc 123" fails because it contains a space.
        if (password.length !in 6..32) {
            return false
        }
        return password.none { it.isWhitespace() }
    }

    /**
     * 观察 ViewModel 中的当前手机号状态。
     */
    private fun observeViewModelState() {
        viewModel.loadAccountPhone().obsOnce(viewLifecycleOwner) {
            onSuccess { accountPhone: AccountPhone? ->
                val safeAccountPhone = accountPhone ?: return@onSuccess
                if (safeAccountPhone.phone.isNotBlank()) {
                    // Any captcha from before was issued for the previous number, so it is cleared
                    // before the phone changes.
                    resetAndCollapse()
                    phone = safeAccountPhone.phone
                    phoneCode = PhoneNumberValidator.normalizeCountryCode(safeAccountPhone.phoneCode)
                    updatePhoneDisplay()
                    updateSendCodeButton()
                }
            }
            onError { status ->
                ToastHelper.showToast(status.msg, ToastType.Confirmation)
            }
        }
    }

    /**
     * 更新手机号展示文案。
     */
    private fun updatePhoneDisplay() {
        // For example, phoneCode "86" with phone "123" is shown as "+86 123", and a blank phone
        // shows an empty text.
        binding.footerText.text = if (phone.isBlank()) "" else "+$phoneCode $phone"
    }

    /**
     * The paddings are captured before the insets listener is installed, so the stored values are
     * free of any inset. The phone is loaded before the countdown loop first draws the button.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.frameLayout.paddingTop
        footerPaddingBottom = binding.scrollContainer.paddingBottom
        loadUserInfo()
        setupClickListeners()
        observeCountdown()
        installInsetsListener()
    }

    /**
     * The challenge and its phone are cleared along with the view, so a new view does not reuse an
     * image that it never displayed.
     */
    override fun onDestroyView() {
        challenge = null
        challengePhone = ""
        super.onDestroyView()
    }

    companion object
}
