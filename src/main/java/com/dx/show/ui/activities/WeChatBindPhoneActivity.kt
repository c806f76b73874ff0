package com.dx.show.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.captcha.AuthScene
import app.captcha.HumanVerifier
import app.captcha.VerifyState
import app.logging.CrashLogger
import app.logging.getErrorMessage
import app.logging.setDebouncedClickListener
import app.resources.StringIds
import app.toast.ToastHelper
import com.dx.show.R
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.core.util.PhoneNumberValidator
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.AuthState
import com.dx.show.app.viewmodel.UserViewModel
import com.dx.show.databinding.ActivityWechatBindPhoneBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Binds a phone number to a WeChat login that the server answered with a bind token, in two
 * steps: the number (with the picture challenge when the server asks for one) gets an SMS code,
 * then the number and its code go to [UserViewModel.startPhoneLogin], which logs in on success.
 */
class WeChatBindPhoneActivity : BaseActivity<UserViewModel, ActivityWechatBindPhoneBinding>() {

    // The picture challenge open for the number; null when none is.
    private var challenge: VerifyState.SystemChallengeRequired? = null

    // The number and country code the SMS code was sent to.
    private var codeMobile = ""
    private var codePhoneCode = ""

    override fun initPage(savedInstanceState: Bundle?) {
        viewModel.submitBindToken(intent.getStringExtra(EXTRA_BIND_TOKEN))
        binding.submitText.setDebouncedClickListener {
            if (binding.secondLayout.isVisible) submitBinding() else requestCode()
        }
        // Tapping the picture asks for a new challenge.
        binding.clearImage.setDebouncedClickListener {
            challenge = null
            requestCode()
        }
        lifecycleScope.launch {
            viewModel.phoneLoginState.collect { state ->
                when (state) {
                    AuthState.LoggedIn -> {
                        startActivity(TeenModeManager.createMainIntent(this@WeChatBindPhoneActivity, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        finish()
                    }
                    is AuthState.Failed -> {
                        ToastHelper.showToast(state.message)
                        viewModel.clearPhoneLoginError()
                    }
                    else -> Unit
                }
            }
        }
    }

    /** First step: the number gets its SMS code, after the picture challenge when the server asks for one. */
    private fun requestCode() {
        val mobile = binding.phoneInput.text.toString().trim()
        val phoneCode = PhoneNumberValidator.normalizeCountryCode(binding.countryPicker.selectedCountryCode.orEmpty())
        if (!PhoneNumberValidator.isValidPhone(mobile, phoneCode)) {
            ToastHelper.showToast(getString(R.string.wechat_bind_phone_invalid), ToastType.Confirmation)
            return
        }
        val current = challenge
        val answer = binding.passwordInput.text.toString().trim()
        if (current != null && answer.isEmpty()) {
            binding.passwordInput.error = getString(StringIds.captchaRequired)
            return
        }
        binding.submitText.isEnabled = false
        lifecycleScope.launch {
            try {
                val state = if (current == null) {
                    HumanVerifier.verifyMobileProof(this@WeChatBindPhoneActivity, mobile, phoneCode, AuthScene.BIND_PHONE) { loading ->
                        if (loading) showActivityLoading() else dismissActivityLoading()
                    }
                } else {
                    HumanVerifier.submitSystemProof(mobile, phoneCode, AuthScene.BIND_PHONE, current, answer)
                }
                when (state) {
                    VerifyState.Sent -> {
                        // Second step: the number stays shown, the code field and the bind action open.
                        challenge = null
                        codeMobile = mobile
                        codePhoneCode = phoneCode
                        binding.frameLayout.isVisible = false
                        binding.phoneInput.isEnabled = false
                        binding.secondLayout.isVisible = true
                        binding.submitText.setText(R.string.wechat_bind_phone_submit)
                        binding.codeInput.requestFocus()
                        ToastHelper.showToast(getString(R.string.wechat_bind_code_sent), ToastType.Confirmation)
                    }
                    VerifyState.Cancelled -> Unit
                    is VerifyState.SystemChallengeRequired -> {
                        challenge = state
                        binding.clearImage.setImageBitmap(state.image)
                        binding.passwordInput.text?.clear()
                        binding.passwordInput.error = null
                        binding.frameLayout.isVisible = true
                        binding.passwordInput.requestFocus()
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                CrashLogger.error("bindPhoneCodeFailed: ${error.getErrorMessage()}", error)
                ToastHelper.showToast(error.getErrorMessage(), ToastType.Confirmation)
                // A refused answer spends its challenge: the next tap asks for a new picture.
                if (current != null) {
                    challenge = null
                    binding.frameLayout.isVisible = false
                }
            } finally {
                binding.submitText.isEnabled = true
            }
        }
    }

    /** Second step: the number and its code bind the WeChat account and log in. */
    private fun submitBinding() {
        val code = binding.codeInput.text.toString().trim()
        if (code.isEmpty()) {
            ToastHelper.showToast(getString(R.string.wechat_bind_phone_invalid), ToastType.Confirmation)
            return
        }
        viewModel.startPhoneLogin(this, codePhoneCode, codeMobile, code)
    }

    companion object {
        private const val EXTRA_BIND_TOKEN = "bind_token"

        fun createIntent(context: Context, bindToken: String?): Intent =
            Intent(context, WeChatBindPhoneActivity::class.java).putExtra(EXTRA_BIND_TOKEN, bindToken)
    }
}
