package com.dx.show.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.logging.setDebouncedClickListener
import app.toast.ToastHelper
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.viewmodel.AuthState
import com.dx.show.app.viewmodel.UserViewModel
import com.dx.show.databinding.ActivityWechatBindPhoneBinding
import kotlinx.coroutines.launch

/**
 * Binds a phone number to a WeChat login that the server answered with a bind token: the phone
 * and its SMS code go to [UserViewModel.startPhoneLogin], which logs in on success.
 */
class WeChatBindPhoneActivity : BaseActivity<UserViewModel, ActivityWechatBindPhoneBinding>() {

    override fun initPage(savedInstanceState: Bundle?) {
        viewModel.submitBindToken(intent.getStringExtra(EXTRA_BIND_TOKEN))
        binding.submitText.setDebouncedClickListener {
            viewModel.startPhoneLogin(
                this,
                binding.countryPicker.selectedCountryCode.orEmpty(),
                binding.phoneInput.text.toString().trim(),
                binding.codeInput.text.toString().trim()
            )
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

    companion object {
        private const val EXTRA_BIND_TOKEN = "bind_token"

        fun createIntent(context: Context, bindToken: String?): Intent =
            Intent(context, WeChatBindPhoneActivity::class.java).putExtra(EXTRA_BIND_TOKEN, bindToken)
    }
}
