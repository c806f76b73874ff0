package app.publication.draft

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import app.toast.ToastHelper
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.MediaUploadRepositoryImpl
import androidx.navigation.fragment.findNavController
import app.logging.CrashLogger
import app.publication.draft.DraftNavGuard.EntryPoint
import app.result.obsOnce
import app.result.request
import com.dx.show.core.base.vm.BaseViewModel

internal fun NavController.guardDraftNavigation(
    fragment: Fragment,
    owner: LifecycleOwner,
    viewModel: BaseViewModel,
    entryPoint: EntryPoint,
    onProceed: () -> Unit,
) {
    val action = "guard_draft_navigation"
    // The key pairs the action with the entry point name, so canProceed gets a distinct key per
    // entry point.
    val key = "$action:${entryPoint.name}"
    // Destination at request time; results are dropped once the user has navigated away.
    val destinationId = currentDestination?.id
    viewModel.request<Unit> {
        setType(1)
        setBlock {
            MediaUploadRepositoryImpl.checkUploadEntry(entryPoint.code)
        }
    }.obsOnce(owner) {
        onSuccess {
            // Success and error both pass through canProceed with the destination captured before
            // the request, so a late result neither navigates nor shows a toast.
            if (canProceed(fragment, owner, this@guardDraftNavigation, destinationId, key)) {
                onProceed()
            }
        }
        onError { error ->
            if (canProceed(fragment, owner, this@guardDraftNavigation, destinationId, key)) {
                ToastHelper.showToast(error.msg, ToastType.Confirmation)
            }
        }
    }
}

/** A late result goes on only while the same view and destination are still shown. */
private fun canProceed(
    fragment: Fragment,
    owner: LifecycleOwner,
    navController: NavController,
    destinationId: Int?,
    key: String,
): Boolean {
    val current = fragment.isAdded && fragment.viewLifecycleOwnerLiveData.value === owner &&
        navController.currentDestination?.id == destinationId
    if (!current) CrashLogger.info("DraftNavGuard", "$key: result dropped after navigation")
    return current
}

/**
 * Checks with the server that a new publication of the entry point's kind may start, then runs
 * the navigation; a refusal shows the server's message.
 */
class DraftNavGuard {
    enum class EntryPoint(val code: Int) {
        SOCIAL(1),
        SHORT_VIDEO(2),
    }

    fun checkAndProceed(fragment: Fragment, viewModel: BaseViewModel, entryPoint: EntryPoint, navigateAction: () -> Unit) {
        fragment.findNavController().guardDraftNavigation(
            fragment, fragment.viewLifecycleOwner, viewModel, entryPoint, navigateAction
        )
    }
}
