/*
 * Drives the publish flows end to end under Robolectric. Each test logs an account in over SMS
 * against a backend server shared by the whole class, opens the main screen and walks the publish
 * dialog into a publish screen. It then checks what reached the server through its publish routes
 * and object store. Each test stores its activity in main, which the after-hook pauses, stops and
 * destroys before logging the session out. Activities started for a result, such as the album,
 * camera or real-name check, are taken from the shadow, built on their own where their screen
 * matters, and their results handed back to main by hand.
 */
package com.dx.show.publish

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.dx.show.idleMain
import com.dx.show.idleMainFor
import com.dx.show.tap
import app.model.DraftKind
import app.model.PendingPublicationDraft
import app.net.HttpClientFactory
import backend.BackendServer
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.foundation.shownTexts
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.PendingPublishDraftStore
import com.dx.show.loginBySms
import com.dx.show.runAsApp
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.fragments.ShortVideoPublishFragment
import com.dx.show.ui.fragments.ShortVideoRecordFragment
import com.dx.show.ui.fragments.SocialPostPublishFragment
import com.dx.show.waitFor
import kotlinx.coroutines.Dispatchers
import android.app.Activity
import android.content.Intent
import backend.CosStorage
import backend.PublishRoutes
import backend.str
import com.dx.show.ui.activities.IdentityVerificationActivity
import com.dx.show.ui.activities.MediaSelectorActivity
import com.dx.show.mainScreen
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The publish jobs as a user does them from the main screen (the app as the manifest starts it):
 * A moment left while being written is kept as a draft, offered by the publish button and comes back in the publish screen.
 * The recorder (and its editor) stay shut while the Tencent media licence is refused: the record screen says so.
 * A short video draft offered by the publish button is published with its clip and cover in the object store.
 * Two images picked in the album join a moment, which is uploaded to the object store and published.
 * A photo taken with the camera joins a moment, and its thumbnail opens the media preview.
 * A publish that the server holds until real-name verification opens the check; leaving it by back ends the publish. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PublishScreenJobsTest {
    /**
     * Set by each test before it opens screens; it is lateinit, so the after-hook checks
     * isInitialized before tearing it down.
     */
    private lateinit var main: MainActivity

    @Before fun start() {
        // Set up ahead of any screen, because the class runs in native graphics mode and saves
        // screenshots.
        Screens.initNativeGraphics()
        HttpClientFactory.init()
    }

    @After fun stop() {
        // Every dialog the test left showing is dismissed and the looper idled before the activity
        // lifecycle is ended by hand.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idleMain()
        // The screen closes as on a phone: one left resumed would take the next test's real-name check (one a process).
        if (::main.isInitialized && !main.isDestroyed) androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(main); callActivityOnStop(main); callActivityOnDestroy(main)
        }
        // Logout runs on the main dispatcher after the screen is gone, so the next test starts
        // without a session.
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    @Test fun aSavedMomentDraftIsResumedFromThePublishButton() {
        // Each test logs in with its own phone number, which keeps drafts, moments and uploads
        // apart on the shared backend.
        loginBySms(backend, "13800000068")
        main = mainScreen()
        // The store is opened for the logged-in account's session key, so the test reads that
        // account's drafts while the screen writes them.
        val drafts = PendingPublishDraftStore(main.applicationContext, AuthSessionManager.loginResult!!.sessionAccountKey())
        openMomentPublish().binding.contentEditText.setText("未发完的动态")
        // The test only types text here, without publishing or leaving, and the draft must still
        // appear in the store.
        waitFor("the moment is kept as a draft") { drafts.listUnfinishedDrafts().any { it.content == "未发完的动态" } }
        tap((current() as SocialPostPublishFragment).binding.backIcon)
        // The wait only needs the primary fragment to be something other than the moment publish
        // screen.
        waitFor("the main screen is back") { current() !is SocialPostPublishFragment }
        // The screen is opened a second time through the same dialog entry, and this reopening
        // should offer the kept draft back.
        val page = openMomentPublish()
        // This wait has no message, so the assert below reports the actual text if the draft never
        // arrives.
        waitFor { page.binding.contentEditText.text.toString() == "未发完的动态" }
        assertEquals("未发完的动态", page.binding.contentEditText.text.toString())
        assertTrue(page.binding.publishButton.isEnabled)
        shot("draft-resumed")
    }

    @Test fun aMomentWithTwoAlbumImagesIsPublishedFromThePublishButton() {
        loginBySms(backend, "13800000069")
        main = mainScreen()
        val page = openMomentPublish()
        page.binding.contentEditText.setText("湖边的两张照片")
        tap(page.binding.albumIcon)
        com.dx.show.waitFor("the album opens") { shadowOf(main).peekNextStartedActivityForResult() != null }
        // nextStartedActivityForResult removes the request from the shadow's queue. The peek above
        // waits without consuming it, and this intent later carries the result back.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MediaSelectorActivity::class.java.name, request.component!!.className)
        // The selector is built from the request only to capture its photo-access prompt. It is
        // finished without a choice, and the pick is delivered by hand below.
        val selector = Robolectric.buildActivity(MediaSelectorActivity::class.java, request).setup().get()
        waitFor("the album asks for photo access") { Screens.shownDialogs(selector).isNotEmpty() }
        Screens.settledScreenshot(selector, "album-asks-access")
        selector.finish()
        // Two 8×8 PNGs with different solid fills are written to the cache as lake0 and lake1, so
        // the upload check can tell their bytes apart.
        val photos = listOf(0x3366CC, 0xCC6633).mapIndexed { i, rgb ->
            val image = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, rgb)
            java.io.File(main.cacheDir, "lake$i.png").also { javax.imageio.ImageIO.write(image, "png", it) }
        }
        // Each entry carries only a path and a MIME type, the fields set for the selection result.
        val picked = photos.map { photo -> LocalMedia.create().apply { path = photo.path; mimeType = "image/png" } }
        // The result is answered against the same request intent: RESULT_OK, with the list under
        // the picker library's selection extra.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, ArrayList(picked)))
        waitFor("both images join the post") { page.viewModel.state.value.mediaItems.size == 2 }
        val preparing = main.getString(R.string.publish_preparing)
        // This is a function rather than a value, so each call reads the dialogs showing at that
        // moment and the texts in their views.
        val shownDialogs = { ShadowDialog.getShownDialogs().filter { it.isShowing }.map { shownTexts(it.window!!.decorView) } }
        // The preparing dialog must be gone before the thumbnails are checked.
        waitFor { shownDialogs().none { preparing in it } }
        assertTrue("the import loading closes: ${shownDialogs()}", shownDialogs().none { preparing in it })
        val thumbnails = page.binding.mediaRecyclerView
        waitFor("both thumbnails show") {
            // The main looper is advanced on each round, so the list can lay out its items and
            // bind their drawables.
            idleMainFor(16)
            // Both children are cast to ImageView; a child of another type throws here rather than
            // failing the wait.
            thumbnails.childCount == 2 && (0 until 2).all { (thumbnails.getChildAt(it) as android.widget.ImageView).drawable != null }
        }
        shot("two-images-picked")

        tap(page.binding.publishButton)
        waitFor("the moment is published") { PublishRoutes.moments(backend.state).isNotEmpty() }
        // single() throws if the shared backend holds no moment or more than one.
        val moment = PublishRoutes.moments(backend.state).single()
        assertEquals("湖边的两张照片", moment.get("content").str())
        val urls = moment.getAsJsonArray("mediaList").map { it.asJsonObject.get("mediaUrl").str()!! }
        // Each media URL must resolve in the object store to the exact bytes of the matching file,
        // in order: the first URL to lake0 and the second to lake1.
        assertEquals(photos.map { it.readBytes().toList() }, urls.map { CosStorage.bytes(backend.state, it)!!.toList() })
        waitFor("the publish screen closes") { current() !is SocialPostPublishFragment }
    }

    @Test fun aPhotoTakenWithTheCameraJoinsTheMomentAndOpensInThePreview() {
        loginBySms(backend, "13800000072")
        main = mainScreen()
        val page = openMomentPublish()
        tap(page.binding.cameraIcon)
        waitFor("the camera opens") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult.intent
        // The camera is launched as a plain image-capture intent, not as an activity of the app.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        // The camera app writes its photo where the screen asks (a file of the cache, shared by the app's provider).
        val output = request.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        // The Uri is not resolved; its last segment is taken as the file name under cacheDir.
        val photo = java.io.File(main.cacheDir, output.lastPathSegment!!)
        val image = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, 0x2E8B57)
        javax.imageio.ImageIO.write(image, "jpg", photo)
        // The result intent is empty, so the screen can only find the photo by the output it asked
        // for.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent())
        // The media list must be exactly this one path; an extra or duplicate item fails the wait.
        waitFor("the photo joins the moment") { page.viewModel.state.value.mediaItems.map { it.path } == listOf(photo.path) }
        val thumbnails = page.binding.mediaRecyclerView
        waitFor("its thumbnail shows") { idleMainFor(16); (thumbnails.getChildAt(0) as? android.widget.ImageView)?.drawable != null }
        shot("camera-photo")
        tap(thumbnails.getChildAt(0))
        waitFor("the photo opens in the preview") { current() is com.dx.show.ui.fragments.ConversationMediaPreviewFragment }
        shot("photo-preview")
    }

    @Test fun leavingTheRealNameCheckThatAPublishOpensEndsThePublish() {
        loginBySms(backend, "13800000073")
        // Main is built directly rather than through mainScreen, and the controller is kept so the
        // test can pause, stop, restart and resume it around the check.
        val started = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = started.get()
        idleMain()
        // Start-up dialogs are dismissed so that the latest dialog, which openMomentPublish taps,
        // is the publish menu.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        val page = openMomentPublish()
        page.binding.contentEditText.setText("第一条动态")
        tap(page.binding.publishButton)
        // The server holds this account's publishing until it passes real-name verification, so the check opens.
        waitFor("the real-name check opens") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(IdentityVerificationActivity::class.java.name, request.component!!.className)
        // Main is paused and stopped, as it would be under the check screen, while the check runs
        // in front.
        started.pause().stop()
        val check = Robolectric.buildActivity(IdentityVerificationActivity::class.java, request).setup().get()
        Screens.settledScreenshot(check, "real-name-check")
        // Back goes through the dispatcher, so the check screen's own back handling decides the
        // result, and it must finish the screen.
        check.onBackPressedDispatcher.onBackPressed()
        assertTrue(check.isFinishing)
        // The result code and intent the check set on finishing are what main receives for its
        // request.
        shadowOf(main).receiveResult(request, shadowOf(check).resultCode, shadowOf(check).resultIntent)
        started.restart().resume()
        val said = { ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { shownTexts(it.window!!.decorView) } }
        // The refusal text from PublishRoutes must show in a dialog. No preparing dialog may
        // remain, and no moment with this content may be stored.
        waitFor { said().any { PublishRoutes.REAL_NAME_REQUIRED in it } }
        assertTrue("said: ${said()}", said().any { PublishRoutes.REAL_NAME_REQUIRED in it })
        assertTrue("said: ${said()}", said().none { main.getString(R.string.publish_preparing) in it })
        assertTrue(PublishRoutes.moments(backend.state).none { it.get("content").str() == "第一条动态" })
        shot("publish-ended")
    }

    @Test fun aSavedShortVideoDraftIsPublishedFromThePublishButton() {
        loginBySms(backend, "13800000071")
        main = mainScreen()
        // The clip is 256 bytes of 2 and the cover 64 bytes of 1. After publishing, only the
        // cover's bytes are compared.
        val clip = java.io.File(main.cacheDir, "lake.mp4").apply { writeBytes(ByteArray(256) { 2 }) }
        val cover = java.io.File(main.cacheDir, "lake.jpg").apply { writeBytes(ByteArray(64) { 1 }) }
        // The draft is seeded straight into this account's store, so the publish button offers it
        // without any recording.
        PendingPublishDraftStore(main.applicationContext, AuthSessionManager.loginResult!!.sessionAccountKey()).prepareDraft(
            PendingPublicationDraft(id = "video-1", kind = DraftKind.SHORT_VIDEO, content = "湖面的早晨", videoPath = clip.path, coverPath = cover.path))
        idleMain()
        tap(main.findViewById(R.id.main_tab_publish))
        // With no stored draft, the same tv_title entry opens the recorder, as the recorder test
        // shows; with the seeded draft it leads to the short video publish screen.
        tap(ShadowDialog.getLatestDialog()!!.findViewById(R.id.tv_title))
        waitFor("the short video publish screen shows") { (current() as? ShortVideoPublishFragment)?.isResumed == true }
        val page = current() as ShortVideoPublishFragment
        waitFor { page.binding.emojiEditText.text.toString() == "湖面的早晨" }
        shot("short-video-publish")
        // fourthTextView is the action that publishes on this screen.
        tap(page.binding.fourthTextView)
        waitFor("the video is published") { PublishRoutes.videos(backend.state).isNotEmpty() }
        val video = PublishRoutes.videos(backend.state).single()
        assertEquals("湖面的早晨", video.get("description").str())
        assertEquals(cover.readBytes().toList(), CosStorage.bytes(backend.state, video.get("coverUrl").str()!!)!!.toList())
        // Besides the video record, exactly one upload session with usage SHORT_VIDEO must exist
        // and be confirmed; single with a predicate throws on none or several.
        assertTrue(PublishRoutes.uploadSessions(backend.state).single { it.get("usage").str() == "SHORT_VIDEO" }.get("confirmed").asBoolean)
    }

    @Test fun theRecorderStaysShutWhileTheMediaLicenceIsRefused() {
        loginBySms(backend, "13800000070")
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        main = mainScreen()
        tap(main.findViewById(R.id.main_tab_publish))
        tap(ShadowDialog.getLatestDialog()!!.findViewById(R.id.tv_title))
        waitFor("the record screen shows") { (current() as? ShortVideoRecordFragment)?.isResumed == true }
        val page = current() as ShortVideoRecordFragment
        // The recorder and editor need the Tencent media licence; its service refuses, so no recorder is made.
        val failed = main.getString(R.string.short_video_record_failed)
        // This collects every place the failure can show: texts of showing dialogs, the latest
        // toast's text and the texts inside a custom toast view.
        val said = {
            ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { shownTexts(it.window!!.decorView) } +
                listOfNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) +
                (org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.let { shownTexts(it) } ?: emptyList())
        }
        waitFor { failed in said() }
        assertTrue("said: ${said()}", failed in said())
        // An empty recordContainer means no recorder view was added.
        assertEquals(0, page.binding.recordContainer.childCount)
        shot("record-licence-refused")
        // The user closes the message, so it does not come back over the next screen.
        tap(ShadowDialog.getShownDialogs().first { it.isShowing && it.findViewById<View>(R.id.toast_first_text) != null }.findViewById(R.id.toast_first_text))
    }

    /** The publish button's "moment" entry opens the moment publish screen. */
    private fun openMomentPublish(): SocialPostPublishFragment {
        // Taps the publish tab, then tv_publish in the dialog it opens.
        tap(main.findViewById(R.id.main_tab_publish))
        tap(ShadowDialog.getLatestDialog()!!.findViewById(R.id.tv_publish))
        // The method returns only once the fragment is resumed, so callers can use its binding and
        // view model at once.
        waitFor("the publish screen shows") { (current() as? SocialPostPublishFragment)?.isResumed == true }
        return current() as SocialPostPublishFragment
    }

    /**
     * The visible screen is the nav host's primary navigation fragment. It can be null, which the
     * safe casts in waits tolerate.
     */
    private fun current(): Fragment? =
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /**
     * The screenshot of main's window is taken after it settles.
     */
    private fun shot(name: String) = Screens.settledScreenshot(main, name)

    companion object {
        // One backend serves the whole class, so moments, videos and upload sessions accumulate
        // across tests.
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic fun startBackend() { backend = com.dx.show.startBackend() }

        @AfterClass @JvmStatic fun stopBackend() { backend.stop() }
    }
}
