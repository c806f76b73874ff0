/*
 * Gates navigation behind the teen-mode password in one of three modes, chosen by boolean intent
 * extras: turning teen mode off, confirming a protected action, or plain verification that calls
 * markVerifiedToday. initPage marks the verify dialog as showing, which onDestroy clears, then
 * sets texts, listeners and inset observers. If the current mode needs no password, the screen
 * finishes at once. After a correct password, confirmPassword applies the mode's side effect, and
 * navigateAfterSuccess may relaunch MainActivity as a new task before finishing. Back and the
 * frame layout both cancel, closing either this screen or the whole task depending on the mode.
 */
package com.dx.show.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.core.view.WindowInsetsControllerCompat
import app.logging.setDebouncedClickListener
import com.dx.show.R
import app.toast.ToastHelper
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.data.model.ToastType
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityVerifyBinding

class VerifyActivity : BaseActivity<BaseViewModel, ActivityVerifyBinding>() {

    /**
     * Top margin from the layout, read once in initPage before any inset is applied.
     */
    private var baseTopMargin = 0
    private var immersive: Boolean = false


    override val isStatusBarDarkFont: Boolean get() = immersive


    override fun initPage(savedInstanceState: Bundle?) {
        // Paired with the reset in onDestroy, so the flag is cleared however the screen closes,
        // including the early finish below.
        TeenModeManager.setVerifyDialogShowing(true)
        val lp = binding.frameLayout.layoutParams as? ViewGroup.MarginLayoutParams
        // Falls back to 0 when the frame's params carry no margins.
        baseTopMargin = lp?.topMargin ?: 0
        applyWindowStyle()
        updateTexts()
        setupListeners()
        setupInsetMargin()
        observeImeInsets()
        updateConfirmAlpha()
        // When the mode needs no password, input is skipped entirely: protected actions still
        // return RESULT_OK, and navigation goes ahead as after a successful check.
        if (!isTeenModeActive()) {
            if (isVerifyProtectedAction()) {
                setResult(Activity.RESULT_OK)
            }
            navigateAfterSuccess()
        }
    }

    private fun setupInsetMargin() {
        observeSystemBarsState { statusBars ->
            // Push the back button below the status bar
            (binding.frameLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // Computed from the saved base each time so repeated callbacks don't stack;
                // reassigning layoutParams requests a new layout.
                it.topMargin = baseTopMargin + statusBars.top
                binding.frameLayout.layoutParams = it
            }
        }
    }

    private fun observeImeInsets() {
        // Each IME change posts a fresh runnable to firstLayout's queue, and the runnable reads
        // the view sizes when it runs rather than when the callback fires.
        observeImeState { imeInfo ->
            binding.firstLayout.post(
                InsetsAnimateRunnable(
                    this@VerifyActivity, imeInsets = imeInfo
                )
            )
        }
    }

    private fun setupListeners() {
        // This enabled callback intercepts every back press, so back cancels through
        // finishVerification instead of the default finish.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishVerification()
            }
        })
        binding.frameLayout.setDebouncedClickListener {
            finishVerification()
        }
        binding.actionText.setDebouncedClickListener {
            confirmPassword()
        }
        binding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateConfirmAlpha()
            }
        })
        // Only the Done action submits; returning false for other actions leaves them to the
        // system.
        binding.codeInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                confirmPassword()
                true
            } else {
                false
            }
        }
    }

    private fun finishVerification() {
        // In disable or protected-action mode only this screen closes; in plain mode
        // finishAffinity also finishes the activities below it in the task.
        if (isDisableTeenModeRequested() || isVerifyProtectedAction()) {
            finish()
        } else {
            finishAffinity()
        }
    }

    private fun navigateAfterSuccess() {
        // Without this extra the screen only finishes, and the activity beneath it resumes.
        if (intent.getBooleanExtra(EXTRA_OPEN_MAIN_ON_SUCCESS, false)) {
            startActivity(buildTargetIntent())
        }
        finish()
    }

    private fun isDisableTeenModeRequested(): Boolean {
        return intent.getBooleanExtra(EXTRA_DISABLE_TEEN_MODE_ON_SUCCESS, false)
    }

    private fun isVerifyProtectedAction(): Boolean {
        return intent.getBooleanExtra(EXTRA_VERIFY_PROTECTED_ACTION, false)
    }

    private fun buildTargetIntent(): Intent {
        // API 33 added the typed getParcelableExtra; older versions need the deprecated untyped
        // call.
        val target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_TARGET_INTENT, Intent::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableExtra<Intent>(EXTRA_TARGET_INTENT)
        }
        // A missing target falls back to a bare MainActivity intent; either way setClass forces
        // MainActivity as the component while keeping the target's extras, and the flags start it
        // in a fresh task that replaces the existing one.
        return (target ?: Intent(this, MainActivity::class.java)).apply {
            setClass(this@VerifyActivity, MainActivity::class.java)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    private fun isTeenModeActive(): Boolean {
        // Decides whether a password is needed: disabling needs one only if a password exists,
        // protected actions only while teen mode is on, and plain mode defers to
        // shouldRequireVerify.
        return if (isDisableTeenModeRequested()) {
            TeenModeManager.hasPassword()
        } else if (isVerifyProtectedAction()) {
            TeenModeManager.isTeenModeActive()
        } else {
            TeenModeManager.shouldRequireVerify()
        }
    }

    private fun updateConfirmAlpha() {
        // Dims the confirm text to 45% while the field is empty or whitespace; it stays clickable,
        // and confirmPassword handles that case.
        binding.actionText.alpha = if (binding.codeInput.text.isNullOrBlank()) {
            0.45f
        } else {
            1.0f
        }
    }

    private fun updateTexts() {
        when {
            isDisableTeenModeRequested() -> {
                binding.messageText.setText(R.string.verify_message_disable)
                binding.actionText.setText(R.string.verify_title_disable)
            }

            isVerifyProtectedAction() -> {
                binding.messageText.setText(R.string.verify_message_continue)
                binding.actionText.setText(R.string.verify_title_continue)
            }

            else -> {
                binding.messageText.setText(R.string.verify_message)
                binding.actionText.setText(R.string.verify_title)
            }
        }
    }

    private fun confirmPassword() {
        // Blank input shows the hint toast without calling verifyPassword.
        if (binding.codeInput.text.isNullOrBlank()) {
            ToastHelper.showToast(getString(R.string.hint_verify_password), ToastType.Confirmation)
            return
        }
        val inputPassword = binding.codeInput.text?.toString().orEmpty()
        if (!TeenModeManager.verifyPassword(inputPassword)) {
            ToastHelper.showToast(getString(R.string.verify_password_error), ToastType.Confirmation)
            return
        }
        // The keyboard is hidden only after a correct password, so a wrong entry keeps it open for
        // another try.
        hideKeyboard(binding.codeInput)
        // Disable mode clears the stored password instead of marking today verified;
        // protected-action mode also sets RESULT_OK before finishing so the caller can tell it
        // succeeded.
        if (isDisableTeenModeRequested()) {
            TeenModeManager.clearPassword()
            ToastHelper.showDefaultToast(getString(R.string.toast_teen_mode_disabled))
        } else if (isVerifyProtectedAction()) {
            TeenModeManager.markVerifiedToday()
            setResult(Activity.RESULT_OK)
        } else {
            TeenModeManager.markVerifiedToday()
        }
        navigateAfterSuccess()
    }


    override fun onDestroy() {
        // Cleared before super, so the flag also resets after the early finish in initPage.
        TeenModeManager.setVerifyDialogShowing(false)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on resume so the transparent, blurred window style holds when the screen comes
        // back to the front.
        applyWindowStyle()
    }

    @Suppress("DEPRECATION")
    private fun applyWindowStyle() {
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Light appearance is turned off for both bars, so their icons are drawn light.
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = false
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setNavigationBarColor(Color.TRANSPARENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Blur-behind attributes exist from API 31; dimAmount 0 leaves only the 36px blur,
            // with no extra darkening.
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            window.attributes = window.attributes.apply {
                blurBehindRadius = 36
                dimAmount = 0.0f
            }
        }

    }

    /**
     * Intent extra keys read by the mode checks above; all are booleans except
     * EXTRA_TARGET_INTENT, which carries an Intent.
     */
    companion object {
        const val EXTRA_OPEN_MAIN_ON_SUCCESS = "extra_open_main_on_success"
        const val EXTRA_DISABLE_TEEN_MODE_ON_SUCCESS = "extra_disable_teen_mode_on_success"
        const val EXTRA_VERIFY_PROTECTED_ACTION = "extra_verify_protected_action"
        const val EXTRA_TARGET_INTENT = "extra_target_intent"
    }
}
