package com.dx.show.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.captcha.AuthScene
import app.captcha.HumanVerifier
import app.captcha.VerifyState
import app.logging.getErrorMessage
import app.toast.ToastHelper
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.core.util.PhoneNumberValidator
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.AuthState
import com.dx.show.app.viewmodel.UserViewModel
import com.dx.show.databinding.ActivityWechatBindPhoneBinding
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * A WeChat account without a phone number binds one here: the bind token from the WeChat
 * exchange, the phone number and its SMS code log the user in.
 */
class WeChatBindPhoneActivity : BaseActivity<UserViewModel, ActivityWechatBindPhoneBinding>() {
    private var challenge: VerifyState.SystemChallengeRequired? = null

    override fun initPage(savedInstanceState: Bundle?) {
        viewModel.submitBindToken(intent.getStringExtra(EXTRA_BIND_TOKEN))
        binding.clearImage.setOnClickListener { binding.phoneInput.text?.clear() }
        binding.agreementText.setOnClickListener { requestCode() }
        binding.submitText.setOnClickListener { submit() }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.phoneLoginState.collect { state ->
                    if (state is AuthState.Submitting) showActivityLoading() else dismissActivityLoading()
                    when (state) {
                        AuthState.LoggedIn -> {
                            startActivity(
                                TeenModeManager.createMainIntent(
                                    this@WeChatBindPhoneActivity,
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )
                            )
                            finish()
                        }
                        is AuthState.Failed -> {
                            ToastHelper.showToast(state.message, ToastType.Confirmation)
                            viewModel.clearPhoneLoginError()
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    private fun phone() = binding.phoneInput.text?.toString().orEmpty().trim()

    private fun countryCode() =
        PhoneNumberValidator.normalizeCountryCode(binding.countryPicker.selectedCountryCode.orEmpty())

    private fun requestCode() {
        val phone = phone()
        if (!PhoneNumberValidator.isValidPhone(phone, countryCode())) {
            ToastHelper.showToast(getString(com.dx.show.R.string.wechat_bind_phone_invalid), ToastType.Confirmation)
            return
        }
        val pending = challenge
        lifecycleScope.launch {
            try {
                val state = if (pending == null) {
                    HumanVerifier.verifyMobileProof(
                        this@WeChatBindPhoneActivity, phone, countryCode(), AuthScene.BIND_PHONE
                    ) { if (it) showActivityLoading() else dismissActivityLoading() }
                } else {
                    HumanVerifier.submitSystemProof(
                        phone, countryCode(), AuthScene.BIND_PHONE, pending,
                        binding.passwordInput.text?.toString().orEmpty().trim()
                    )
                }
                challenge = state as? VerifyState.SystemChallengeRequired
                challenge?.let { binding.clearImage.setImageBitmap(it.image) }
                if (state == VerifyState.Sent) {
                    ToastHelper.showToast(getString(com.dx.show.R.string.wechat_bind_code_sent), ToastType.Confirmation)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                challenge = null
                ToastHelper.showToast(e.getErrorMessage(), ToastType.Confirmation)
            }
        }
    }

    private fun submit() {
        val code = binding.codeInput.text?.toString().orEmpty().trim()
        if (phone().isEmpty() || code.isEmpty()) {
            ToastHelper.showToast(getString(com.dx.show.R.string.wechat_bind_phone_invalid), ToastType.Confirmation)
            return
        }
        viewModel.startPhoneLogin(this, countryCode(), phone(), code)
    }

    companion object {
        private const val EXTRA_BIND_TOKEN = "extra_bind_token"

        fun createIntent(context: Context, bindToken: String): Intent =
            Intent(context, WeChatBindPhoneActivity::class.java).putExtra(EXTRA_BIND_TOKEN, bindToken)
    }
}
