/*
 * Shows a settings screen with the signed-in user's nickname and avatar, and sends taps on its
 * rows to other destinations. initViews first saves the header's top padding and the scroll list's
 * bottom padding from the layout. It then fills in the profile, wires the click handlers, starts
 * watching login changes and subscribes to window inset events. Each inset event passes those
 * saved base paddings together with the current top and bottom inset sizes.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.displayAvatar
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentMineSettingsBinding
import com.dx.show.ui.widgets.AvatarView
import insets.WindowInsets
import kotlinx.coroutines.launch
import app.resources.DrawableIds
import app.resources.ResourceIds
import app.toast.showToast
import app.logging.setDebouncedClickListener
import app.resources.StringIds

class MineSettingsFragment : BaseFragment<BaseViewModel, FragmentMineSettingsBinding>() {
    /**
     * The layout's own paddings, saved once so every inset event starts from the same base values.
     */
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0

    override fun initViews(savedInstanceState: Bundle?) {
        // Read before setupInsetsListener runs, so the saved values are the layout's paddings and
        // not ones already changed by an inset event.
        headerPaddingTop = requireBinding().settingsHeader.paddingTop
        listPaddingBottom = requireBinding().settingsScroll.paddingBottom
        updateProfile()
        setupClickListeners()
        observeLoginState()
        setupInsetsListener()
    }

    private fun setupInsetsListener() {
        collectEventFlow { insets: WindowInsets ->
            applyHeaderPadding(
                requireBinding().settingsHeader,
                headerPaddingTop,
                insets.top
            )
            applyNavigationBarPadding(
                insets.bottom,
                requireBinding().settingsScroll,
                listPaddingBottom
            )
        }
    }

    private fun setupClickListeners() {
        requireBinding().settingsHeader.setDebouncedClickListener {
            navigateUp()
        }
        requireBinding().settingsProfileContainer.setDebouncedClickListener {
            navigateTo(ResourceIds.profile)
        }
        requireBinding().settingsDeviceArea.setDebouncedClickListener {
            getString(StringIds.aboutMessage).showToast(ToastType.Confirmation)
        }
        requireBinding().settingsFeedback.setDebouncedClickListener {
            navigateTo(ResourceIds.report)
        }
        requireBinding().settingsNotifBlockedContainer.setDebouncedClickListener {
            navigateTo(ResourceIds.blocked)
        }
        requireBinding().settingsRuntimeArea.setDebouncedClickListener {
            navigateTo(ResourceIds.appSettings)
        }
    }

    private fun updateProfile() {
        val loginResult = AuthSessionManager.getLoginResult()
        val nickname = loginResult?.displayNickname().orEmpty()
        // A null login result becomes an empty string through orEmpty, and isBlank also catches a
        // name made only of spaces, so both cases show the default nickname.
        requireBinding().settingsUserName.text = if (nickname.isBlank()) {
            getString(StringIds.defaultNickname)
        } else {
            nickname
        }
        // With no login result the avatar source is an empty string, and the placeholder drawable
        // is passed as the fallback image.
        requireBinding().settingsAvatar.setAvatar(
            loginResult?.displayAvatar().orEmpty(),
            DrawableIds.avatarPlaceholder
        )
    }

    // Refreshes the profile header whenever the login state changes while the view is started.
    private fun observeLoginState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the view drops below STARTED and
            // restarts it when the view returns to STARTED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The emitted value is ignored, and updateProfile reads the current login result
                // again from AuthSessionManager.
                AuthSessionManager.loginResultFlow.collect {
                    updateProfile()
                }
            }
        }
    }
}
