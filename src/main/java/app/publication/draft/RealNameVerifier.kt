/*
 * Coordinates real-name verification through a shared VerificationSession. While the activity is
 * resumed it collects session ids, confirms each one, and then either completes it directly or
 * opens the verification page. The page's result is parsed back into an id and completed, with
 * success only on RESULT_OK. Every path that gives up early still calls completeSession, except
 * ids that are null or fail confirmSession, and cancellation.
 */
package app.publication.draft

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import app.logging.CrashLogger
import app.network.SessionHolder
import app.network.VerificationSession
import com.dx.show.app.data.repository.FaceVerifyRepository
import com.dx.show.ui.activities.IdentityVerificationActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 实名认证流程协调者
 *
 * 收到 verifyId 后查询状态：未完成则跳转验证页，完成/失败则通知协程。
 */
internal class RealNameVerifier(
    private val activity: FragmentActivity,
    private val retry: VerificationSession = SessionHolder.sessionManager,
    private val isRealNameVerified: suspend () -> Boolean = {
        FaceVerifyRepository.isRealNameVerified()
    },
) {

    // The launcher is registered in a field initializer, so the verifier must be constructed
    // before the activity reaches STARTED. Results whose data yields no session id are ignored.
    private val launcher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val verifyId = IdentityVerificationActivity.parseSessionId(result.data)
            ?: return@registerForActivityResult
        activity.lifecycleScope.launch {
            // withResumed delays completion until the activity is resumed, so a result that
            // arrives while it is backgrounded is reported later.
            activity.withResumed {
                retry.completeSession(
                    verifyId,
                    result.resultCode == Activity.RESULT_OK
                )
            }
        }
    }

    fun startVerificationCollection() {
        // The verification page does not collect ids, so it never launches another copy of itself.
        if (activity is IdentityVerificationActivity) {
            return
        }
        activity.lifecycleScope.launch {
            // Collection is cancelled when the activity leaves RESUMED and starts again with a
            // fresh collect on each resume.
            activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                retry.sessionIdFlow.collect { id ->
                    handleVerifyId(id)
                }
            }
        }
    }

    private suspend fun handleVerifyId(verifyId: Long?) {
        if (verifyId == null) return
        // Ids that confirmSession rejects are skipped without being completed.
        if (!retry.confirmSession(verifyId)) return
        try {
            // If the user is already verified, no page is shown. The result is true only when the
            // session is still active, and false otherwise.
            if (isRealNameVerified()) {
                if (retry.isSessionActive(verifyId)) {
                    retry.completeSession(verifyId, true)
                } else {
                    retry.completeSession(verifyId, false)
                }
                return
            }
            if (!retry.isSessionActive(verifyId)) {
                retry.completeSession(verifyId, false)
                return
            }
            launcher.launch(
                IdentityVerificationActivity.createIntent(activity, verifyId)
            )
        } catch (e: CancellationException) {
            // resetVerified runs before the exception is rethrown, so coroutine cancellation still
            // propagates.
            retry.resetVerified(verifyId)
            throw e
        } catch (e: Exception) {
            // Any other failure, such as the launch throwing, is logged and the session completes
            // as failed.
            CrashLogger.error("RealNameVerificationLauncher", "Open verification page failed", e)
            retry.completeSession(verifyId, false)
        }
    }
}
