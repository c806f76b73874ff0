/*
 * Hosts the account-security Compose screen, showing the WeChat binding state from the view model
 * and turning screen actions into navigation or an unbind confirmation. Insets from an event flow
 * are stored in two int states that the composable converts to dp, while the left and right insets
 * go onto the view as padding. The user-info result and each unbind result are observed once on
 * the view lifecycle. Failures show a confirmation-style toast, and a successful unbind shows a
 * success message.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dx.show.R
import com.dx.show.app.core.base.BaseComposeFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AppUserInfo
import com.dx.show.app.viewmodel.AccountSecurityViewModel
import app.action.AccountEvent as AccountSecurityAction
import app.action.accountSecurityScreen
import app.error.LoadStatusEntity
import insets.WindowInsets as InsetsCompat
import app.result.Callbacks
import app.result.obsOnce
import app.toast.showToast as showMessage
import app.toast.showToast

class AccountSecurityFragment : BaseComposeFragment<AccountSecurityViewModel>() {

    override val applyInsets: Boolean
        get() = bottomBarVisible

    override val composeViewId: Int
        get() = R.id.accountSecurityComposeView

    private var bottomBarVisible = false
    /**
     * Kept as Compose int state so that renderContent recomposes whenever the insets change; the
     * values are in pixels.
     */
    private val topInset = mutableIntStateOf(0)
    private val bottomInset = mutableIntStateOf(0)

    @Composable
    override fun renderContent() {
        val unbinding = viewModel.unbinding.collectAsStateWithLifecycle()
        val userInfo = viewModel.userInfo.collectAsStateWithLifecycle()

        // weChatEnabled is the negation of unbinding, so the WeChat control is disabled while an
        // unbind request is in flight.
        accountSecurityScreen(
            onAction = this::handleAction,
            weChatBound = userInfo.value?.wechatBound,
            weChatNickname = userInfo.value?.wechatNickname,
            weChatEnabled = !unbinding.value,
            topPadding = with(LocalDensity.current) {
                // toDp divides by the current density: 96 px at density 3 gives 32 dp.
                topInset.value.toDp()
            },
            bottomPadding = with(LocalDensity.current) {
                bottomInset.value.toDp()
            },
        )
    }

    override fun onComposeViewReady(composeView: ComposeView, savedInstanceState: Bundle?) {
        collectEventFlow { insets: InsetsCompat ->
            topInset.intValue = insets.top
            bottomInset.intValue = insets.bottom
            // Only the left and right insets become view padding; the existing top and bottom
            // padding is passed back unchanged, because those insets reach the screen as content
            // padding instead.
            composeView.setPadding(
                /* left = */ insets.left,
                /* top = */ composeView.paddingTop,
                /* right = */ insets.right,
                /* bottom = */ composeView.paddingBottom,
            )
        }
        // The observer only installs an error handler, so a successful result shows nothing here;
        // the displayed data comes from the userInfo flow.
        viewModel.userInfoResult().obsOnce(
            viewLifecycleOwner,
            UserInfoObserver
        )
    }

    // Only offers to unbind while WeChat is bound and no unbind is in progress.
    private fun confirmWechatUnbind() {
        if (viewModel.unbinding.value || viewModel.userInfo.value?.wechatBound != true) {
            return
        }
        showConfirmDialog(
            getString(R.string.unbind_wechat_title),
            getString(R.string.unbind_wechat_message),
        ) {
            // startUnbind can return null; in that case nothing is observed and no toast appears.
            viewModel.startUnbind()
                ?.obsOnce(viewLifecycleOwner, UnbindResultObserver(this))
        }
    }

    private fun handleAction(action: AccountSecurityAction) {
        when (action) {
            AccountSecurityAction.AccountNavigateBack -> navigateUp()
            AccountSecurityAction.OpenChangePhone -> navigateTo(R.id.changePhoneFragment)
            AccountSecurityAction.OpenPasswordSettings -> navigateTo(R.id.passwordSettingsFragment)
            AccountSecurityAction.UnbindWeChatLogin -> confirmWechatUnbind()
            AccountSecurityAction.OpenAccountCancellation -> navigateTo(R.id.accountCancellationFragment)
        }
    }

    /**
     * This observer holds no state, so a single object instance serves every call.
     */
    private object UserInfoObserver : (Callbacks<AppUserInfo?>) -> Unit {
        override fun invoke(it: Callbacks<AppUserInfo?>) {
            it.setOnError(UserInfoStatusToast)
        }
    }

    private object UserInfoStatusToast : (LoadStatusEntity) -> Unit {
        override fun invoke(it: LoadStatusEntity) {
            it.msg.showToast(ToastType.Confirmation)
        }
    }

    /**
     * Holds the fragment so that the success handler can resolve a string resource from it.
     */
    private class UnbindResultObserver(private val fragment: AccountSecurityFragment) :
        (Callbacks<Boolean>) -> Unit {
        override fun invoke(it: Callbacks<Boolean>) {
            it.setOnSuccess(UnbindSuccessHandler(fragment))
            it.setOnError(UnbindStatusToast)
        }
    }

    private class UnbindSuccessHandler(private val fragment: AccountSecurityFragment) :
        (Boolean) -> Unit {
        override fun invoke(it: Boolean) {
            // The Boolean result is ignored: any success callback shows the same fixed message.
            fragment.getString(R.string.unbind_wechat_success).showMessage()
        }
    }

    private object UnbindStatusToast : (LoadStatusEntity) -> Unit {
        override fun invoke(it: LoadStatusEntity) {
            it.msg.showToast(ToastType.Confirmation)
        }
    }
}
