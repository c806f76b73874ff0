/*
 * Exercises publishing against a local BackendServer that also acts as the object store, because
 * both URL properties point at the same base URL. Every test signs in by SMS in @Before; @After
 * logs out and stops that test's server. Some tests drive fragments, such as the short-video
 * screen and the album pick. Others call ContentRepository, MediaUploadManager or DraftRecovery
 * directly. Results are checked against backend state read through PublishRoutes and CosStorage.
 * This checks both what the app sent and which bytes were stored, not only what the app reports
 * back.
 */
package com.dx.show.publish

import com.dx.show.loginBySms
import com.dx.show.waitFor
import com.dx.show.R
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadProvider
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.ui.fragments.ShortVideoPublishFragment
import org.robolectric.Robolectric
import com.dx.show.runAsApp

import android.app.Activity
import android.content.Intent
import app.logging.ClickUtils
import com.dx.show.ui.activities.MediaSelectorActivity
import com.dx.show.ui.fragments.SocialPostPublishFragment
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.robolectric.Shadows.shadowOf
import app.net.HttpClientFactory
import backend.BackendServer
import backend.CosStorage
import backend.PublishRoutes
import backend.str
import com.dx.show.app.core.util.MediaUploadManager
import app.model.DraftKind
import app.model.PendingPublicationDraft
import app.publication.draft.DraftRecovery
import com.dx.show.app.data.model.entities.MomentMediaRequest
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.foundation.FoundationTestApp
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A publish screen reopened from a pending draft gets that draft back; an entry made for another account is refused.
 * A photo picked in the album host is copied into the app's cache and joins the post being written.
 * A short video published from its screen is the author's newest video, with what was typed and uploaded.
 * A published moment with an image is the author's newest moment.
 * An image upload asks the backend for a Tencent session, stores the bytes in the object store and is confirmed with their
 *   address; a transfer to a store that is down reaches the caller unconfirmed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class PublishJobsTest {
    /**
     * Created per test instance, so each test gets a fresh backend state.
     */
    private val server = BackendServer.start()
    private lateinit var userId: String

    @Before fun start() {
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        // Sends storage traffic to the same server, so CosStorage can later read uploaded bytes
        // from server.state.
        System.setProperty(BackendServer.COS_URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
        val phone = "13800000041"
        val result = loginBySms(server, phone)
        // Kept for the per-author page queries the tests make later.
        userId = result.userId
    }

    @After fun stop() {
        // Logs out before the server stops.
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
    }


    @Test fun aShortVideoPublishedFromItsScreenIsTheAuthorsNewest() {
        val context = RuntimeEnvironment.getApplication()
        // The clip holds 256 bytes of 2 and the cover 64 bytes of 1. Because their contents
        // differ, the byte comparison below can only match the cover.
        val clip = java.io.File(context.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(256) { 2 }) }
        val cover = java.io.File(context.cacheDir, "clip.jpg").apply { writeBytes(ByteArray(64) { 1 }) }
        // The theme is set on the activity before setup creates and inflates it.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_Dxshow) }.setup().get()
        // Gives the content view a NavController, so a Navigation lookup from the fragment's views
        // finds one.
        Navigation.setViewNavController(activity.findViewById(android.R.id.content), NavController(activity))
        val page = ShortVideoPublishFragment().apply { arguments = ShortVideoPublishFragment.createArguments(clip.path, cover.path) }
        // commitNow attaches the fragment synchronously, so its binding can be used right away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // The fragment builds its draft asynchronously, and typing before that is not relied on.
        waitFor { page.draft != null }
        page.binding.emojiEditText.setText("海边日落")
        // This click is taken as the publish action; the next step waits on the backend for its
        // effect.
        page.binding.fourthTextView.performClick()
        waitFor("the video is published") { PublishRoutes.videos(server.state).isNotEmpty() }
        // `single` asserts that the author has exactly one video.
        val newest = runAsApp(Dispatchers.IO) { ContentRepository.fetchUserVideoPage(userId, null, null) }.records.single()
        assertEquals("海边日落", newest.description)
        // The clip and its cover went to the object store; the video names the uploaded media and cover.
        val sessions = PublishRoutes.uploadSessions(server.state)
        // Other upload sessions may exist, such as the cover's. Exactly one must have usage
        // SHORT_VIDEO, and it must be confirmed.
        assertTrue(sessions.single { it.get("usage").str() == "SHORT_VIDEO" }.get("confirmed").asBoolean)
        // Resolving coverUrl in the store must give back the cover's 64 bytes, proving the cover
        // itself was uploaded.
        assertEquals(cover.readBytes().toList(), CosStorage.bytes(server.state, newest.coverUrl!!)!!.toList())
    }

    @Test fun aPublishedMomentIsTheAuthorsNewest() {
        val moment = runAsApp(Dispatchers.IO) {
            // The media entry is passed in with order 1 and a ready URL, so nothing is uploaded.
            // The URL is expected back unchanged below.
            ContentRepository.publishMoment("今天天气不错", 1, listOf(MomentMediaRequest(1, "https://img.example/a.jpg")))
        }
        val page = runAsApp(Dispatchers.IO) { ContentRepository.fetchUserMomentPage(userId, null, null) }
        // Checks both that this is the author's only moment and that it is the one just published.
        assertEquals(listOf(moment.id), page.records.map { it.id })
        assertEquals("今天天气不错", page.records.single().content)
        assertEquals("https://img.example/a.jpg", page.records.single().mediaList.single().mediaUrl)
    }

    @Test fun anImageUploadIsStoredAndConfirmedWithItsAddress() {
        val context = RuntimeEnvironment.getApplication()
        val file = java.io.File(context.cacheDir, "cover.jpg").apply { writeBytes(ByteArray(64) { 1 }) }
        val media = runAsApp(Dispatchers.IO) { MediaUploadManager.uploadImage(context, file.path, "封面") }
        val sessions = PublishRoutes.uploadSessions(server.state)
        // Exactly one session was opened, with usage IMAGE and the file's own name.
        assertEquals(listOf("IMAGE" to "cover.jpg"), sessions.map { it.get("usage").str() to it.get("fileName").str() })
        assertTrue(sessions.single().get("confirmed").asBoolean)
        // The returned mediaUrl must resolve in the store to the same 64 bytes.
        assertEquals(file.readBytes().toList(), CosStorage.bytes(server.state, media.mediaUrl)!!.toList())
    }

    @Test fun aTransferToAStoreThatIsDownIsNotConfirmed() {
        val context = RuntimeEnvironment.getApplication()
        val file = java.io.File(context.cacheDir, "cover.jpg").apply { writeBytes(ByteArray(64) { 1 }) }
        // Binds a free port and closes it at once, leaving a local port with no listener to use as
        // the store's address.
        val down = java.net.ServerSocket(0).use { it.localPort }
        // Only the store URL changes. The backend stays reachable, so an upload session is still
        // opened.
        System.setProperty(BackendServer.COS_URL_PROPERTY, "http://127.0.0.1:$down")
        val error = runCatching { runAsApp(Dispatchers.IO) { MediaUploadManager.uploadImage(context, file.path, "封面") } }.exceptionOrNull()
        assertNotNull(error)
        // The session exists, so the backend was asked first, but it stays unconfirmed because the
        // transfer failed.
        assertFalse(PublishRoutes.uploadSessions(server.state).single().get("confirmed").asBoolean)
    }

    @Test fun aPendingDraftIsRestoredOnlyForItsAccountAndKind() {
        val draft = PendingPublicationDraft(id = "d1", kind = DraftKind.SHORT_VIDEO, content = "草稿", videoPath = "/v/clip.mp4")
        // Arguments are built for account acc-1; the draft's video path is checked to carry over
        // under video_path.
        val args = ShortVideoPublishFragment.createArgumentsFromDraft(draft, "acc-1")
        assertEquals("/v/clip.mp4", args.getString("video_path"))
        // The lookup returns the draft only when its draftId matches the id the arguments carry.
        val restored = runAsApp(Dispatchers.Main) { DraftRecovery.restoreDraft(args, "acc-1", DraftKind.SHORT_VIDEO) { id -> draft.takeIf { it.draftId == id } } }
        assertEquals("草稿", restored!!.content)
        // Here the lookup returns the draft unconditionally, so the refusal must come from the
        // acc-2 account mismatch, not from the lookup.
        val refused = runCatching { runAsApp(Dispatchers.Main) { DraftRecovery.restoreDraft(args, "acc-2", DraftKind.SHORT_VIDEO) { draft } } }
        assertNotNull(refused.exceptionOrNull())
    }

    @Test fun anAlbumPickIsCopiedIntoThePublishScreen() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val page = SocialPostPublishFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        ClickUtils.lastClickTime = 0
        page.requireView().findViewById<android.view.View>(R.id.postPublishAlbumIcon).performClick()
        // The album icon must have started MediaSelectorActivity for a result, and the test
        // answers it below.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaSelectorActivity::class.java.name, request.component!!.className)
        val photo = java.io.File(activity.cacheDir, "album.png")
        // Writes a real 4×4 PNG so the file can be decoded as an image wherever it is read.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo)
        val picked = LocalMedia.create().apply { path = photo.path; mimeType = "image/png" }
        // Returns the pick the same way the selector would, as a list under
        // PictureConfig.EXTRA_RESULT_SELECTION.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(picked)))
        waitFor("the picked photo reaches the post") { page.viewModel.state.value.mediaItems.isNotEmpty() }
        val item = page.viewModel.state.value.mediaItems.single()
        // Same bytes, but the parent must be cacheDir/picked_media. The post therefore holds a
        // copy, not the album file's path.
        assertEquals(photo.readBytes().toList(), java.io.File(item.path).readBytes().toList())
        assertEquals(java.io.File(activity.cacheDir, "picked_media"), java.io.File(item.path).parentFile)
    }
}
