/*
 * Shows a bottom sheet for a user taken from a live message, in one of two forms chosen by a
 * boolean argument: a small action sheet or a full profile sheet. The profile path fills the
 * avatar and nickname from the arguments at once, then `loadProfile` fetches the user info, binds
 * the counts and follow button, and reports the follow state to the parent. Video covers are
 * fetched only after the profile succeeds. Tapping follow calls the repository, adjusts the fan
 * count locally and posts another result. `binding` and `userInfo` are shared state that is
 * cleared in `onDestroyView`, and every coroutine runs in the view lifecycle scope.
 */
package com.dx.show.ui.fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.dx.show.app.core.util.VisibilityRules
import com.dx.show.app.core.util.formatLong
import com.dx.show.app.core.util.loadAvatar
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AppUserInfo
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.UserRepository
import com.dx.show.app.live.LiveMessageSender
import com.dx.show.databinding.DialogLiveUserActionsBinding
import com.dx.show.databinding.DialogLiveUserProfileBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.logging.CrashLogger
import app.logging.setDebouncedClickListener
import app.toast.ToastHelper
import app.resources.ColorIds
import app.resources.DrawableIds
import app.resources.ResourceIds2
import app.resources.StyleRes
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Each instance reads its user from the argument bundle written by `newInstance`;
 * `requireArguments()` throws if a caller attaches it without arguments.
 */
class LiveUserDialogFragment : BottomSheetDialogFragment() {


    /**
     * Stays null in action mode and after `onDestroyView`, so every method that touches profile
     * views returns early when it is null.
     */
    private var binding: DialogLiveUserProfileBinding? = null

    /**
     * Stores current user information
     */
    private var userInfo: AppUserInfo? = null

    /**
     * Returns current viewing user's arguments
     */
    private val userArgs: LiveMessageSender
        get() = LiveMessageSender(
            requireArguments().getString(ARG_USER_ID).orEmpty(),
            requireArguments().getString(ARG_NICKNAME).orEmpty(),
            requireArguments().getString(ARG_AVATAR).orEmpty(),
        )

    /**
     * The spacer height and bottom padding are read once, outside the listener, so each inset pass
     * adds the nav bar height to the original value rather than to a prior result. For example, a
     * 16px spacer with a 48px nav bar becomes 64px, and a second pass still gives 64px. In action
     * mode `binding` is null, so the padding branch is used.
     */
    private fun applyWindowInsets(content: View) {
        val spacer = binding?.spacer
        val spacerHeight = spacer?.layoutParams?.height ?: 0
        val bottomPadding = content.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(content) { view, insets ->
            val navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            if (spacer != null) {
                // When there's a spacer, resize the spacer to occupy the bottom safe area
                val lp = spacer.layoutParams
                lp.height = spacerHeight + navBars.bottom
                spacer.layoutParams = lp
            } else {
                view.updatePadding(bottom = bottomPadding + navBars.bottom)
            }
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // `requestApplyInsets` has no effect on a detached view, so the request waits for attach;
        // the listener removes itself so it runs only once.
        if (content.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(content)
        } else {
            content.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    content.removeOnAttachStateChangeListener(this)
                    ViewCompat.requestApplyInsets(v)
                }
                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }

    /**
     * Applies user information to the view
     */
    private fun bindUserInfo(info: AppUserInfo) {
        val binding = binding ?: return
        // Server values that are null or blank fall back to the nickname and avatar passed in the
        // arguments.
        binding.avatarImage.loadAvatar(info.avatar.orEmpty().ifBlank { userArgs.avatar })
        binding.likesText.text = info.nickname.orEmpty().ifBlank { userArgs.nickname }
        binding.infoLayout.visibility = View.VISIBLE
        // `idText` receives `fansCount` and `fansText` receives `followingCount`; `toggleFollow`
        // changes only `fansCount`.
        binding.idText.text = info.fansCount.formatLong()
        binding.fansText.text = info.followingCount.formatLong()
        binding.followText.apply {
            // The follow button is hidden when the viewed user is the logged-in user.
            visibility = if (userArgs.userId == AuthSessionManager.loginResult?.userId) View.GONE else View.VISIBLE
            isEnabled = true
            // The mutual label needs both `following` and `followedBy`; `following` alone gives
            // the following label.
            setText(when {
                info.following and info.followedBy -> ResourceIds2.mutualFollow
                info.following -> ResourceIds2.following
                else -> ResourceIds2.follow
            })
            // A null tint falls back to the background defined in the layout for the not-following
            // state.
            backgroundTintList = if (info.following) {
                ColorStateList.valueOf(context.getColor(ColorIds.followingBackground))
            } else {
                null
            }
            // This also re-enables the button, which `toggleFollow` disables while its request
            // runs.
            setTextColor(context.getColor(if (info.following) ColorIds.followingText else ColorIds.followText))
        }
    }

    /**
     * Loads and displays user's video covers
     */
    private suspend fun loadVideoCovers() {
        // Does nothing until the profile has loaded, because the friend flag in `userInfo` feeds
        // the visibility check.
        val binding = binding ?: return
        val userInfo = userInfo?: return
        try {
            // Only the first page is fetched; the two null arguments are passed as given.
            val records = ContentRepository.fetchUserVideoPage(userArgs.userId, null, null).records
            val isSelf = userArgs.userId == AuthSessionManager.loginResult?.userId
            // Records the viewer may not see are dropped before taking at most three, so hidden
            // videos never take a slot.
            val videoCovers = records.filter {
                VisibilityRules.canView(it.visibility, it.auditStatus, isSelf, userInfo.friend)
            }.take(3)
            binding.extraLayout.isVisible = videoCovers.isNotEmpty()
            listOf(
                binding.coverImage,
                binding.levelImage,
                binding.frameImage
            ).forEachIndexed { index, imageView ->
                val video = videoCovers.getOrNull(index)
                // Empty slots become invisible rather than gone, so the layout keeps its spacing.
                // Glide is still called with a null URL, which replaces any earlier request on
                // that view.
                imageView.isInvisible = video == null
                Glide.with(this)
                    .load(video?.coverUrl)
                    .placeholder(DrawableIds.coverPlaceholder)
                    .error(DrawableIds.coverPlaceholder)
                    .centerCrop()
                    .into(imageView)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a closed view ends the coroutine instead of being shown
            // as a load error.
            throw e
        } catch (e: Exception) {
            CrashLogger.error(TAG, "load live user video covers failed", e)
            // `bioText` doubles as the retry button; its click handler retries covers only,
            // because `userInfo` is already set.
            binding.bioText.setText(ResourceIds2.loadCoversFailed)
            binding.bioText.isVisible = true
        }
    }

    /**
     * Loads user profile data
     */
    private fun loadProfile() {
        val binding = binding ?: return
        binding.bioText.isVisible = false
        // Disabled while loading so a retry tap cannot start a second load; the `finally` block
        // re-enables it on both success and failure.
        binding.bioText.isEnabled = false
        binding.progressBar.isVisible = true
        viewLifecycleOwner.lifecycleScope.launch {
            // Covers load after the `try` block, so a cover failure is reported by
            // `loadVideoCovers` itself and is never shown as a profile failure.
            var loadVideo = false
            try {
                UserRepository.getUserInfo(userArgs.userId).also {
                    userInfo = it
                    bindUserInfo(it)
                }.let {
                    // Reports the current state with `newFollow` set to false, so the parent can
                    // sync its view without treating the result as a new follow.
                    sendFollowResult(it.following, false)
                }
                loadVideo = true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error(TAG, "load live user profile failed", e)
                binding.bioText.setText(ResourceIds2.loadProfileFailed)
                binding.bioText.isVisible = true
            } finally {
                binding.progressBar.isVisible = false
                binding.bioText.isEnabled = true
            }
            if (loadVideo) {
                loadVideoCovers()
            }
        }
    }

    /**
     * Sends follow result back to the parent fragment
     */
    private fun sendFollowResult(
        following: Boolean,
        newFollow: Boolean,
    ) {
        // Posts on the parent's manager under `RESULT_KEY`; whatever listener is registered there
        // for that key receives the user id and both flags.
        parentFragmentManager.setFragmentResult(
            RESULT_KEY,
            Bundle().apply {
                putString(ARG_USER_ID, userArgs.userId)
                putBoolean(ARG_FOLLOWING, following)
                putBoolean(ARG_NEW_FOLLOW, newFollow)
            },
        )
    }

    /**
     * Toggles follow state for current viewing user
     */
    private fun toggleFollow() {
        // Stops early unless the profile has loaded, the view is alive, the id is numeric and the
        // user is not the logged-in user.
        val info = userInfo ?: return
        val binding = binding ?: return
        val targetUserId = userArgs.userId.toLongOrNull() ?: return
        if (userArgs.userId == AuthSessionManager.loginResult?.userId) return
        // Blocks repeat taps during the request; the `finally` block re-enables the button even on
        // failure.
        binding.followText.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val result = ContentRepository.updateFollowStatus(
                    targetId = targetUserId,
                    followed = !info.following,
                )
                // The fan count changes only when the state really flips. Going from not following
                // to following gives +1 (10 becomes 11), and an unchanged result gives 0.
                // `coerceAtLeast` keeps the count at zero or above.
                val fansDelta = when {
                    result.following == info.following -> 0L
                    result.following -> 1L
                    else -> -1L
                }
                val updatedInfo = info.copy(
                    fansCount = (info.fansCount + fansDelta).coerceAtLeast(0),
                    following = result.following,
                    followedBy = result.followedBy,
                    friend = result.friend,
                )
                bindUserInfo(updatedInfo)
                userInfo = updatedInfo
                // `newFollow` is true only for a change from not following to following.
                sendFollowResult(result.following, !info.following and result.following)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error(TAG, "change live user follow state failed", e)
                // The exception message is shown when present; otherwise a generic failure string
                // is used.
                ToastHelper.showToast(e.message ?: getString(ResourceIds2.followFailed), ToastType.Confirmation)
            } finally {
                binding.followText.isEnabled = true
            }
        }
    }

    override fun getTheme(): Int = StyleRes.dialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // In action mode `binding` is never set, so `onViewCreated` returns after applying insets,
        // and no profile or follow logic runs.
        if (requireArguments().getBoolean(ARG_ACTIONS)) {
            return DialogLiveUserActionsBinding.inflate(inflater, container, false).apply {
                actionIcon.loadAvatar(userArgs.avatar)
                valueText.text = userArgs.nickname
                labelText.setDebouncedClickListener { dismiss() }
                firstAction.setDebouncedClickListener { }
                // The manager and arguments are read before `dismiss()`, while this fragment is
                // still attached, then used to open the profile form, since `actions` defaults to
                // false.
                secondAction.setDebouncedClickListener {
                    val fragManager = parentFragmentManager
                    val dialogArgs = userArgs
                    dismiss()
                    newInstance(dialogArgs).show(fragManager, TAG)
                }
            }.root
        }
        return DialogLiveUserProfileBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    /**
     * Clearing both fields makes late callbacks return early; coroutines in the view lifecycle
     * scope are cancelled along with the view.
     */
    override fun onDestroyView() {
        binding = null
        userInfo = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Returns quietly if the theme produced a dialog other than a bottom sheet.
        val dialog = dialog as? BottomSheetDialog ?: return
        dialog.window?.apply {
            navigationBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Turns off the system scrim behind the transparent nav bar, which is possible
                // only on Android Q and later.
                isNavigationBarContrastEnforced = false
            }
            WindowCompat.getInsetsController(this, decorView).isAppearanceLightNavigationBars = true
        }
        dialog.behavior.apply {
            // Opens fully expanded; `skipCollapsed` makes a downward drag hide the sheet instead
            // of stopping at the peek height.
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Insets are applied in both modes, before the binding check ends action mode.
        applyWindowInsets(view)
        val binding = binding ?: return
        binding.avatarImage.loadAvatar(userArgs.avatar)
        binding.likesText.text = userArgs.nickname
        binding.nameText.setDebouncedClickListener { dismiss() }
        binding.followText.setDebouncedClickListener {
            toggleFollow()
        }
        // With a loaded profile, a tap retries only the covers; otherwise it reloads the whole
        // profile.
        binding.bioText.setDebouncedClickListener {
            if(userInfo != null) {
                binding.bioText.isVisible = false
                viewLifecycleOwner.lifecycleScope.launch { loadVideoCovers() }
            } else {
                loadProfile()
            }
        }
        loadProfile()
    }

    /**
     * Callers should use `show`, which guards against bad state; `newInstance` builds the fragment
     * without any checks.
     */
    companion object Launcher {
        /** Dialog tag identifier */
        private const val TAG = "LiveUserDialog"

        /** Argument key for user ID */
        const val ARG_USER_ID = "user_id"

        /** Argument key for user nickname */
        const val ARG_NICKNAME = "nickname"

        /** Argument key for user avatar URL */
        const val ARG_AVATAR = "avatar"

        /** Argument key for action mode toggle */
        const val ARG_ACTIONS = "actions"

        /** Argument key for following state */
        const val ARG_FOLLOWING = "following"

        /** Argument key for new follow event */
        const val ARG_NEW_FOLLOW = "new_follow"

        /** Result key for fragment communication */
        const val RESULT_KEY = "live_user_follow_result"

        /**
         * Creates a new instance of LiveUserDialogFragment
         * @param user The live message sender information
         * @param actions Whether to show action buttons only
         * @return A new LiveUserDialogFragment instance
         */
        fun newInstance(
            user: LiveMessageSender,
            actions: Boolean = false,
        ): LiveUserDialogFragment {
            // Values are stored as given; the `userArgs` getter later turns missing strings into
            // empty ones.
            return LiveUserDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_USER_ID, user.userId)
                    putString(ARG_NICKNAME, user.nickname)
                    putString(ARG_AVATAR, user.avatar)
                    putBoolean(ARG_ACTIONS, actions)
                }
            }
        }

        /**
         * Shows the dialog if conditions are met
         * @param manager FragmentManager to use for showing the dialog
         * @param user The live message sender information
         * @param actions Whether to show action buttons only
         */
        fun show(
            manager: FragmentManager,
            user: LiveMessageSender,
            actions: Boolean = false,
        ) {
            // Skips a blank id, a manager whose state is already saved (committing then would
            // throw), and a second copy under the same tag.
            if (user.userId.isBlank() || manager.isStateSaved || manager.findFragmentByTag(TAG) != null) return
            newInstance(user, actions).show(manager, TAG)
        }
    }
}
