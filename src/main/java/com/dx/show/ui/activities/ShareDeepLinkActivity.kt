package com.dx.show.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.deeplink.AppShareDeepLinkRequest
import app.deeplink.PendingShareStore
import app.deeplink.ShareDeepLinks
import com.dx.show.app.data.repository.AuthSessionManager
import push.InteractionUriParser

/**
 * 深链中转：receives a share link from outside the app (com.dx.show://share/..., a platform message's
 * com.dx.show://interaction-message/... or the https share landing page) and hands it on. Signed in, the link
 * goes to [MainActivity] as request extras; signed out, it is kept in [PendingShareStore] and the app starts as
 * a launcher tap does, so the main screen opens it after login.
 */
class ShareDeepLinkActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = readRequest(intent)
        when {
            request == null -> startActivity(Intent(this, SplashActivity::class.java))
            AuthSessionManager.loginResult == null -> {
                PendingShareStore.savePending(this, request)
                startActivity(Intent(this, SplashActivity::class.java))
            }
            else -> startActivity(
                ShareDeepLinks.putRequestExtras(Intent(this, MainActivity::class.java), request)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
        finish()
    }

    private fun readRequest(intent: Intent?): AppShareDeepLinkRequest? {
        val data = intent?.data
        // The landing page carries the share query of the app link (ShareDeepLinks.buildLandingUrl).
        if (data != null && (data.scheme == "https" || data.scheme == "http")) {
            return ShareDeepLinks.parseUri(Uri.parse("com.dx.show://share/open?" + data.encodedQuery.orEmpty()))
        }
        return ShareDeepLinks.parseIntent(intent) ?: InteractionUriParser.fromIntent(intent)
    }
}
