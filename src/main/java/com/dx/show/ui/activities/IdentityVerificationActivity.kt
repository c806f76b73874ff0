/*
 * Screen that returns a verification result to its caller and always echoes back the session id it
 * was started with. initPage presets RESULT_CANCELED, so leaving without finishWithResult reports
 * failure. finishWithResult then replaces that result with OK or CANCELED. createIntent,
 * buildResultIntent and parseSessionId all use the same extra key.
 */
package com.dx.show.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityIdentityVerificationBinding

class IdentityVerificationActivity : BaseActivity<BaseViewModel, ActivityIdentityVerificationBinding>() {
    override fun initPage(savedInstanceState: Bundle?) {
        setResult(RESULT_CANCELED, buildResultIntent())
    }

    fun finishWithResult(verified: Boolean) {
        setResult(if (verified) RESULT_OK else RESULT_CANCELED, buildResultIntent())
        finish()
    }

    fun buildResultIntent(): Intent {
        return Intent().putExtra(
            REAL_NAME_SESSION_ID_EXTRA,
            parseSessionId(intent) ?: 0L
        )
    }

    companion object {
        const val REAL_NAME_SESSION_ID_EXTRA = "real_name_verification_session_id"

        fun createIntent(context: Context, sessionId: Long): Intent {
            return Intent(context, IdentityVerificationActivity::class.java)
                .putExtra(REAL_NAME_SESSION_ID_EXTRA, sessionId)
        }

        fun parseSessionId(data: Intent?): Long? {
            return data
                ?.getLongExtra(REAL_NAME_SESSION_ID_EXTRA, 0L)
                ?.takeIf { it > 0L }
        }
    }
}
