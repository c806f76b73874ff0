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
import org.robolectric.annotation.GraphicsMode
import push.InteractionUriParser
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.net.HttpClientFactory
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.App
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.loginAs
import com.dx.show.deviceOnline
import com.dx.show.runAsApp
import com.dx.show.startBackend
import com.dx.show.waitFor
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.activities.ShareDeepLinkActivity
import com.dx.show.ui.activities.SplashActivity
import com.dx.show.ui.activities.live.LiveRoomActivity
import com.dx.show.ui.fragments.home.ShortDramaPlayerFragment
import com.dx.show.ui.fragments.FeedDetailFragment
import com.dx.show.app.data.model.entities.PublishVideoRequest
import com.dx.show.app.data.repository.publishVideoSuspend
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A share link (landing page -> app link) and a platform-message link become the request MainActivity opens; given
 * to the app from outside, signed out (kept until after login) or signed in, each opens its drama episode, live room,
 * video or moment.
 */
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

    /** The activity the system picks for [link] (the manifest's intent filters), started with it. */
    private fun open(link: String): Intent {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = context.packageManager.resolveActivity(view, 0)?.activityInfo
        assertEquals(ShareDeepLinkActivity::class.java.name, target?.name)
        val relay = Robolectric.buildActivity(ShareDeepLinkActivity::class.java, view).setup().get()
        assertTrue(relay.isFinishing)
        return shadowOf(relay).nextStartedActivity
    }

    private fun shownPage(main: MainActivity): Fragment? =
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).childFragmentManager.fragments.lastOrNull()

    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun aLinkFromOutsideOpensItsContentSignedOutAfterLoginAndSignedIn() {
        Screens.initNativeGraphics()
        val server = startBackend()
        try {
            HttpClientFactory.init()
            PendingShareStore.clear(context)
            // Signed out: the landing page's address starts the app and the link waits for the login.
            val start = open("https://app.example/share?from=wx&share_version=1&share_type=short_drama&content_id=501&episode_no=3")
            assertEquals(SplashActivity::class.java.name, start.component?.className)
            val me = loginAs(server, "13800000082").userId.toLong()
            server.state.user(me)!!.nickname = "Lantern Maker"
            val video = runAsApp(Dispatchers.IO) {
                publishVideoSuspend(PublishVideoRequest("Lanterns on the river", "media-lanterns", "https://img.example/lanterns.jpg"), "publish")
            }
            deviceOnline()
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val main = controller.get()
            val nav = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
            waitFor("the shared drama opens at its episode") {
                (shownPage(main) as? ShortDramaPlayerFragment)?.let { ShortDramaPlayerFragment.getPagerAdapter(it).getItemAt(0) }
                    ?.let { it.id to it.currentEpisode } == ("501" to 3)
            }
            // The main screen's teen-mode offer to a new account is declined, as a user closes it.
            org.robolectric.shadows.ShadowDialog.getShownDialogs().forEach { it.dismiss() }
            Screens.runMainLooper(500)
            Screens.screenshot(main, "shared-drama-episode")

            // Signed in: the relay hands each link to the main screen.
            controller.newIntent(open("com.dx.show://share/open?share_version=1&share_type=live&content_id=5"))
            waitFor("the live room opens") { shadowOf(main).peekNextStartedActivity() != null }
            val live = shadowOf(main).nextStartedActivity
            assertEquals(LiveRoomActivity::class.java.name, live.component?.className)
            assertEquals("5", live.getStringExtra("live_room_id"))

            controller.newIntent(open("com.dx.show://interaction-message/platform?version=1&subType=2&contentId=${video.id}"))
            waitFor("the video opens") { nav.currentDestination?.id == R.id.feedDetailDestination }
            waitFor("the video page shows its author and text") {
                (shownPage(main) as? FeedDetailFragment)?.view?.let { com.dx.show.foundation.shownTexts(it) }
                    ?.containsAll(listOf("Lantern Maker", "Lanterns on the river")) == true
            }
            Screens.runMainLooper(500)
            Screens.screenshot(main, "shared-video")
            controller.newIntent(open("com.dx.show://share/open?share_version=1&share_type=social_detail&content_id=71"))
            waitFor("the moment opens") { nav.currentDestination?.id == R.id.socialDetailDestination }
            assertNull(PendingShareStore.consumePending(context))
        } finally {
            runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
            server.stop()
        }
    }
}
