package com.dx.show.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.dx.show.idleMain
import com.dx.show.tap
import app.net.HttpClientFactory
import backend.BackendServer
import backend.CosStorage
import backend.MineRoutes
import backend.PublishRoutes
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.foundation.shownTexts
import com.dx.show.loginAs
import com.dx.show.loginBySms
import com.dx.show.mainScreen
import com.dx.show.runAsApp
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.fragments.MineCollectionsFragment
import com.dx.show.ui.fragments.MineFragment
import com.dx.show.ui.fragments.MineHistoryFragment
import com.dx.show.app.data.repository.BlockRepository
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.databinding.ItemMineVisitorBinding
import com.dx.show.app.data.model.entities.PublishVideoRequest
import com.dx.show.app.data.repository.publishVideoSuspend
import com.dx.show.databinding.ItemUserRelationBinding
import com.dx.show.ui.fragments.MineVisitorsFragment
import com.dx.show.ui.fragments.UserProfileFragment
import com.dx.show.ui.fragments.UserRelationFragment
import com.dx.show.app.data.repository.UserBehaviorRepository
import com.dx.show.ui.fragments.MineProfileFieldEditFragment
import com.dx.show.ui.fragments.MineProfileInfoFragment
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Mine jobs as a user does them from the main screen (the app as the manifest starts it):
 * Edit nickname, signature and gender on the edit-profile screen; the server keeps them and the session reads them.
 * My collections show a favoured short video on opening; their moments and dramas tabs say they are empty.
 * My history shows a watched short video (its day, cover and likes) on opening; its other tabs say they are empty.
 * The Mine tab counts my fans and the users I follow and lists my video; my QR card shows my code.
 * A fan's profile, opened from my fans list, lists their videos and moments, loads the next page of moments at
 * its end, opens a moment and a video, and blocks them.
 * A visitor on my Visitors page is followed from their row; the Visitors and Frequent viewers pages go back by their back controls.
 * On my fans and following page I follow a fan back, remove another through their row's menu, switch to the Following
 * tab, unfollow a user and go back.
 * My video is deleted from Mine > Works (its delete cross, confirmed) and from its page's owner menu: it leaves
 * my works and the server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MineScreenJobsTest {
    private lateinit var main: MainActivity

    @Before fun start() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
    }

    @After fun stop() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idleMain()
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    @Test fun myProfileEditsShowOnTheMineTab() {
        val me = loginBySms(backend, "13800000075")
        openMineTab()
        tap(mine().binding.tvEditProfile)
        val edit = waitForPage<MineProfileInfoFragment>()

        tap(edit.binding.layoutNickname)
        val nickname = waitForPage<MineProfileFieldEditFragment>()
        nickname.binding.firstEditText.setText("海风")
        tap(nickname.binding.secondTextView)
        saved("nickname saved") { backend.state.user(me.userId.toLong())!!.nickname == "海风" }

        tap(waitForPage<MineProfileInfoFragment>().binding.layoutSignature)
        val signature = waitForPage<MineProfileFieldEditFragment>()
        signature.binding.secondEditText.setText("今天也要开心")
        shot("field-edit")
        tap(signature.binding.secondTextView)
        saved("signature saved") { backend.state.user(me.userId.toLong())!!.signature == "今天也要开心" }

        val profile = waitForPage<MineProfileInfoFragment>()
        tap(profile.binding.layoutGender)
        tap(latestDialog().findViewById<TextView>(R.id.tvGenderMale))
        saved("gender saved") { backend.state.user(me.userId.toLong())!!.sex == 1 }

        // The avatar: a red photo picked in the album host is uploaded to the object store and becomes the profile's avatar.
        tap(profile.binding.layoutAvatar)
        com.dx.show.waitFor("the album opens") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(com.dx.show.ui.activities.MediaSelectorActivity::class.java.name, request.component!!.className)
        val photo = java.io.File(main.cacheDir, "avatar.png")
        val red = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 8) for (y in 0 until 8) red.setRGB(x, y, 0xFF0000)
        javax.imageio.ImageIO.write(red, "png", photo)
        val picked = LocalMedia.create().apply { path = photo.path; mimeType = "image/png" }
        shadowOf(main).receiveResult(request, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(picked)))
        waitLong("avatar saved") { backend.state.user(me.userId.toLong())!!.avatar.isNotBlank() }
        val avatar = backend.state.user(me.userId.toLong())!!.avatar
        assertArrayEquals(photo.readBytes(), CosStorage.bytes(backend.state, avatar))
        waitLong("the upload's loading closes") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        waitLong("the new avatar shows on the edit screen") { centrePixel(profile.binding.ivAvatar) == android.graphics.Color.RED }
        shot("edit-profile")

        // Back on the Mine tab: the new nickname and the red avatar show.
        tap(profile.binding.layoutBack)
        waitLong("the Mine tab shows again") { runCatching { mine().isResumed }.getOrDefault(false) }
        waitLong("the new nickname shows") { mine().binding.nickNameText.text.toString() == "海风" }
        waitLong("the new avatar shows") { centrePixel(mine().binding.userHeadView) == android.graphics.Color.RED }
        shot("mine-after-edit")
    }

    @Test fun myCollectionsShowAFavouredVideoOnOpening() {
        loginBySms(backend, "13800000076")
        runAsApp(Dispatchers.IO) { ContentRepository.toggleShortVideoFavorite(3001L, true) }
        openMineTab()
        tap(mine().binding.itemCollections)
        val page = waitForPage<MineCollectionsFragment>()
        waitShown({ page.requireView() }, "Morning on the lake")
        shot("collections")
        // The moments and dramas tabs, with nothing collected there.
        tap(page.binding.secondRelativeLayout)
        waitShown({ tab<com.dx.show.ui.fragments.mine.MineCollectionsSocialTabFragment>(page) }, main.getString(R.string.empty_content))
        shot("collections-moments")
        tap(page.binding.thirdRelativeLayout)
        waitShown({ tab<com.dx.show.ui.fragments.mine.MineCollectionsShortDramaTabFragment>(page) }, main.getString(R.string.empty_state_no_data))
        shot("collections-dramas")
    }

    @Test fun myHistoryShowsAWatchedVideoOnOpening() {
        loginBySms(backend, "13800000077")
        runAsApp(Dispatchers.IO) { UserBehaviorRepository.reportShortVideoBrowse(3001L, "9001", null) }
        openMineTab()
        tap(mine().binding.itemHistory)
        val page = waitForPage<MineHistoryFragment>()
        // A watched video shows as its cover and like count under the day it was watched.
        val today = java.time.LocalDate.now().toString()
        waitShown({ page.requireView() }, today)
        val history = androidx.lifecycle.ViewModelProvider(page)[com.dx.show.app.viewmodel.MineHistoryViewModel::class.java]
        assertEquals(listOf("3001"), history.videoStateFlow.value.items.filterIsInstance<app.model.FeedBlock.ContentBlock>().map { it.noteId })
        shot("history")
        tap(page.binding.secondRelativeLayout)
        waitShown({ tab<com.dx.show.ui.fragments.mine.MineHistorySocialTabFragment>(page) }, main.getString(R.string.empty_content))
        shot("history-moments")
        tap(page.binding.thirdRelativeLayout)
        waitShown({ tab<com.dx.show.ui.fragments.mine.MineHistoryShortDramaTabFragment>(page) }, main.getString(R.string.history_empty))
        shot("history-dramas")
    }

    @Test fun theMineTabCountsMyFansAndFollows() {
        val me = loginBySms(backend, "13800000074").userId.toLong()
        val fan = loginAs(backend, "13800000174").userId.toLong()
        runAsApp(Dispatchers.IO) { ContentRepository.updateFollowStatus(me, true) }
        loginAs(backend, "13800000074")
        runAsApp(Dispatchers.IO) { ContentRepository.updateFollowStatus(fan, true) }
        runAsApp(Dispatchers.IO) { publishVideoSuspend(PublishVideoRequest("My first clip", "media-74", "https://img.example/74.jpg"), "publish") }
        openMineTab()
        val counts = { mine().binding.let { listOf(it.followed.text.toString(), it.likeData.text.toString()) } }
        waitLong { counts() == listOf("1", "1") }
        assertEquals(listOf("1", "1"), counts())
        // My video is listed under my works as a full grid cell, shown when I scroll down to it.
        val row = { mine().view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.short_video_list)?.getChildAt(0) }
        waitLong("my video is listed") { row() != null }
        mine().binding.scrollView.scrollTo(0, mine().binding.authLayout.top)
        waitLong("my video's row shows at its full height") { row()!!.let { it.height > 100 && android.graphics.Rect().let { r -> it.getGlobalVisibleRect(r) && r.height() == it.height } } }
        shot("mine-counts")
        // The QR card shows my name and my code, with its scan and save actions.
        tap(mine().binding.ivMineQrCode)
        val card = waitForPage<com.dx.show.ui.fragments.MineBusinessCardFragment>()
        waitLong("my code is drawn") { card.binding.layoutSaveImage.isEnabled }
        shot("business-card")
    }

    @Test fun anotherUsersProfileListsTheirWorksOpensThemAndBlocksThem() {
        val me = loginBySms(backend, "13800000079").userId.toLong()
        val other = loginAs(backend, "13800000179").userId.toLong()
        runAsApp(Dispatchers.IO) { ContentRepository.updateFollowStatus(me, true) }
        // 21 moments, one more than a page: the oldest, published first, comes with the second page.
        runAsApp(Dispatchers.IO) { ContentRepository.publishMoment("山顶的云", 1, emptyList()) }
        for (n in 2..21) runAsApp(Dispatchers.IO) { ContentRepository.publishMoment("第${n}条动态", 1, emptyList()) }
        for ((n, title) in listOf("湖边的清晨", "雪山日落").withIndex()) {
            runAsApp(Dispatchers.IO) { publishVideoSuspend(PublishVideoRequest(title, "media-179-$n", "https://img.example/179-$n.jpg"), "publish") }
        }
        loginAs(backend, "13800000079")
        openMineTab()
        tap(mine().binding.layoutFansStat)
        val fans = waitForPage<UserRelationFragment>()
        waitShown({ fans.requireView() }, "用户0179")
        val row = fans.binding.relationList.findViewHolderForAdapterPosition(0)!!.itemView
        tap(ItemUserRelationBinding.bind(row).avatar)
        val profile = waitForPage<UserProfileFragment>()
        waitShown({ profile.requireView() }, "用户0179", "湖边的清晨", "雪山日落", "第21条动态")
        waitLong("no loading covers the profile") { Screens.shownDialogs(main).isEmpty() }
        assertEquals("one page of moments", 20, profile.binding.postList.adapter!!.itemCount)
        // Under the header, the two videos show side by side at their full height, the moments below them.
        val firstVideo = { profile.binding.likeList.findViewHolderForAdapterPosition(0)?.itemView }
        val scroll = profile.binding.scrollContainer
        waitLong("the first video shows at its full height") {
            scroll.scrollTo(0, profile.binding.likeList.top)
            firstVideo()!!.let { it.height > 100 && android.graphics.Rect().let { r -> it.getGlobalVisibleRect(r) && r.height() == it.height } }
        }
        shot("user-profile")
        // Scrolled to its end, the profile loads the next page of moments.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitLong("the second page of moments is listed") { profile.binding.postList.adapter!!.itemCount == 21 }
        frames()
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitShown({ profile.requireView() }, "山顶的云")
        shot("user-profile-more")
        // The oldest moment opens in its detail page.
        tap(profile.binding.postList.findViewHolderForAdapterPosition(20)!!.itemView)
        val moment = waitForPage<com.dx.show.ui.fragments.SocialDetailFragment>()
        waitShown({ moment.requireView() }, "山顶的云")
        shot("moment-opened")
        main.onBackPressedDispatcher.onBackPressed()
        // The newest video opens in the video page.
        val back = waitForPage<UserProfileFragment>()
        waitLong("the videos are listed again") { back.binding.likeList.findViewHolderForAdapterPosition(0) != null }
        back.binding.scrollContainer.scrollTo(0, 0)
        tap(back.binding.likeList.findViewHolderForAdapterPosition(0)!!.itemView)
        val video = waitForPage<com.dx.show.ui.fragments.FeedDetailFragment>()
        waitShown({ video.requireView() }, "雪山日落")
        shot("video-opened")
        main.onBackPressedDispatcher.onBackPressed()
        val again = waitForPage<UserProfileFragment>()
        tap(again.binding.editIcon)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        waitLong("blocked on the server") { runAsApp(Dispatchers.IO) { BlockRepository.isUserBlocked(other) } }
    }

    @Test fun aVisitorIsFollowedFromMyVisitorsPageAndBothViewerPagesGoBack() {
        val me = loginBySms(backend, "13800000078").userId.toLong()
        val visitor = loginAs(backend, "13800000178").userId.toLong()
        runAsApp(Dispatchers.IO) { UserBehaviorRepository.reportProfileVisit(me) }
        loginAs(backend, "13800000078")
        openMineTab()
        tapShown(mine().binding.itemVisitors)
        val page = waitForPage<MineVisitorsFragment>()
        waitShown({ page.requireView() }, "Visitors", "用户0178", "Follow")
        shot("visitors")
        tapShown(ItemMineVisitorBinding.bind(page.binding.rvGrid.getChildAt(0)).time)
        waitLong("the visitor is followed") { MineRoutes.isFollowing(backend.state, me, visitor) }
        waitShown({ page.requireView() }, "Following")
        shot("visitor-followed")
        // Each page's back control takes me back to the Mine tab.
        tapShown(page.binding.llFilterBar)
        waitLong("the Mine tab shows again") { runCatching { mine().isResumed }.getOrDefault(false) }
        tapShown(mine().binding.itemFrequentViewers)
        val frequent = waitForPage<com.dx.show.ui.fragments.MineFrequentViewersFragment>()
        waitShown({ frequent.requireView() }, main.getString(R.string.layout_mine_frequent_viewers))
        shot("frequent-viewers")
        tapShown(frequent.binding.imageView)
        waitLong("the Mine tab shows after Frequent viewers") { runCatching { mine().isResumed }.getOrDefault(false) }
    }

    @Test fun myRelationsPageFollowsBackSwitchesTabsUnfollowsAndGoesBack() {
        val me = loginBySms(backend, "13800000080").userId.toLong()
        val fan = listOf("13800000180", "13800000280").map { phone ->
            loginAs(backend, phone).userId.toLong().also { runAsApp(Dispatchers.IO) { ContentRepository.updateFollowStatus(me, true) } }
        }.first()
        val followed = loginAs(backend, "13800000380").userId.toLong()
        loginAs(backend, "13800000080")
        runAsApp(Dispatchers.IO) { ContentRepository.updateFollowStatus(followed, true) }
        openMineTab()
        tapShown(mine().binding.layoutFansStat)
        val page = waitForPage<UserRelationFragment>()
        waitShown({ page.requireView() }, "Fans and following", "Fans", "Following", "用户0180", "用户0280", "Follow back")
        shot("fans")
        tapShown(relationRow(page, "用户0180").title)
        waitLong("followed back") { MineRoutes.isFollowing(backend.state, me, fan) }
        waitLong("the fan shows as a friend") { relationRow(page, "用户0180").title.text.toString() == "Friends" }
        // The other fan is removed through their row's menu, after its confirmation.
        tapShown(relationRow(page, "用户0280").icon)
        val popup = { shadowOf(main.application).latestPopupWindow?.takeIf { it.isShowing }?.contentView }
        waitLong("the row menu opens") { popup()?.findViewById<View>(R.id.firstActionId)?.isShown == true }
        shot("row-menu")
        tapShown(popup()!!.findViewById(R.id.firstActionId))
        val confirm = { Screens.shownDialogs(main).firstNotNullOfOrNull { it.findViewById<View>(R.id.toast_first_text) } }
        waitLong("the removal asks to be confirmed") { confirm() != null }
        tap(confirm()!!)
        waitLong("the fan's row goes") { (0 until page.binding.relationList.childCount).none { relationRowAt(page, it).subtitle.text.toString() == "用户0280" } }
        tapShown(page.binding.footerLayout)
        waitShown({ page.requireView() }, "用户0380", "Unfollow")
        shot("following")
        tapShown(relationRow(page, "用户0380").title)
        waitLong("unfollowed") { !MineRoutes.isFollowing(backend.state, me, followed) }
        waitLong("the row offers to follow again") { relationRow(page, "用户0380").title.text.toString() == "Follow" }
        shot("unfollowed")
        tapShown(page.binding.arrowImage)
        waitLong("the Mine tab shows again") { runCatching { mine().isResumed }.getOrDefault(false) }
    }

    @Test fun myVideoIsDeletedFromMyWorks() {
        loginBySms(backend, "13800000441")
        val id = myReviewedVideo("Harbour at dusk")
        openMineTab()
        tapShown(shownWorksRow().findViewById(R.id.badge))
        shot("delete-confirm")
        tap(latestDialog().findViewById(R.id.toast_first_text))
        waitLong("the video leaves the server") { PublishRoutes.videos(backend.state).none { it.get("id").asLong == id } }
        waitLong("and my works") { worksRow()?.isShown != true }
    }

    @Test fun myVideoIsDeletedFromItsPagesMenu() {
        loginBySms(backend, "13800000442")
        val id = myReviewedVideo("Lighthouse at noon")
        openMineTab()
        tapShown(shownWorksRow())
        val page = waitForPage<com.dx.show.ui.fragments.FeedDetailFragment>()
        var more: View? = null
        waitLong("the owner's menu button shows") { more = com.dx.show.findView(page.requireView()) { it.id == R.id.feed_page_more && it.isShown }; more != null }
        tap(more!!)
        val menu = com.dx.show.databinding.PopupSocialDetailMenuBinding.bind(shadowOf(main.application).latestPopupWindow.contentView)
        Screens.screenshot(main, "works-video-owner-menu")
        tap(menu.secondOption)
        waitLong("the video leaves the server") { PublishRoutes.videos(backend.state).none { it.get("id").asLong == id } }
        waitLong("the page closes on the Mine tab") { runCatching { mine().isResumed }.getOrDefault(false) }
        waitLong("the video leaves my works") { worksRow()?.isShown != true }
    }

    /** A video of mine, published (the stand-in's review passes it at once; works rows open only reviewed videos). */
    private fun myReviewedVideo(title: String): Long =
        runAsApp(Dispatchers.IO) { publishVideoSuspend(PublishVideoRequest(title, "media-${title.length}", "https://img.example/c.jpg"), "publish") }.id!!

    /** The first row of my works on the Mine tab; null while the list shows none. */
    private fun worksRow(): View? = mine().view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.short_video_list)?.getChildAt(0)

    /** My works' first row, scrolled into view. */
    private fun shownWorksRow(): View {
        waitLong("my video is listed") { worksRow() != null }
        mine().binding.scrollView.scrollTo(0, mine().binding.authLayout.top)
        waitLong("its row shows") { worksRow()!!.isShown && worksRow()!!.height > 0 }
        return worksRow()!!
    }

    /** The row of [page]'s list that shows [name]. */
    private fun relationRow(page: UserRelationFragment, name: String): ItemUserRelationBinding =
        (0 until page.binding.relationList.childCount).map { relationRowAt(page, it) }.first { it.subtitle.text.toString() == name }

    private fun relationRowAt(page: UserRelationFragment, index: Int) = ItemUserRelationBinding.bind(page.binding.relationList.getChildAt(index))

    /** A user's tap on [view], which must be on screen and have a size. */
    private fun tapShown(view: View) {
        assertTrue("${view.javaClass.simpleName} is not on screen", view.isShown && view.width > 0 && view.height > 0)
        tap(view)
    }

    /** The view of [page]'s tab page of type [T]. */
    private inline fun <reified T : Fragment> tab(page: Fragment): View = page.childFragmentManager.fragments.first { it is T }.requireView()

    /** Waits, letting frames run (layout of pagers and lists), until [root] shows all [texts]. */
    private fun waitShown(root: () -> View, vararg texts: String) {
        waitLong { shownTexts(root()).containsAll(texts.toList()) }
        assertTrue("shown: ${shownTexts(root())}", shownTexts(root()).containsAll(texts.toList()))
    }

    /** Waits until the server holds an edit and the profile page's update has ended (the page ignores edits while one runs). */
    private fun saved(what: String, done: () -> Boolean) =
        waitLong(what) { done() && (current() as? MineProfileInfoFragment)?.viewModel?.loading?.value == false }

    /** Like waitFor, for up to 60 s (the requests of a whole screen), letting frames run meanwhile. */
    private fun waitLong(what: String = "", done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!runCatching(done).getOrDefault(false) && System.currentTimeMillis() < deadline) {
            frames()
            Thread.sleep(5)
        }
        if (what.isNotEmpty()) assertTrue(what, done())
    }

    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

    private fun shot(name: String) = Screens.settledScreenshot(main, name)

    private fun openMineTab() {
        main = mainScreen()
        tap(main.findViewById(R.id.main_tab_mine))
        waitLong("the Mine tab shows") { runCatching { mine().isResumed }.getOrDefault(false) }
    }

    private fun mine(): MineFragment {
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        val mainFragment = host.childFragmentManager.fragments.first { it.childFragmentManager.findFragmentByTag("f3") != null }
        return mainFragment.childFragmentManager.findFragmentByTag("f3")!!.childFragmentManager.fragments.first() as MineFragment
    }

    private fun current(): Fragment? =
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    private inline fun <reified F : Fragment> waitForPage(): F {
        waitLong("${F::class.simpleName} shows") { (current() as? F)?.isResumed == true }
        return current() as F
    }

    /** The colour at the centre of [view]'s drawable, or null while it shows none. */
    private fun centrePixel(view: android.widget.ImageView): Int? {
        val drawable = view.drawable ?: return null
        val bitmap = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888)
        val bounds = drawable.copyBounds()
        drawable.setBounds(0, 0, 16, 16)
        drawable.draw(android.graphics.Canvas(bitmap))
        drawable.bounds = bounds
        return bitmap.getPixel(8, 8)
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()!!



    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic fun startBackend() { backend = com.dx.show.startBackend() }

        @AfterClass @JvmStatic fun stopBackend() { backend.stop() }
    }
}
