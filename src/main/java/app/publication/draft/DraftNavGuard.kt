package app.publication.draft

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import app.toast.ToastHelper
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.MediaUploadRepositoryImpl
import kotlinx.coroutines.CoroutineScope

internal fun NavController.guardDraftNavigation(
    fragment: Fragment,
    owner: LifecycleOwner,
    scope: CoroutineScope,
    entryPoint: EntryPoint,
    onProceed: () -> Unit,
) {
    val action = "guard_draft_navigation"
    // The key pairs the action with the entry point name, so canProceed gets a distinct key per
    // entry point.
    val key = "$action:${entryPoint.name}"
    // Destination at request time; results are dropped once the user has navigated away.
    val destinationId = currentDestination?.id
    UniversalRepository.request<Unit>(scope) {
        setRequestMode(1)
        execute {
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
