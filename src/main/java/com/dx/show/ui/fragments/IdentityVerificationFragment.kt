/*
 * Runs a two-step real-name check: the entered ID and name are validated and submitted through the
 * view model to obtain a certify id, then the Aliyun real-person SDK is launched with it, and on
 * SDK success the server is queried for the final result. The flags isVerifyEnabled and
 * isSubmitting, plus certifyId and verified stored on the view model, decide what a confirm tap
 * does and whether the button is enabled. A retry with a stored certify id skips resubmission: it
 * either relaunches the SDK or goes straight to the result query. The window is marked FLAG_SECURE
 * between onStart and onStop.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.WindowManager
import app.logging.CrashLogger
import app.logging.setDebouncedClickListener
import app.resources.ResourceIds2
import app.result.obsOnce
import app.toast.showToast as showMessage
import app.toast.showToast
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.ConversationFilters
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.IdentityVerificationViewModel
import com.dx.show.core.identity.AliyunRealPersonSdk
import com.dx.show.databinding.FragmentIdentityVerificationBinding
import com.dx.show.ui.activities.IdentityVerificationActivity
import insets.WindowInsets
import java.util.concurrent.CancellationException

class IdentityVerificationFragment : BaseFragment<IdentityVerificationViewModel, FragmentIdentityVerificationBinding>() {

    /**
     * Base paddings captured once in initViews, so inset updates are added to the layout's own
     * padding rather than piling up on each emission.
     */
    private var headerPaddingTop: Int = 0
    private var footerPaddingBottom: Int = 0
    
    // 验证状态
    private var isVerifyEnabled: Boolean = false
    // 提交状态
    private var isSubmitting: Boolean = false
    /**
     * True when FLAG_SECURE was already on before onStart, so onStop leaves it set instead of
     * clearing a flag this fragment did not add.
     */
    private var secureFlagWasSet: Boolean = false

    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.layoutHeader.paddingTop
        footerPaddingBottom = binding.scrollView.paddingBottom

        // Runs before the availability check, so the button starts disabled at alpha 0.5 because
        // isVerifyEnabled is still false.
        updateConfirmButton()
        setupClickListeners()
        checkVerifyStatus() // 验证状态只在初始化时检查
        setupInsets()
    }

    override fun onStart() {
        super.onStart()
        // 启用 FLAG_SECURE，并记录之前是否已启用，以便 onStop 时恢复
        activity?.window?.let { window ->
            secureFlagWasSet = (window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE) != 0
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun onStop() {
        if (!secureFlagWasSet) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onStop()
    }

    private fun setupInsets() {
        // Each WindowInsets emission sets the header's top padding and the scroll view's bottom
        // padding from the saved base values.
        collectEventFlow { insets: WindowInsets ->
            applyHeaderPadding(binding.layoutHeader, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.scrollView, footerPaddingBottom)
        }
    }

    private fun setupClickListeners() {
        binding.layoutBack.setDebouncedClickListener {
            finishWithResult(false)
        }
        
        binding.tvConfirm.setDebouncedClickListener {
            submitIdentity()
        }
    }
    
    private fun submitIdentity() {
        // Taps are ignored until the availability check unlocks the button, and while a submit,
        // SDK run or result query is in flight.
        if (!isVerifyEnabled) return
        if (isSubmitting) return

        // 已有 certifyId 时不重新提交实名信息：SDK 已通过则直接查询认证结果，否则重新拉起 SDK
        val certifyId = viewModel.certifyId
        // A certify id kept on the view model means an earlier attempt got past submission.
        // verified stays true only when the SDK passed but the result query failed, because that
        // error path keeps both values; the retry then only re-queries the result.
        if (certifyId != null) {
            isSubmitting = true
            updateConfirmButton()
            if (viewModel.verified) {
                startFaceVerify(certifyId)
            } else {
                launchAliyunSdk(certifyId)
            }
            return
        }
        
        val idNumber = binding.idNumberInput.text?.toString()?.trim().orEmpty()
        if (idNumber.isBlank()) {
            getString(ResourceIds2.realNameEmpty).showToast(ToastType.Confirmation)
            binding.idNumberInput.requestFocus()
            return
        }
        
        val name = binding.nameInput.text?.toString()?.trim().orEmpty()
        // The age check runs before the blank check, but a blank name returns first, so its result
        // is only used for non-blank input. Checks run in a fixed order: empty ID, empty name,
        // INVALID, then UNDER_18, and the first failure stops the submit.
        val ageCheckResult = ConversationFilters.checkAge(name)
        if (name.isBlank()) {
            getString(ResourceIds2.idCardEmpty).showToast(ToastType.Confirmation)
            binding.nameInput.requestFocus()
            return
        }
        if (ageCheckResult == ConversationFilters.AgeCheckResult.INVALID) {
            getString(ResourceIds2.idCardInvalid).showToast(ToastType.Confirmation)
            binding.nameInput.requestFocus()
            return
        }
        if (ageCheckResult == ConversationFilters.AgeCheckResult.UNDER_18) {
            getString(ResourceIds2.idCardUnder18).showToast(ToastType.Confirmation)
            binding.nameInput.requestFocus()
            return
        }
        
        // 第一步提交成功 -> 第二步再验证
        submitIdentityInfo(idNumber, name)
    }
    
    private fun checkVerifyStatus() {
        isVerifyEnabled = false
        updateConfirmButton()
        // The button stays disabled until this one-shot result arrives. An already-verified
        // account closes the screen with a passed result without any input.
        viewModel.checkVerifyAvailable().obsOnce(viewLifecycleOwner) {
            onSuccess { alreadyVerified ->
                if (alreadyVerified) {
                    // 无需再验证，直接以通过结果返回
                    getString(ResourceIds2.alreadyVerified).showToast(ToastType.Confirmation)
                    finishWithResult(true)
                } else {
                    // 需要验证，解锁按钮
                    isVerifyEnabled = true
                    updateConfirmButton()
                }
            }
            onError { error ->
                // 检查失败，保持禁用状态
                isVerifyEnabled = false
                updateConfirmButton()
                error.msg.showToast(ToastType.Confirmation)
            }
        }
    }
    
    private fun submitIdentityInfo(realName: String, idCard: String) {
        // Set before MetaInfo is built so a second tap cannot start another submit. Every failure
        // branch below clears it again.
        isSubmitting = true
        updateConfirmButton()

        // 获取 MetaInfo
        val metaInfo = try {
            AliyunRealPersonSdk.createMetaInfos(requireContext())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            CrashLogger.error("IdentityVerification", "Create Aliyun identity verification MetaInfo failed", e)
            getString(ResourceIds2.verifyStartFailed).showToast(ToastType.Confirmation)
            isSubmitting = false
            updateConfirmButton()
            return
        }
        
        viewModel.submitIdentity(realName, idCard, metaInfo)
            .obsOnce(viewLifecycleOwner) {
                onSuccess { certifyId ->
                    // 提交成功，立即拉起阿里云SDK
                    // 注意：在 launchAliyunSdk 中会处理 isSubmitting 状态
                    viewModel.certifyId = certifyId
                    viewModel.verified = false
                    launchAliyunSdk(certifyId)
                }
                onError { error ->
                    // 提交失败，解锁按钮允许重试
                    isSubmitting = false
                    // 错误码 1407 时禁用验证按钮
                    if (error.code == "1407") {
                        // Only this error code also clears isVerifyEnabled, keeping the button
                        // disabled until the fragment re-runs its availability check. Other errors
                        // leave it retryable.
                        isVerifyEnabled = false
                    }
                    updateConfirmButton()
                    error.msg.showToast(ToastType.Confirmation)
                }
            }
    }
    
    /**
     * 启动阿里云实人认证 SDK
     */
    private fun launchAliyunSdk(certifyId: String) {
        try {
            // 保存当前提交ID，用于异步回调校验
            val currentCertifyId = certifyId
            
            // The callback is posted to the UI thread through the activity. If the activity is
            // already gone, the result is dropped.
            AliyunRealPersonSdk.verify(requireActivity(), certifyId) { passed ->
                activity?.runOnUiThread {
                    // 检查 Fragment 是否还存活，且 certifyId 是否未变
                    if (!isAdded) return@runOnUiThread
                    val hostActivity = activity
                    if (hostActivity != null && hostActivity.isFinishing) return@runOnUiThread
                    // Drops stale callbacks: if the id was reset or replaced by a newer attempt,
                    // this result no longer applies.
                    if (viewModel.certifyId != currentCertifyId) return@runOnUiThread
                    
                    if (passed) {
                        // Marked before the query so that, if the query fails, the next tap
                        // re-queries without relaunching the SDK.
                        viewModel.verified = true
                        startFaceVerify(currentCertifyId)
                    } else {
                        // 验证未通过，重置状态
                        resetVerifyState()
                        updateConfirmButton()
                        getString(ResourceIds2.verifyNotPassed).showToast(ToastType.Confirmation)
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            CrashLogger.error("IdentityVerification", "Launch Aliyun identity verification failed", e)
            getString(ResourceIds2.verifyStartFailed).showToast(ToastType.Confirmation)
            
            // 拉起失败，解锁按钮
            resetVerifyState()
            updateConfirmButton()
        }
    }
    
    /**
     * 查询人脸认证结果
     */
    private fun startFaceVerify(certifyId: String) {
        viewModel.fetchVerifyResult(certifyId).obsOnce(viewLifecycleOwner) {
            onSuccess { result ->
                // 验证结束，重置状态，允许再次重试
                resetVerifyState()
                
                if (result.passed) {
                    // 验证通过，禁用验证按钮
                    isVerifyEnabled = false
                    updateConfirmButton()
                    getString(ResourceIds2.verifySuccess).showMessage()
                    finishWithResult(true)
                } else {
                    // 验证不通过，解锁按钮允许重试
                    updateConfirmButton()
                    getString(ResourceIds2.verifyNotPassed).showToast(ToastType.Confirmation)
                }
            }
            onError { error ->
                // 验证接口失败，结束提交状态
                isSubmitting = false

                // 解锁按钮允许重试
                updateConfirmButton()
                error.msg.showToast(ToastType.Confirmation)
            }
        }
    }

    /**
     * Leaves the button untouched, so each caller follows it with updateConfirmButton, except
     * finishWithResult, which leaves the screen.
     */
    private fun resetVerifyState() {
        isSubmitting = false
        viewModel.certifyId = null
        viewModel.verified = false
    }

    private fun finishWithResult(verified: Boolean) {
        // 确保清理状态
        resetVerifyState()

        // Inside IdentityVerificationActivity the result is handed to it. Otherwise the fragment
        // just navigates up and no result is passed. The back button always reports false.
        val host = activity as? IdentityVerificationActivity
        if (host != null) {
            host.finishWithResult(verified)
        } else {
            navigateUp()
        }
    }
    
    private fun updateConfirmButton() {
        // 只有 isVerifyEnabled 为 true (检查通过) 且 !isSubmitting 时才可用
        val enabled = isVerifyEnabled && !isSubmitting
        binding.tvConfirm.isEnabled = enabled
        binding.tvConfirm.alpha = if (enabled) 1f else 0.5f
    }

    companion object
}
