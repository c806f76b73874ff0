/*
 * Shows the signed-in user's profile (avatar, nickname, ID, signature, gender) and lets the user
 * edit it. The fragment keeps a local draft built from the session's login result. Each edit first
 * updates the draft and the views, then goes to the view model. The draft is rebuilt in full
 * whenever the login flow emits or the view model reports a ProfileUpdated event. Nickname and
 * signature are edited on another screen, and their new values come back through this back stack
 * entry's saved state handle.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.logging.setDebouncedClickListener
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.ext.updateLoadingProgress
import com.dx.show.app.core.util.ChatBackgroundController
import com.dx.show.app.core.util.LongPressCopyHelper
import com.dx.show.app.core.util.loadAvatar
import com.dx.show.app.core.util.toGender as resolveAvatarSource
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.displayAvatar
import com.dx.show.app.data.model.entities.displayGenderLabel
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.data.model.entities.displaySignature
import com.dx.show.app.data.model.entities.displayShowId
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.viewmodel.MineProfileInfoViewModel
import com.dx.show.databinding.FragmentMineProfileInfoBinding
import insets.WindowInsets
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.resources.DrawableIds
import app.resources.LayoutIds
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper
import app.toast.setDialogContent

class MineProfileInfoFragment :
        BaseFragment<MineProfileInfoViewModel, FragmentMineProfileInfoBinding>() {

    /**
     * Holds display text only, so an empty string means the field is not set. The gender field
     * holds the localized label, not the code that is sent to the view model.
     */
    private data class MineProfileDraft(
            val avatarPath: String = "",
            val nickname: String = "",
            val showId: String = "",
            val signature: String = "",
            val gender: String = ""
    )

    /**
     * These are the layout's own paddings, read once in initViews and passed to the inset helpers
     * on each insets emission.
     */
    private var headerPaddingTop = 0
    private var contentPaddingBottom = 0
    /**
     * At most one gender dialog is tracked. It is closed before a new one opens and again in
     * onDestroyView.
     */
    private var actionDialog: Dialog? = null
    private var draft = MineProfileDraft()

    /**
     * Only the first selected resource is used. The draft and the image update before the view
     * model call, so the chosen local path shows at once.
     */
    private val imagePicker = ChatBackgroundController(this, { selectedResources ->
        selectedResources.firstOrNull()?.let { resource ->
            updateAvatarPath(resource.path)
            viewModel.updateAvatar(requireContext(), resource.path)
        }
    })

    override fun initViews(savedInstanceState: Bundle?) {
        // These must be read before bindInsets runs, so the stored values are the layout's own
        // paddings and not ones already changed by insets.
        headerPaddingTop = binding.layoutHeader.paddingTop
        contentPaddingBottom = binding.layoutContent.paddingBottom
        // Renders the current session right away, before the observers below start collecting.
        loadInitialDraft()
        bindClicks()
        bindResultListeners()
        observeViewModel()
        observeLoginState()
        bindInsets()
    }

    override fun onDestroyView() {
        // Closes the dialog along with the view, because its click handlers write to the binding.
        // Clearing the field lets a later view start without a stale dialog.
        actionDialog?.dismiss()
        actionDialog = null
        super.onDestroyView()
    }

    private fun bindInsets() {
        collectEventFlow { insets: WindowInsets ->
            applyHeaderPadding(binding.layoutHeader, headerPaddingTop, insets.statusBarHeight())
            applyNavigationBarPadding(
                    insets.navigationBarHeight(),
                    binding.layoutContent,
                    contentPaddingBottom
            )
        }
    }

    private fun bindClicks() {
        binding.layoutBack.setDebouncedClickListener {
            navigateUp()
        }

        binding.layoutAvatar.setDebouncedClickListener {
            // Limited to a single image, which matches the picker callback's use of only the first
            // result.
            imagePicker.openMediaSelector(
                    ChatBackgroundController.MediaSelectorConfig(
                            mediaType = ChatBackgroundController.MediaType.IMAGE_ONLY,
                            maxSelectNum = 1
                    )
            )
        }

        binding.layoutNickname.setDebouncedClickListener {
            // Sends the field key and the current draft value. The edited value is read back in
            // bindResultListeners.
            navigateCurrent(
                    ResourceIds.mineProfileFieldEditFragment,
                    MineProfileFieldEditFragment.createArguments(
                            "nickname",
                            draft.nickname
                    )
            )
        }

        binding.layoutSignature.setDebouncedClickListener {
            navigateCurrent(
                    ResourceIds.mineProfileFieldEditFragment,
                    MineProfileFieldEditFragment.createArguments(
                            "signature",
                            draft.signature
                    )
            )
        }

        // The value provider reads draft.showId at press time, so the copy always uses the latest
        // ID. The same binding is repeated for the value text below.
        LongPressCopyHelper.bindLongPressCopy(
                lifecycleOwner = this,
                anchorView = binding.layoutShowId,
                labelProvider = { getString(StringIds.showIdLabel) },
                startRes = StringIds.copyTextStart,
                endRes = StringIds.copyTextEnd,
                valueProvider = { draft.showId },
        )

        LongPressCopyHelper.bindLongPressCopy(
                lifecycleOwner = this,
                anchorView = binding.tvShowIdValue,
                labelProvider = { getString(StringIds.showIdLabel) },
                startRes = StringIds.copyTextStart,
                endRes = StringIds.copyTextEnd,
                valueProvider = { draft.showId },
        )

        binding.layoutGender.setDebouncedClickListener {
            showGenderDialog()
        }
    }

    private fun renderDraft() {
        binding.ivAvatar.loadAvatar(
                draft.avatarPath,
                DrawableIds.avatarPlaceholder,
                draft.gender.resolveAvatarSource()
        )
        binding.tvNicknameValue.text = draft.nickname
        // A blank value shows the "not set" text. The nickname has no such fallback because
        // updateDraftFromLogin already fills in a default.
        binding.tvShowIdValue.text = draft.showId.ifBlank { getString(StringIds.notSet) }
        binding.tvSignatureValue.text = draft.signature.ifBlank { getString(StringIds.notSet) }
        binding.tvGenderValue.text = draft.gender.ifBlank { getString(StringIds.genderNotSet) }
    }

    private fun showGenderDialog() {
        // Closes any gender dialog that is still showing before building a new one.
        actionDialog?.dismiss()
        val dialog = Dialog(requireContext())
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        // Inflated with no parent; setDialogContent attaches the view to the dialog.
        val sheet = LayoutInflater.from(requireContext())
                .inflate(LayoutIds.dialogGenderPicker, null, false)

        sheet.findViewById<TextView>(ResourceIds.tvGenderFemale).setOnClickListener {
            dialog.dismiss()
            updateGender(
                    getString(StringIds.genderFemale)
            )
        }

        sheet.findViewById<TextView>(ResourceIds.tvGenderMale).setOnClickListener {
            dialog.dismiss()
            updateGender(
                    getString(StringIds.genderMale)
            )
        }

        sheet.findViewById<TextView>(ResourceIds.tvGenderCancel)
                .setOnClickListener {
                    dialog.dismiss()
                }

        dialog.setDialogContent(sheet)

        // The identity check stops an older dialog's late dismiss from clearing the reference to a
        // newer one.
        dialog.setOnDismissListener {
            if (actionDialog === dialog) {
                actionDialog = null
            }
        }

        actionDialog = dialog
        dialog.show()
    }

    private fun updateAvatarPath(path: String) {
        draft = draft.copy(avatarPath = path)
        // The gender is passed as well because the avatar load takes it as an input.
        binding.ivAvatar.loadAvatar(
                path,
                DrawableIds.avatarPlaceholder,
                draft.gender.resolveAvatarSource()
        )
    }

    private fun updateGender(gender: String) {
        draft = draft.copy(gender = gender)
        binding.tvGenderValue.text = gender
        // The avatar is reloaded because its last argument is derived from gender.
        binding.ivAvatar.loadAvatar(
                draft.avatarPath,
                DrawableIds.avatarPlaceholder,
                gender.resolveAvatarSource()
        )

        // Maps the localized label back to a code by comparing it with the current strings. For
        // example, picking the male option sends "Gender_Type_Male". Any label that matches
        // neither string sends "Gender_Type_Unknown".
        viewModel.updateGender(when (gender) {
            getString(StringIds.genderMale) -> "Gender_Type_Male"
            getString(StringIds.genderFemale) -> "Gender_Type_Female"
            else -> "Gender_Type_Unknown"
        })
    }

    private fun updateDraftFromLogin(loginResult: LoginResult?) {
        // Replaces the whole draft, so any local edit not yet reflected in the login result is
        // dropped. A null result gives empty fields. A blank nickname such as "  " becomes the
        // default nickname.
        draft = MineProfileDraft(
                avatarPath = loginResult?.displayAvatar() ?: "",
                nickname = (loginResult?.displayNickname() ?: "")
                        .ifBlank { getString(StringIds.defaultNickname) },
                showId = loginResult?.displayShowId() ?: "",
                signature = loginResult?.displaySignature() ?: "",
                gender = loginResult?.displayGenderLabel() ?: ""
        )
        renderDraft()
    }

    private fun loadInitialDraft() {
        updateDraftFromLogin(AuthSessionManager.loginResult)
    }

    private fun bindResultListeners() {
        // A blank nickname is shown as empty text, while a blank signature below falls back to
        // "not set".
        observeSavedResult("result_nickname") { value ->
            draft = draft.copy(nickname = value)
            binding.tvNicknameValue.text = value
            viewModel.updateNickname(value)
        }
        observeSavedResult("result_signature") { value ->
            draft = draft.copy(signature = value)
            binding.tvSignatureValue.text = value.ifBlank { getString(StringIds.notSet) }
            viewModel.updateSignature(value)
        }
    }

    private fun observeSavedResult(key: String, onResult: (String) -> Unit) {
        // Called from initViews, where the current entry is this fragment's own entry. If there is
        // no entry, nothing is observed.
        val handle = findNavController().currentBackStackEntry?.savedStateHandle ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A null value means no pending result. Setting the key back to null after a read
                // makes the next emission null, so each result is handled once.
                handle.getStateFlow<String?>(key, null).collect { value ->
                    if (value == null) return@collect
                    // Consume the result so it is delivered only once.
                    handle[key] = null
                    onResult(value)
                }
            }
        }
    }

    private fun observeLoginState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every emission rebuilds the draft through updateDraftFromLogin, including
                // emissions that follow this screen's own updates.
                AuthSessionManager.loginResultFlow.collect { loginResult ->
                    updateDraftFromLogin(loginResult)
                }
            }
        }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Show the loading dialog once, then only update its progress.
                var loadingVisible = false
                // Emits a pair whenever either flow changes, so a progress change alone can
                // refresh the dialog.
                combine(viewModel.loading, viewModel.progress) { loading, progress ->
                    loading to progress
                }.collect { (loading, progress) ->
                    if (loading) {
                        if (!loadingVisible) {
                            // A message is shown only when progress is known. A null progress
                            // gives an empty message.
                            val msg = if (progress==null )"" else  getString(StringIds.loadingProgress)
                            showFragmentLoading(message = msg , progress = progress)
                            loadingVisible = true
                        } else if (progress != null) {
                            updateLoadingProgress(progress = progress, message = getString(
                                StringIds.loadingProgress))
                        }
                    } else {
                        // Runs on every emission where loading is false, including the first one
                        // after the screen starts.
                        dismissFragmentLoading()
                        loadingVisible = false
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is MineProfileInfoViewModel.UiEvent.Toast -> {
                            ToastHelper.showToast(event.message, event.type)
                        }

                        is MineProfileInfoViewModel.UiEvent.ProfileUpdated -> {
                            // The view model's returned login result replaces the draft in the
                            // same way as the session flow does.
                            updateDraftFromLogin(event.loginResult)
                        }
                    }
                }
            }
        }
    }
}
