/*
 * Runs the app's sign-in flows and exposes their progress as state flows and request flows: WeChat
 * authorization exchanged for a login result, phone binding after WeChat sign-in, SMS-code and
 * password login, and the carrier one-tap auth page. WeChat login runs through a single-job runner
 * with a snapshot of the application context and session generation, and writes each stage to
 * uiState. Phone binding runs its own tracked job and reports through phoneLoginState. Both it and
 * loginWithSession use the session generation to reject results from a session that changed
 * meanwhile. The one-tap page hides the SDK's own button and agreement and uses a custom layout,
 * which is re-laid out whenever its size changes.
 */
package com.dx.show.app.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import app.captcha.PhoneLoginFlow
import ads.sdk.TrustAdsIdentity
import auth.AuthMessageFormatter
import com.dx.show.app.core.util.SingleJobRunner
import com.dx.show.app.data.model.AuthGrantType
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.WeChatLoginExchangeResult
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthRepository
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.LoginFailureReason
import com.dx.show.app.data.repository.TencentSdkLoginResult
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.ui.activities.WebViewActivity
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ResultCode
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.manager.compat.ResultCodeProcessor
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import app.error.AppException
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import app.logging.getErrorMessage
import app.result.RequestResult
import app.result.request
import app.toast.showToast
import com.dx.show.R
import wechat.transfer.WeChatAuthHelper
import wechat.transfer.SendResult

/**
 * UserViewModel – drives WeChat login, WeChat phone binding, password and
 * verification-code login, and the Aliyun one-tap auth page.
 */
class UserViewModel : BaseViewModel() {

    // ==================== 状态流 ====================

    private val _uiState = MutableStateFlow<WeChatLoginState>(WeChatLoginState.Idle)
    /**
     * Read-only view of the WeChat login stage; it starts at Idle, and every stage below is
     * written to the private mutable flow behind it.
     */
    val uiState: StateFlow<WeChatLoginState> = _uiState.asStateFlow()

    // ==================== 组件 ====================

    private val wechatRunner = SingleJobRunner<WeChatLoginSnapshot>()
    /**
     * Holds the bind token from WeChat login and runs the phone-binding login;
     * isPhoneBindAuthenticated and canBindPhone both read its isAuthenticated flag.
     */
    private val authSession = PhoneLoginFlow()
    /**
     * Kept so startPhoneLogin can refuse a second submission while one is active and
     * cancelPhoneLogin can stop the current one.
     */
    private var phoneLoginJob: Job? = null
    /**
     * Phone-binding stage, separate from the WeChat stage; it starts at Idle and is reset to Idle
     * by cancelPhoneLogin and clearPhoneLoginError.
     */
    private val _phoneLoginState = MutableStateFlow<AuthState>(AuthState.Idle)
    val phoneLoginState: StateFlow<AuthState> = _phoneLoginState.asStateFlow()

    // ==================== 微信登录 ====================

    /**
     * 微信登录：先检查微信是否可用，再授权，随后用授权 code 向服务端换取登录结果；
     * 需要绑定手机号时发出 [WeChatLoginState.BindRequired]。
     */
    fun startWeChatLogin(context: Context) {
        // Stores the application context, so the snapshot never references the caller's Activity,
        // and records the session generation at the moment the flow starts.
        val snapshot = WeChatLoginSnapshot(
            context = context.applicationContext,
            generation = AuthSessionManager.currentGeneration()
        )
        // The first callback reports whether the job is running and only the true case sets
        // Preparing; the second logs any error thrown by the block and turns it into a Finished
        // message.
        wechatRunner.start(
            viewModelScope,
            snapshot,
            { running ->
                if (running) {
                    _uiState.value = WeChatLoginState.Preparing
                }
            },
            { error ->
                CrashLogger.error("UserViewModel", "WeChat login failed", error)
                _uiState.value = WeChatLoginState.Finished(message = getErrorMessage(error))
            }
        ) {
            // The block runs with the snapshot as its receiver, so its context and generation are
            // read from here.
            val request = this
            val checkResult = WeChatAuthHelper.checkAvailability(request.context)
            // A non-null availability result means WeChat cannot be used; it is mapped to a state,
            // and return@start ends the block before authorization is attempted.
            if (checkResult != null) {
                _uiState.value = toAuthState(checkResult)
                return@start
            }
            _uiState.value = WeChatLoginState.Authorizing
            // The state is built first and written once at the end. Only the ServerError result
            // carries the code exchanged with the server; every Outcome result is mapped by
            // toAuthState.
            val state: WeChatLoginState = when (val authResult = WeChatAuthHelper.authorize(request.context)) {
                is SendResult.ServerError -> {
                    _uiState.value = WeChatLoginState.SigningIn
                    // The value returned by fetchWeChatCode is sent along with the authorization
                    // code as the first argument of the exchange.
                    val deviceToken = fetchWeChatCode()
                    when (val exchangeResult = AuthRepository.loginWithWeChatCode(deviceToken, authResult.code)) {
                        // 微信用户未绑定手机号，由页面处理跳转
                        is WeChatLoginExchangeResult.PhoneBindingRequired ->
                            WeChatLoginState.BindRequired(exchangeResult.bindToken)

                        is WeChatLoginExchangeResult.Success -> {
                            // The generation captured when the flow started is passed on with the
                            // login result, together with the application context.
                            loginResultIoCoroutine(this@UserViewModel, request.context, request.generation, exchangeResult.loginResult)
                            WeChatLoginState.LoggedIn
                        }
                    }
                }

                is SendResult.Outcome -> toAuthState(authResult)
            }
            // A failure in the branches above never reaches this line; it goes to the error
            // callback, which writes a Finished state instead.
            _uiState.value = state
        }
    }

    /** The state shown when WeChat cannot be used or the authorization did not give a code. */
    private fun toAuthState(result: SendResult): WeChatLoginState = when (result) {
        // The user backed out in WeChat: nothing to report.
        SendResult.Cancelled -> WeChatLoginState.Idle
        // Each known failure maps to its own message resource, and any other result gets the
        // generic WeChat login failure message.
        SendResult.NotInstalled -> WeChatLoginState.Finished(messageRes = R.string.wechat_login_not_installed)
        SendResult.NotConfigured -> WeChatLoginState.Finished(messageRes = R.string.wechat_login_not_configured)
        SendResult.Denied -> WeChatLoginState.Finished(messageRes = R.string.wechat_login_denied)
        SendResult.TimedOut -> WeChatLoginState.Finished(messageRes = R.string.wechat_login_timed_out)
        else -> WeChatLoginState.Finished(messageRes = R.string.wechat_login_failed)
    }

    /**
     * The state goes back to Idle straight away, whatever stage the cancelled job had reached.
     */
    fun cancelWeChatLogin() {
        wechatRunner.cancel()
        _uiState.value = WeChatLoginState.Idle
    }

    /**
     * Used after the page has consumed a finished or logged-in state, so the next collector does
     * not act on it again.
     */
    fun resetWeChatState() {
        // A pending state is kept, and only other states are reset.
        if (_uiState.value !is WeChatLoginState.PendingState) {
            _uiState.value = WeChatLoginState.Idle
        }
    }

    /**
     * 保存微信登录返回的绑定 token
     */
    fun submitBindToken(bindToken: String?) {
        // The token may be null; it is passed through unchanged, and the binding flow's
        // authenticated flag is read later by canBindPhone.
        authSession.storeToken(bindToken)
    }

    /**
     * Gives the same answer as canBindPhone, since both read the same flag.
     */
    fun isPhoneBindAuthenticated(): Boolean = authSession.isAuthenticated

    fun canBindPhone(): Boolean = authSession.isAuthenticated

    /**
     * Returns an empty string when no open id is available, so the exchange always receives a
     * non-null value.
     */
    internal suspend fun fetchWeChatCode(): String {
        return TrustAdsIdentity.fetchOpenId().orEmpty()
    }

    // ==================== 一键登录页布局 ====================

    /**
     * 登录页尺寸变化时按横竖屏重新设置约束，并调整号码视图的位置
     */
    private fun addLayoutChangeListener(view: View) {
        // Only a ConstraintLayout root can be re-constrained, so any other root view is left as it
        // is.
        val container = view as? ConstraintLayout ?: return
        // The two refs start at 0 and are shared by the layout listener and the posted runnable,
        // so a size already handled by one is skipped by the other.
        val lastWidth = Ref.IntRef()
        val lastHeight = Ref.IntRef()

        // Fires on later size changes, such as rotation or window resizing.
        container.addOnLayoutChangeListener(ConstraintLayoutChangeListener(container, lastWidth, lastHeight, this))
        // Handles the first layout, which may already be done before the listener is attached.
        container.post(LayoutRunnable(container, lastWidth, lastHeight, this))
    }

    companion object {
        /**
         * Kept in the companion so the listener and runnable classes can call it with the shared
         * refs. Example: a 2400×1080 layout is landscape, and a repeat call with 2400×1080 returns
         * early.
         */
        fun updateLayout(container: ConstraintLayout, lastWidth: Ref.IntRef, lastHeight: Ref.IntRef, viewModel: UserViewModel) {
            val width = container.width
            val height = container.height
            // Before the first measure, width and height are 0, and nothing is applied.
            if (width <= 0 || height <= 0) return
            // Skips re-applying constraints when the size has not changed since the last call,
            // which also stops the applyTo relayout from looping back here.
            if (width == lastWidth.element && height == lastHeight.element) return
            lastWidth.element = width
            lastHeight.element = height
            // Orientation comes from the container's own size, not from device configuration, so a
            // square view counts as portrait.
            val isLandscape = width > height
            viewModel.applyOrientationConstraints(container, isLandscape)
            // Positioning waits for the next frame so that the new constraints have laid out the
            // hint view first.
            container.post {
                // Returns false while the SDK's number view or the hint is not found yet, and then
                // the positioning is retried 120 ms later.
                if (!viewModel.positionNumberOverlay(container, isLandscape)) {
                    container.postDelayed(DelayedLayoutRunnable(viewModel, container, isLandscape), 120L)
                }
            }
        }
    }

    /**
     * 按当前方向重新应用登录页约束
     * @param isLandscape 当前是否为横屏
     */
    private fun applyOrientationConstraints(rootLayout: ConstraintLayout, isLandscape: Boolean) {
        // Cloning the current layout keeps every attribute that the orientation helpers do not
        // reset.
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootLayout)

        if (isLandscape) {
            applyLandscapeConstraints(constraintSet, rootLayout)
        } else {
            applyPortraitConstraints(constraintSet, rootLayout)
        }

        // Applying the set triggers a new layout, and that layout comes back to updateLayout,
        // where the size check stops a loop.
        constraintSet.applyTo(rootLayout)
    }

    /**
     * Landscape puts two columns side by side: logo, title, hint and number area on the left, and
     * the login button, switch-account link and agreement on the right, stacked up from the
     * bottom.
     */
    private fun applyLandscapeConstraints(constraintSet: ConstraintSet, rootLayout: ConstraintLayout) {
        val logoSize = getDimensionPx(rootLayout, R.dimen.one_tap_logo_size)
        val logoMarginTop = getDimensionPx(rootLayout, R.dimen.one_tap_logo_margin_top)
        val titleMarginTop = getDimensionPx(rootLayout, R.dimen.one_tap_title_margin_top)
        val hintMarginTop = getDimensionPx(rootLayout, R.dimen.one_tap_hint_margin_top)
        val numberAreaHeight = getDimensionPx(rootLayout, R.dimen.one_tap_number_area_height)
        // The number area sits 38 dp lower in landscape than in portrait.
        val numberAreaMarginTop = getDimensionPx(rootLayout, R.dimen.one_tap_number_area_margin_top) + dpToPx(rootLayout, 38)
        val loginButtonSpacing = getDimensionPx(rootLayout, R.dimen.one_tap_login_button_spacing)
        val switchAccountSpacing = getDimensionPx(rootLayout, R.dimen.one_tap_switch_account_spacing)
        val agreementMarginBottom = getDimensionPx(rootLayout, R.dimen.one_tap_agreement_margin_bottom)

        // 上半部分靠左排列：Logo、标题、提示、号码区域
        resetConstraints(constraintSet, R.id.one_tap_logo, logoSize, logoSize)
        // A bias of 0.24 moves the fixed-size logo toward the left column instead of centering it.
        centerHorizontally(constraintSet, R.id.one_tap_logo, 0.24f)
        constraintSet.connect(R.id.one_tap_logo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, logoMarginTop)

        resetConstraints(constraintSet, R.id.one_tap_title, 0, ConstraintSet.WRAP_CONTENT)
        // Width is 40% of the parent, and a bias of 0.06 places it in the free 60%. Example: its
        // start is 0.06×60 = 3.6% from the left, so it spans 3.6% to 43.6% of the width.
        centerWithPercentWidth(constraintSet, R.id.one_tap_title, 0.4f, 0.06f)
        constraintSet.connect(R.id.one_tap_title, ConstraintSet.TOP, R.id.one_tap_logo, ConstraintSet.BOTTOM, titleMarginTop)

        resetConstraints(constraintSet, R.id.one_tap_hint, 0, ConstraintSet.WRAP_CONTENT)
        centerWithPercentWidth(constraintSet, R.id.one_tap_hint, 0.4f, 0.06f)
        constraintSet.connect(R.id.one_tap_hint, ConstraintSet.TOP, R.id.one_tap_title, ConstraintSet.BOTTOM, hintMarginTop)

        // The same 40% width and 0.06 bias keep the title, hint and number area left-aligned as
        // one column.
        resetConstraints(constraintSet, R.id.one_tap_number_area, 0, numberAreaHeight)
        centerWithPercentWidth(constraintSet, R.id.one_tap_number_area, 0.4f, 0.06f)
        constraintSet.connect(R.id.one_tap_number_area, ConstraintSet.TOP, R.id.one_tap_hint, ConstraintSet.BOTTOM, numberAreaMarginTop)

        // 右侧自底向上排列：协议、切换账号、登录按钮
        resetConstraints(constraintSet, R.id.one_tap_login_button, 0, getDimensionPx(rootLayout, R.dimen.login_button_height))
        // A bias of 0.94 gives the right column: 0.94×60 = 56.4%, so it spans 56.4% to 96.4% of
        // the width.
        centerWithPercentWidth(constraintSet, R.id.one_tap_login_button, 0.4f, 0.94f)
        // The login button is anchored by its bottom to the switch-account link, which is anchored
        // to the agreement, which is anchored to the parent's bottom, so this column grows upward.
        constraintSet.connect(R.id.one_tap_login_button, ConstraintSet.BOTTOM, R.id.one_tap_switch_account, ConstraintSet.TOP, loginButtonSpacing)

        // The switch-account link is wrap-width, with a fixed 44 dp height so it keeps a usable
        // tap target.
        resetConstraints(constraintSet, R.id.one_tap_switch_account, ConstraintSet.WRAP_CONTENT, dpToPx(rootLayout, 44))
        centerHorizontally(constraintSet, R.id.one_tap_switch_account, 0.76f)
        // A bias of 0.76 roughly centers this wrap-width link under the right column.
        constraintSet.connect(R.id.one_tap_switch_account, ConstraintSet.BOTTOM, R.id.one_tap_agreement_container, ConstraintSet.TOP, switchAccountSpacing)

        resetConstraints(constraintSet, R.id.one_tap_agreement_container, 0, ConstraintSet.WRAP_CONTENT)
        centerWithPercentWidth(constraintSet, R.id.one_tap_agreement_container, 0.4f, 0.94f)
        // Only this bottom connection ties the right column to the parent, so
        // agreementMarginBottom sets its distance from the bottom edge.
        constraintSet.connect(R.id.one_tap_agreement_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, agreementMarginBottom)
    }

    /**
     * Portrait is one centered column running top to bottom, with only the agreement pinned to the
     * bottom edge.
     */
    private fun applyPortraitConstraints(constraintSet: ConstraintSet, rootLayout: ConstraintLayout) {
        val logoSize = getDimensionPx(rootLayout, R.dimen.one_tap_logo_size)
        val logoMarginTop = getDimensionPx(rootLayout, R.dimen.one_tap_logo_margin_top)
        val titleMarginTop = getDimensionPx(rootLayout, R.dimen.one_tap_title_margin_top)
        val hintMarginTop = getDimensionPx(rootLayout, R.dimen.one_tap_hint_margin_top)
        val numberAreaHeight = getDimensionPx(rootLayout, R.dimen.one_tap_number_area_height)
        val numberAreaMarginTop = getDimensionPx(rootLayout, R.dimen.one_tap_number_area_margin_top)
        val loginButtonSpacing = getDimensionPx(rootLayout, R.dimen.one_tap_login_button_spacing)
        val switchAccountSpacing = getDimensionPx(rootLayout, R.dimen.one_tap_switch_account_spacing)
        val agreementMarginBottom = getDimensionPx(rootLayout, R.dimen.one_tap_agreement_margin_bottom)
        // The hint and the number area both use this 32 dp inset on each side.
        val contentHorizontalMargin = dpToPx(rootLayout, 32)
        val loginButtonHorizontalMargin = getDimensionPx(rootLayout, R.dimen.login_button_horizontal_margin)
        // The agreement uses its own 39 dp side inset.
        val agreementHorizontalMargin = dpToPx(rootLayout, 39)

        // 自上而下单列居中排列，协议贴底
        resetConstraints(constraintSet, R.id.one_tap_logo, logoSize, logoSize)
        // Every horizontally centered view in portrait uses a bias of 0.5.
        centerHorizontally(constraintSet, R.id.one_tap_logo, 0.5f)
        constraintSet.connect(R.id.one_tap_logo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, logoMarginTop)

        // The title is wrap-width here, while landscape gives it 40% of the parent.
        resetConstraints(constraintSet, R.id.one_tap_title, ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT)
        centerHorizontally(constraintSet, R.id.one_tap_title, 0.5f)
        constraintSet.connect(R.id.one_tap_title, ConstraintSet.TOP, R.id.one_tap_logo, ConstraintSet.BOTTOM, titleMarginTop)

        resetConstraints(constraintSet, R.id.one_tap_hint, 0, ConstraintSet.WRAP_CONTENT)
        // Width 0 with start and end margins makes the hint fill the space between the 32 dp
        // insets.
        constrainHorizontalMargins(constraintSet, R.id.one_tap_hint, contentHorizontalMargin, contentHorizontalMargin, 0.5f)
        constraintSet.connect(R.id.one_tap_hint, ConstraintSet.TOP, R.id.one_tap_title, ConstraintSet.BOTTOM, hintMarginTop)

        resetConstraints(constraintSet, R.id.one_tap_number_area, 0, numberAreaHeight)
        constrainHorizontalMargins(constraintSet, R.id.one_tap_number_area, contentHorizontalMargin, contentHorizontalMargin, 0.5f)
        constraintSet.connect(R.id.one_tap_number_area, ConstraintSet.TOP, R.id.one_tap_hint, ConstraintSet.BOTTOM, numberAreaMarginTop)

        resetConstraints(constraintSet, R.id.one_tap_login_button, 0, getDimensionPx(rootLayout, R.dimen.login_button_height))
        constrainHorizontalMargins(constraintSet, R.id.one_tap_login_button, loginButtonHorizontalMargin, loginButtonHorizontalMargin, 0.5f)
        // In portrait the login button hangs from the number area's bottom, unlike landscape,
        // where it stacks upward from the agreement.
        constraintSet.connect(R.id.one_tap_login_button, ConstraintSet.TOP, R.id.one_tap_number_area, ConstraintSet.BOTTOM, loginButtonSpacing)

        resetConstraints(constraintSet, R.id.one_tap_switch_account, ConstraintSet.WRAP_CONTENT, dpToPx(rootLayout, 44))
        centerHorizontally(constraintSet, R.id.one_tap_switch_account, 0.5f)
        constraintSet.connect(R.id.one_tap_switch_account, ConstraintSet.TOP, R.id.one_tap_login_button, ConstraintSet.BOTTOM, switchAccountSpacing)

        resetConstraints(constraintSet, R.id.one_tap_agreement_container, 0, ConstraintSet.WRAP_CONTENT)
        constrainHorizontalMargins(constraintSet, R.id.one_tap_agreement_container, agreementHorizontalMargin, agreementHorizontalMargin, 0.5f)
        // If the content is taller than the screen, the bottom-anchored agreement can overlap the
        // views above it, since nothing connects the two.
        constraintSet.connect(R.id.one_tap_agreement_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, agreementMarginBottom)
    }

    /**
     * 清除视图约束并设置宽高；宽为 0 时按父布局 100% 填充
     */
    private fun resetConstraints(constraintSet: ConstraintSet, viewId: Int, widthDp: Int, heightDp: Int) {
        // Clearing removes the other orientation's connections; for example a portrait top anchor
        // left on the login button would fight the landscape bottom anchor.
        constraintSet.clear(viewId)
        // Callers pass pixel sizes from getDimensionPx or dpToPx, or WRAP_CONTENT, despite the
        // parameter names.
        constraintSet.constrainWidth(viewId, widthDp)
        constraintSet.constrainHeight(viewId, heightDp)
        // Width 0 means match constraints: by default it fills 100% of the space between its
        // anchors, and centerWithPercentWidth can later switch it to a percentage.
        if (widthDp == 0) {
            constraintSet.constrainDefaultWidth(viewId, 0)
            constraintSet.constrainPercentWidth(viewId, 1f)
        }
    }

    /**
     * The view is connected to both parent edges with no margin, so the bias decides where it
     * sits: 0.5 centers it and 0.24 puts it nearer the start.
     */
    private fun centerHorizontally(constraintSet: ConstraintSet, viewId: Int, biasValue: Float) {
        constraintSet.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.setHorizontalBias(viewId, biasValue)
    }

    /**
     * Same as centerHorizontally, except that the two margins inset the anchors, so a
     * match-constraint width fills the space between them.
     */
    private fun constrainHorizontalMargins(constraintSet: ConstraintSet, viewId: Int, startPadding: Int, endPadding: Int, biasValue: Float) {
        constraintSet.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, startPadding)
        constraintSet.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, endPadding)
        constraintSet.setHorizontalBias(viewId, biasValue)
    }

    /**
     * It must run after resetConstraints, because it switches the default width from spread to
     * percent.
     */
    private fun centerWithPercentWidth(constraintSet: ConstraintSet, viewId: Int, percentWidth: Float, biasValue: Float) {
        centerHorizontally(constraintSet, viewId, biasValue)
        // The percentage applies only to a view whose width was set to 0, which resetConstraints
        // does for every caller in this file.
        constraintSet.constrainDefaultWidth(viewId, ConstraintSet.MATCH_CONSTRAINT_PERCENT)
        constraintSet.constrainPercentWidth(viewId, percentWidth)
    }

    /**
     * 把 SDK 内置的号码视图移到提示文字下方（横屏时向左偏移）
     */
    internal fun positionNumberOverlay(rootLayout: View, isLandscape: Boolean): Boolean {
        // The number view comes from the SDK and is not in this app's layout, so its id is looked
        // up by name at runtime.
        val identifier = rootLayout.resources.getIdentifier(
            "authsdk_number_view", "id", rootLayout.context.packageName
        )
        // An identifier of 0 means no resource with that name exists, and false tells the caller
        // to try again later.
        if (identifier == 0) return false

        // The search starts at rootView because the SDK view sits outside the custom layout passed
        // in.
        val target = rootLayout.rootView.findViewById<View>(identifier) ?: return false
        // The parent is needed because y is set in the parent's coordinates, not screen
        // coordinates.
        val parent = target.parent as? View ?: return false

        val parentCoords = IntArray(2)
        // Screen positions of both views put the hint's bottom and the parent's top on the same
        // axis.
        parent.getLocationOnScreen(parentCoords)
        val parentY = parentCoords[1]

        val hintView = rootLayout.findViewById<View>(R.id.one_tap_hint) ?: return false
        val hintLocation = IntArray(2)
        hintView.getLocationOnScreen(hintLocation)
        // Example: a hint at screen y 600 and 60 px tall has its bottom at 660.
        val hintBottom = hintLocation[1] + hintView.height

        // The gap is 8 dp in landscape and 18 dp in portrait. At density 3, 18 dp becomes 54 px,
        // so with the parent at screen y 100 the target y is 660 + 54 − 100 = 614.
        val padding = dpToPx(rootLayout, if (isLandscape) 8 else 18)
        // 目标 y = 提示文字底部 + 间距 - 父视图在屏幕上的 y
        val targetY = hintBottom + padding - parentY

        // Setting y places the view directly and overrides the SDK's own offset for this frame.
        target.y = targetY.toFloat()
        // Landscape moves the number view left by 26% of the layout width (−624 px for 2400 px),
        // toward the left column; portrait clears any earlier shift.
        target.translationX = if (isLandscape) -rootLayout.width * 0.26f else 0f

        // True stops the 120 ms retry in updateLayout.
        return true
    }

    /**
     * dp 转像素
     */
    private fun dpToPx(rootLayout: View, dp: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 38 dp at density 2.75
        // gives 104.5 + 0.5 = 105 px.
        val density = rootLayout.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * 获取尺寸资源对应像素值
     */
    private fun getDimensionPx(rootLayout: View, dimenResId: Int): Int {
        // getDimensionPixelSize already rounds, and a non-zero size is never returned as 0.
        return rootLayout.resources.getDimensionPixelSize(dimenResId)
    }

    // ==================================================
    // --------------------- 阿里云号码认证SDK ------------
    // ==================================================

    internal fun configureOneTapAuthPage(
        authHelper: PhoneNumberAuthHelper,
        activity: Activity,
        onSwitchAccount: () -> Unit
    ) {
        // Earlier registrations are removed first, so calling this again does not stack several
        // custom layouts on the page.
        authHelper.removeAuthRegisterXmlConfig()
        authHelper.removeAuthRegisterViewConfig()
        authHelper.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.layout_one_tap_auth_page, object : AbstractPnsViewDelegate() {
                    // Runs when the SDK inflates the custom layout; every view lookup is
                    // null-checked, so a missing view is simply skipped.
                    override fun onViewCreated(view: View) {
                        // Registers the re-layout on size changes, so rotation rearranges the page
                        // and moves the SDK's number view.
                        addLayoutChangeListener(view)
                        val agreementText: TextView? = view.findViewById(R.id.one_tap_agreement_text)
                        val agreementCheckBox: CheckBox? = view.findViewById(R.id.one_tap_agreement_checkbox)
                        val hintText: TextView? = view.findViewById(R.id.one_tap_hint)
                        // The hint text is built from a format string with the subject filled in
                        // from a second resource.
                        hintText?.text = activity.getString(
                            R.string.one_tap_hint_format,
                            activity.getString(R.string.one_tap_hint_subject)
                        )
                        if (agreementText != null) {
                            // The carrier-specific terms title is shown when the SDK's own
                            // agreement link cannot be found.
                            bindAgreementText(activity, view, agreementText, operatorProtocolName(authHelper))
                        }
                        // Created fresh for each inflated page and shared only with that page's
                        // login button listener.
                        val loginRequested = Ref.BooleanRef()
                        // The custom button stands in for the SDK's hidden one; the listener gets
                        // the agreement checkbox, the auth helper and this view model.
                        view.findViewById<View>(R.id.one_tap_login_button)?.setOnClickListener(
                            OneTapClickListener(loginRequested, agreementCheckBox, activity, authHelper, this@UserViewModel, view)
                        )
                        // The switch-account link just calls the caller's callback; quitting the
                        // page is the callback's job.
                        view.findViewById<View>(R.id.one_tap_switch_account)?.setOnClickListener {
                            onSwitchAccount()
                        }
                    }
                })
                .build()
        )
        // The UI config is set after the custom layout is registered, in this order, on every
        // call.
        authHelper.setAuthUIConfig(buildOneTapAuthConfig(activity))
    }

    /**
     * 构建阿里云一键登录 UI 配置；SDK 自带的按钮与协议被隐藏，由自定义布局代替
     */
    private fun buildOneTapAuthConfig(activity: Activity): AuthUIConfig {
        val grayTextColor = ContextCompat.getColor(activity, R.color.one_tap_nav_text)
        val cyanColor = ContextCompat.getColor(activity, R.color.one_tap_number)

        // The SDK's logo, slogan, nav bar, switch-account link and checkbox are hidden. Its login
        // button and agreement text are shrunk to 1 unit, made transparent and pushed 10000 down,
        // so only the custom views are seen and tapped.
        return AuthUIConfig.Builder()
            .setPageBackgroundPath("bg_one_tap_auth_page")
            .setNavColor(Color.WHITE)
            .setNavText("")
            .setNavTextColor(grayTextColor)
            .setNavHidden(true)
            .setNavReturnHidden(true)
            .setStatusBarColor(Color.WHITE)
            .setWebViewStatusBarColor(Color.WHITE)
            .setWebNavColor(Color.WHITE)
            .setWebNavTextColor(grayTextColor)
            .setBottomNavColor(Color.WHITE)
            .setLightColor(true)
            .setLogoHidden(true)
            .setSloganHidden(true)
            .setNumberColor(cyanColor)
            .setNumberSizeDp(18)
            .setNumberTypeface(Typeface.DEFAULT_BOLD)
            .setNumberLayoutGravity(Gravity.CENTER)
            .setNumberTextSpace(0.0f)
            .setNumberFieldOffsetX(activity.resources.getInteger(R.integer.one_tap_number_offset_x))
            .setNumFieldOffsetY(activity.resources.getInteger(R.integer.one_tap_number_offset_y))
            .setLogBtnText("")
            .setLogBtnTextColor(0)
            .setLogBtnTextSizeDp(1)
            .setLogBtnWidth(1)
            .setLogBtnHeight(1)
            .setLogBtnMarginLeftAndRight(0)
            .setLogBtnBackgroundDrawable(ColorDrawable(0))
            .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
            .setLogBtnOffsetY(10000)
            .setLogBtnToastHidden(true)
            .setSwitchAccHidden(true)
            .setPrivacyState(false)
            .setCheckboxHidden(true)
            .setCheckBoxWidth(1)
            .setCheckBoxHeight(1)
            .setUncheckedImgPath("shape_checkbox_unchecked")
            .setCheckedImgPath("shape_checkbox_checked")
            .setAppPrivacyOne("《用户协议》", "https://legal.example/yhxy.html")
            .setAppPrivacyTwo("《隐私政策》", "https://legal.example/yszc.html")
            .setPrivacyOperatorIndex(2)
            .setPrivacyConectTexts(arrayOf("和", "及", ""))
            .setPrivacyBefore("我已阅读并同意")
            .setPrivacyEnd("")
            .setVendorPrivacyPrefix("《")
            .setVendorPrivacySuffix("》")
            .setAppPrivacyColor(0, 0)
            .setPrivacyOperatorColor(0)
            .setPrivacyTextSizeDp(1)
            .setPrivacyMargin(0)
            .setPrivacyOffsetY(10000)
            .setPrivacyOffsetY_B(0)
            .setProtocolGravity(Gravity.CENTER)
            .setProtocolLayoutGravity(Gravity.CENTER_HORIZONTAL)
            .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
            .create()
    }

    private fun bindAgreementText(
        activity: Activity,
        sourceView: View,
        agreementText: TextView,
        fallbackOperatorProtocol: String
    ) {
        // A ClickableSpan receives taps only when the TextView has a link movement method.
        agreementText.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight color stops the tapped link from flashing a background.
        agreementText.highlightColor = 0
        agreementText.text = buildAgreementText(activity, sourceView, fallbackOperatorProtocol)
    }

    private fun buildAgreementText(
        activity: Activity,
        sourceView: View,
        fallbackOperatorProtocol: String
    ): SpannableString {
        val userAgreement = activity.getString(R.string.user_agreement)
        val privacyPolicy = activity.getString(R.string.privacy_policy_link)
        // The sentence is built from the fixed prefix and connectors plus the two resource titles
        // and the carrier terms title; each span is then found by text inside it.
        val content = "我已阅读并同意" + userAgreement + "和" + privacyPolicy + "及" + fallbackOperatorProtocol
        val spannable = SpannableString(content)
        // The link text comes from user_agreement, and the page title uses that same resource.
        setClickableSpan(spannable, content, userAgreement, ContextCompat.getColor(activity, R.color.agreement_link)) {
            openWebPage(activity, activity.getString(R.string.user_agreement), "https://legal.example/yhxy.html")
        }
        // The link text comes from privacy_policy_link, while the page title comes from
        // privacy_policy.
        setClickableSpan(spannable, content, privacyPolicy, ContextCompat.getColor(activity, R.color.agreement_link)) {
            openWebPage(activity, activity.getString(R.string.privacy_policy), "https://legal.example/yszc.html")
        }
        // The carrier title links either to the SDK's own carrier agreement link or, if that
        // cannot be found, to a toast showing the title.
        setClickableSpan(spannable, content, fallbackOperatorProtocol, ContextCompat.getColor(activity, R.color.agreement_link)) {
            // 优先点开 SDK 自带的运营商协议链接，找不到时仅提示协议名称
            if (!clickOperatorProtocol(sourceView.rootView)) {
                fallbackOperatorProtocol.showToast(ToastType.Confirmation)
            }
        }
        return spannable
    }

    private fun setClickableSpan(
        spannable: SpannableString,
        content: String,
        target: String,
        color: Int,
        onClick: () -> Unit
    ) {
        // Only the first occurrence is linked, so if one title also appeared earlier in the
        // sentence, the span would land on that earlier copy.
        val start = content.indexOf(target)
        // Text that is absent from the sentence leaves it without a span and without an error.
        if (start < 0) return
        val span = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick()
            }

            // Applies the given link color and removes the default underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }
        // Exclusive on both ends, so text inserted at the edges is not added to the link.
        spannable.setSpan(span, start, start + target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * 按当前运营商返回对应认证服务条款名称
     */
    private fun operatorProtocolName(authHelper: PhoneNumberAuthHelper): String {
        // A throwing or null carrier name becomes an empty string, which falls through to the
        // generic terms title.
        val carrierName = runCatching { authHelper.currentCarrierName ?: "" }.getOrDefault("")
        // The checks run in this order and the first match wins; each one accepts the Latin
        // carrier code in any case or the carrier's name in Chinese.
        return when {
            carrierName.contains("CMCC", ignoreCase = true) || carrierName.contains("移动") -> "《中国移动认证服务条款》"
            carrierName.contains("CUCC", ignoreCase = true) || carrierName.contains("联通") -> "《中国联通认证服务协议》"
            carrierName.contains("CTCC", ignoreCase = true) || carrierName.contains("电信") -> "《天翼账号认证服务条款》"
            else -> "《运营商认证服务条款》"
        }
    }

    /**
     * The SDK's privacy view is tried first, directly by id. Otherwise the protocol container is
     * searched for the first TextView holding styled text.
     */
    private fun findProtocolTextView(view: View): TextView? {
        val privacyId = view.context.resources
            .getIdentifier("authsdk_privacy_protocol_view", "id", view.context.packageName)
        // An id of 0 means the SDK has no view with that name, so the second lookup is tried.
        if (privacyId != 0) {
            val privacyView = view.findViewById<View>(privacyId) as? TextView
            if (privacyView != null) return privacyView
        }
        val protocolId = view.context.resources
            .getIdentifier("authsdk_protocol_view", "id", view.context.packageName)
        if (protocolId == 0) return null
        val protocolView = view.findViewById<View>(protocolId) ?: return null
        // Requiring Spanned text skips plain labels and finds the view that holds the links.
        return findTextView(protocolView) { it.text is Spanned }
    }

    /**
     * Depth-first, in child order, checking the view before its children; it returns the first
     * match, or null.
     */
    private fun findTextView(view: View, predicate: (TextView) -> Boolean): TextView? {
        // A TextView that fails the test is not searched further, since it has no children.
        if (view is TextView && predicate(view)) return view
        if (view !is ViewGroup) return null
        for (index in 0 until view.childCount) {
            val child = view.getChildAt(index)
            val found = findTextView(child, predicate)
            if (found != null) return found
        }
        return null
    }

    /**
     * 点击 SDK 协议视图中最后一个可点击链接（运营商协议）
     */
    private fun clickOperatorProtocol(rootView: View): Boolean {
        // With no SDK protocol view, false makes the caller show a toast instead.
        val protocolView = findProtocolTextView(rootView) ?: return false
        val spanned = protocolView.text as? Spanned ?: return false
        // Collects every clickable span over the whole text.
        val spans = spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
        // Sorting by start offset and taking the last picks the link that comes latest in the
        // text.
        val span = spans.sortedWith(compareBy<ClickableSpan> { spanned.getSpanStart(it) }).lastOrNull()
        if (span != null) {
            // Calls the SDK's own click handler directly, with the protocol view as the clicked
            // widget.
            span.onClick(protocolView)
            return true
        }
        return false
    }

    /**
     * 通过反射调用 SDK 内部的登录流程，代替被隐藏的 SDK 登录按钮
     */
    internal fun triggerOneTapLogin(authHelper: PhoneNumberAuthHelper, authPageView: View): Boolean {
        // Every reflection failure inside the block is caught, logged and returned as false; the
        // return false lines leave the whole method, because runCatching is inline.
        return runCatching {
            // Reads the declared field named c of the helper's class by name and opens it for
            // reading.
            val controllerField = authHelper.javaClass.getDeclaredField("c")
            controllerField.isAccessible = true
            // A null field value or a null result from a below ends the attempt with false, and
            // the method is not called.
            val controller = controllerField.get(authHelper) ?: return false
            val processorGetter = controller.javaClass.getDeclaredMethod("a")
            processorGetter.isAccessible = true
            val processor = processorGetter.invoke(controller) ?: return false
            val activity = authPageView.context as? Activity
            if (activity != null) {
                // showLoadingDialog is looked up as a public method on the hosting Activity, and
                // any failure there is ignored, so the login call still goes ahead.
                runCatching { activity.javaClass.getMethod("showLoadingDialog").invoke(activity) }
            }
            // The method b is looked up with a single ResultCodeProcessor parameter and is called
            // with the value returned by a.
            val loginMethod = controller.javaClass.getDeclaredMethod("b", ResultCodeProcessor::class.java)
            loginMethod.isAccessible = true
            // Returning true only means the call ran without throwing; the outcome arrives later
            // through the token listener.
            loginMethod.invoke(controller, processor)
            true
        }.getOrElse { error ->
            CrashLogger.error("UserViewModel", "阿里号码认证自定义登录按钮触发异常", error)
            // The caller gets false and can react, with the error already logged.
            false
        }
    }

    /**
     * 用户主动取消授权页时 SDK 返回的结果码
     */
    internal fun isCancelCode(result: TokenRet): Boolean {
        // A code counts only if it equals one of these four values exactly.
        return setOf("700010", "700011", "700000", "700001").contains(result.code)
    }

    /**
     * The code, message, vendor name and carrier failure data from the SDK result are all passed
     * to the formatter, which returns the text shown to the user.
     */
    internal fun describeTokenError(result: TokenRet, context: Context): String {
        return AuthMessageFormatter.format(
            context,
            result.code,
            result.msg,
            result.vendorName,
            result.carrierFailedResultData
        )
    }

    internal fun buildAuthException(result: TokenRet, context: Context): AppException {
        val rawCode = result.code.orEmpty()
        val localizedMessage = describeTokenError(result, context)
        // A blank or missing code becomes "-1", so the exception always has a code.
        return AppException(rawCode.ifBlank { "-1" }, localizedMessage)
    }

    // 阿里云一键登录取 token
    private suspend fun requestAliyunToken(context: Context): String =
        withContext(Dispatchers.Main.immediate) {
            // The SDK reports only through listener callbacks, so this suspends until one of them
            // resumes or cancels the continuation.
            suspendCancellableCoroutine<String> { continuation ->
                var authHelper: PhoneNumberAuthHelper? = null
                // The listener is built before the helper exists, so it reads the helper from a
                // variable; a callback that fires before that is assigned cannot quit the page.
                val listener = object : TokenResultListener {
                    override fun onTokenSuccess(result: String?) {
                        // A result that does not parse is ignored and the coroutine keeps waiting.
                        val tokenRet = TokenRet.fromJson(result) ?: return
                        // Any code other than success returns without resuming, so the coroutine
                        // waits for a later callback.
                        if (tokenRet.code != ResultCode.CODE_SUCCESS) return
                        authHelper?.quitLoginPage()
                        // The isActive check stops a second resume after cancellation or an
                        // earlier result.
                        if (continuation.isActive) {
                            continuation.resume(tokenRet.token)
                        }
                    }

                    override fun onTokenFailed(result: String?) {
                        // The page is closed first, on every failure callback.
                        authHelper?.quitLoginPage()
                        // After a cancel or an earlier resume, a failure is not reported again.
                        if (!continuation.isActive) return
                        val tokenRet = TokenRet.fromJson(result)
                        // An unparsed result or one of the cancel codes cancels the coroutine
                        // without an error; any other failure is thrown as an AppException with a
                        // localized message.
                        if (tokenRet == null || isCancelCode(tokenRet)) {
                            continuation.cancel()
                        } else {
                            continuation.resumeWithException(buildAuthException(tokenRet, context))
                        }
                    }
                }
                // The helper is obtained with this listener, and the listener then reads the
                // helper from the variable set next.
                val helper = PhoneNumberAuthHelper.getInstance(context, listener)
                authHelper = helper
                // The custom page is set up only when the context is an Activity; with any other
                // context, the SDK's default page is used.
                val activity = context as? Activity
                if (activity != null) {
                    // The switch-account link closes the page and cancels the wait, so the caller
                    // sees a cancellation, not an error.
                    configureOneTapAuthPage(helper, activity) {
                        helper.quitLoginPage()
                        continuation.cancel()
                    }
                }
                // Starts the token request with 5000 as the timeout argument; the result arrives
                // through the listener above.
                helper.getLoginToken(context, 5000)
            }
        }

    /**
     * Holds the first flow made for grant types, so later callers share it and its result.
     */
    private var grantTypesFlow: SharedFlow<RequestResult<Set<AuthGrantType>>>? = null

    /**
     * Only the first call builds a request, and every later call returns that same flow.
     */
    fun getGrantTypesFlow(context: Context): SharedFlow<RequestResult<Set<AuthGrantType>>> {
        val cached = grantTypesFlow
        if (cached != null) return cached
        return request<Set<AuthGrantType>> {
            loadingMode(0)
            onRequest { grantTypesCoroutine(this@UserViewModel) }
        }.also { grantTypesFlow = it }
    }

    /**
     * Every call builds a new request flow; the one-tap request's settings come from
     * RequestConfigurer.
     */
    fun requestOneTapLoginFlow(context: Context): SharedFlow<RequestResult<LoginState>> {
        return request(RequestConfigurer(context, this))
    }

    /**
     * 手机号验证码登录
     */
    fun requestLoginFlow(
        context: Context,
        mobile: String,
        phoneCode: String,
        code: String
    ): SharedFlow<RequestResult<LoginResult>> {
        return request {
            loadingMode(1)
            onRequest {
                // The SMS login is built as an object and then invoked with the request scope as
                // its argument.
                SmsLoginCoroutine(this@UserViewModel, mobile, phoneCode, code, context)(this)
            }
        }
    }

    /**
     * 手机号密码登录入口
     */
    fun requestPasswordLoginFlow(
        context: Context,
        mobile: String,
        password: String
    ): SharedFlow<RequestResult<LoginResult>> {
        return request {
            loadingMode(1)
            onRequest {
                // Mobile and password are passed as given; this method does not check them.
                loginCoroutine(this@UserViewModel, mobile, password, context)
            }
        }
    }

    /**
     * 微信登录后绑定手机号
     */
    fun startPhoneLogin(
        context: Context,
        phoneCode: String,
        mobile: String,
        code: String
    ) {
        // A second tap while a binding is still running is ignored.
        if (phoneLoginJob?.isActive == true) return
        // Without a stored, authenticated bind token, nothing happens and the state stays
        // unchanged.
        if (!canBindPhone()) return
        // Only the application context is kept for the job, so the Activity is not held.
        val loginContext = context.applicationContext
        // Submitting is set before the job starts, so the page reacts at once.
        _phoneLoginState.value = AuthState.Submitting
        phoneLoginJob = viewModelScope.launch {
            // The generation is read when the job starts, so loginWithSession can reject a result
            // once the session has changed.
            val loginGeneration = AuthSessionManager.currentGeneration()
            try {
                // runLogin gets two steps in order: the first exchanges the bind token for a login
                // result, and the second signs that result into the IM session.
                authSession.runLogin(
                    { bindToken ->
                        tokenLoginCoroutine(this@UserViewModel, bindToken, phoneCode, mobile, code)
                    },
                    { result ->
                        loginWithSession(result, loginContext, loginGeneration)
                    }
                )
                // Reached only when both steps return without throwing.
                _phoneLoginState.value = AuthState.LoggedIn
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so cancelPhoneLogin's Idle state is not overwritten
                // with Failed.
                throw e
            } catch (e: Exception) {
                // Any other exception is logged and shown through Failed with a readable message.
                CrashLogger.error("UserViewModel", "WeChat phone binding failed", e)
                _phoneLoginState.value = AuthState.Failed(getErrorMessage(e))
            }
        }
    }

    /**
     * 登录腾讯 IM；成功后确认账号会话未在期间被切换，否则丢弃本次登录结果
     */
    internal suspend fun loginWithSession(
        result: LoginResult,
        loginContext: Context,
        loginGeneration: Long,
    ): LoginResult {
        // The generation captured by the caller is passed along, so the session login can check
        // it.
        val loginResult = AuthSessionManager.loginTencentSession(loginContext, result, expectedGeneration = loginGeneration)
        if (loginResult is TencentSdkLoginResult.LoginError) {
            // An expired signature also logs the user out, with that reason, before the error is
            // thrown.
            if (loginResult.isUserSigExpired) {
                AuthSessionManager.logoutWithReason(LoginFailureReason.USER_SIG_EXPIRED)
            }
            // A blank description is replaced by the formatted resource message that includes the
            // numeric code.
            val message = loginResult.desc.takeIf { it.isNotBlank() }
                ?: loginContext.getString(R.string.tencent_login_error_with_code, loginResult.code)
            throw AppException(loginResult.code.toString(), message)
        }
        // This generation is read before the profile refresh, so the check below can tell if the
        // session changed during it.
        val sessionGeneration = AuthSessionManager.currentGeneration()
        AuthSessionManager.refreshCurrentUserProfile()
        val current = AuthSessionManager.currentLoginResult()
        // The result is accepted only if a current login exists, belongs to the same user and the
        // generation is unchanged. Example: generation 5 before the refresh and 6 after means the
        // result is discarded.
        if (current != null &&
            current.userId == result.userId &&
            AuthSessionManager.currentGeneration() == sessionGeneration
        ) {
            // Returns the session's current result, not the one passed in, so the caller gets the
            // refreshed profile.
            return current
        }
        // Reached when no current login exists, the user differs, or the generation moved; the
        // failure is logged, then thrown.
        CrashLogger.warn("UserViewModel", "Login result discarded after account session ended")
        throw AppException("-1", "登录状态已失效，请重新登录")
    }

    fun cancelPhoneLogin() {
        // The job is also dropped, so the next startPhoneLogin is not blocked by a finished job.
        phoneLoginJob?.cancel()
        phoneLoginJob = null
        _phoneLoginState.value = AuthState.Idle
    }

    /**
     * Only a Failed state is cleared; Submitting and LoggedIn stay as they are.
     */
    fun clearPhoneLoginError() {
        if (_phoneLoginState.value is AuthState.Failed) {
            _phoneLoginState.value = AuthState.Idle
        }
    }

    /**
     * The title and address go to the web view screen as the two string extras extra_title and
     * extra_url.
     */
    private fun openWebPage(activity: Activity, title: String, url: String) {
        activity.startActivity(
            Intent(activity, WebViewActivity::class.java)
                .putExtra("extra_title", title)
                .putExtra("extra_url", url)
        )
    }

    /**
     * Built once when a WeChat login starts; the runner hands it to the block as its receiver.
     */
    internal data class WeChatLoginSnapshot(
        val context: Context,
        val generation: Long
    )
}
