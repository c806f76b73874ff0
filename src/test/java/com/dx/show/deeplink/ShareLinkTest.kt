package com.dx.show.deeplink

import android.app.Application
import android.content.Intent
import android.net.Uri
import app.deeplink.AppShareDeepLinkRequest
import app.deeplink.PendingShareStore
import app.deeplink.ShareDeepLinks
import app.model.EntrySource
import app.model.ShareContentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import push.InteractionUriParser

/** J82: a share link (landing page -> app link) and a platform-message link become the request MainActivity opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareLinkTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test fun shareLinkRoundTripsThroughLandingPageAndPendingStore() {
        val shared = AppShareDeepLinkRequest(ShareContentType.ShortDrama, "42", episodeNo = 3)
        val landing = ShareDeepLinks.buildLandingUrl("https://app.example/share?from=wx&content_id=9", shared)
        assertEquals("https://app.example/share?from=wx&share_version=1&share_type=short_drama&content_id=42&episode_no=3", landing)

        // The landing page opens the app with the same query on the app's own scheme.
        val appLink = Uri.parse("com.dx.show://share/open?" + Uri.parse(landing).encodedQuery)
        val request = ShareDeepLinks.parseIntent(Intent(Intent.ACTION_VIEW, appLink))
        assertEquals(shared, request)
        // An episode on a link that is not a drama makes the whole link invalid.
        assertNull(ShareDeepLinks.parseUri(Uri.parse("com.dx.show://share/open?share_version=1&share_type=live&content_id=5&episode_no=2")))

        // Kept while nobody is signed in, handed over on the next main screen, dropped after handling.
        PendingShareStore.savePending(context, request!!)
        assertEquals(shared, PendingShareStore.consumePending(context))
        PendingShareStore.clear(context)
        assertNull(PendingShareStore.consumePending(context))

        val platform = InteractionUriParser.fromUri(Uri.parse("com.dx.show://interaction-message/platform?version=1&subType=2&contentId=0070"))
        assertEquals(AppShareDeepLinkRequest(ShareContentType.ShortVideo, "70", null, EntrySource.PLATFORM_MESSAGE), platform)
    }
}
