/*
 * Fills five text views of a profile tab, first from the signed-in session and then from a fuller
 * profile held by the parent fragment's view model. initViews binds the current session right
 * away, sets up long-press copy on the ID view, then starts two collectors that run while the view
 * is at least STARTED. Both binders write the same views and the shared showId field, so whichever
 * emits last wins. bindProfile falls back field by field to session values, then to placeholders.
 */
package com.dx.show.ui.fragments.mine

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.LongPressCopyHelper
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.displayGenderLabel
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.data.model.entities.displayShowId
import com.dx.show.app.data.model.entities.displaySignature
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.UserProfileDetail
import com.dx.show.app.viewmodel.MineViewModel
import com.dx.show.databinding.FragmentMineInfoTabBinding
import kotlinx.coroutines.launch

class MineInfoTabFragment : BaseFragment<MineViewModel, FragmentMineInfoTabBinding>() {
    /**
     * Read by the copy lambda only when a copy happens, so it always reflects the most recent bind
     * rather than the value at setup.
     */
    private var showId: String = ""

    override fun createViewModel(): MineViewModel {
        // Scoped to the parent fragment so sibling tabs share one MineViewModel;
        // requireParentFragment throws if this fragment is not nested in another fragment.
        return ViewModelProvider(requireParentFragment()).get(MineViewModel::class.java)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Binds synchronously so the views show session data before either flow emits.
        bindLoginResult(AuthSessionManager.loginResult)
        LongPressCopyHelper.bindLongPressCopy(
            this,
            binding.secondTextView,
            { getString(R.string.copy_id_sheet_title) },
            R.string.copy_id_failed_toast,
            R.string.copy_id_success_toast,
        ) { showId }
        observeLoginResult()
        observeProfile()
    }

    private fun observeLoginResult() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled on stop and restarted on start, so a return to the screen
            // collects the flow again and rebinds.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                AuthSessionManager.loginResultFlow.collect { loginResult ->
                    bindLoginResult(loginResult)
                }
            }
        }
    }

    private fun bindLoginResult(loginResult: LoginResult?) {
        showId = loginResult?.displayShowId().orEmpty()
        binding.firstTextView.text = loginResult
            ?.displayNickname()
            ?.takeIf { it.isNotBlank() }
            ?: getString(R.string.placeholder_nickname)
        // A blank ID shows the default text, but showId stays blank, so a copy then gets an empty
        // string.
        binding.secondTextView.text = if (showId.isBlank()) getString(R.string.default_value) else showId
        binding.thirdTextView.text = loginResult?.displayGenderLabel()
            ?.takeIf { it.isNotBlank() }
            ?: getString(R.string.placeholder_gender)
        binding.fourthTextView.text = getString(R.string.default_value)
        val signature = loginResult?.displaySignature().orEmpty()
        binding.fifthTextView.text = if (signature.isBlank()) {
            getString(R.string.default_value)
        } else {
            signature
        }
    }

    private fun observeProfile() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.statisticsState.collect { uiState ->
                    uiState.profile?.let(::bindProfile)
                }
            }
        }
    }

    private fun bindProfile(profile: UserProfileDetail) {
        val loginResult = AuthSessionManager.loginResult
        // Example: xcAccount "" and userId "42" gives "42"; if both are blank, the session's show
        // ID is used, which may itself be empty.
        showId = profile.xcAccount.ifBlank { profile.userId }.ifBlank { loginResult?.displayShowId().orEmpty() }
        binding.firstTextView.text =
            profile.nickname.ifBlank { loginResult?.displayNickname().orEmpty().ifBlank { getString(R.string.placeholder_nickname) } }
        binding.secondTextView.text = showId.ifBlank { getString(R.string.default_value) }
        binding.thirdTextView.text =
            getGenderLabel(profile.gender).ifBlank { loginResult?.displayGenderLabel().orEmpty().ifBlank { getString(R.string.placeholder_gender) } }
        binding.fourthTextView.text = getString(R.string.default_value)
        binding.fifthTextView.text =
            profile.selfSignature.ifBlank {
                loginResult?.displaySignature().orEmpty().ifBlank { getString(R.string.default_value) }
            }
    }

    private fun getGenderLabel(gender: String): String {
        // An unrecognised gender returns "", which makes bindProfile fall back to the session
        // label and then the placeholder.
        return when (gender) {
            "Gender_Type_Male" -> getString(R.string.boy)
            "Gender_Type_Female" -> getString(R.string.girl)
            else -> ""
        }
    }
}
