package com.dx.show.mine

import com.dx.show.loginAs
import com.dx.show.loginBySms
import com.dx.show.runAsApp
import com.dx.show.waitFor

import android.os.Looper
import app.net.HttpClientFactory
import backend.BackendServer
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.SocialUserRepository
import com.dx.show.app.data.repository.UpdateUserProfileRequest
import com.dx.show.app.data.repository.UserProfileRepository
import com.dx.show.app.data.repository.UserRepository
import com.dx.show.app.data.repository.UserBehaviorRepository
import com.dx.show.foundation.FoundationTestApp
import com.dx.show.foundation.shownTexts
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dx.show.idleMain
import com.dx.show.tap
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.viewmodel.MineCollectionsViewModel
import com.dx.show.app.viewmodel.MineHistoryViewModel
import app.model.FeedBlock
import com.dx.show.ui.fragments.UserProfileFragment
import com.dx.show.ui.fragments.mine.MineInfoTabFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An edited nickname and signature are what the user info then reads; an edit with no field is refused before any request.
 * A visit to another user's profile is reported; that user's visitor list and the visitor's frequent list show it; a visit to oneself is not sent.
 * Another user's profile shows them and follows them.
 * The Mine tab's info page shows my nickname.
 * A short video I favourite is listed among my collected short videos.
 * A short video I watched is listed in my watch history. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class MineJobsTest {
    private val server = BackendServer.start()

    @Before fun start() {
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
    }

    @After fun stop() {
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
        CacheConfig.requestDeviceId = ""
        CacheConfig.fallbackDeviceId = ""
    }

    @Test fun aProfileVisitShowsInBothLists() {
        val host = loginBySms(server, "13800000011").userId.toLong()
        val visitor = loginAs(server, "13800000012").userId.toLong()
        assertFalse(runAsApp(Dispatchers.IO) { UserBehaviorRepository.reportProfileVisit(visitor) })
        runAsApp(Dispatchers.IO) { UserBehaviorRepository.reportProfileVisit(host) }
        val frequent = runAsApp(Dispatchers.IO) { SocialUserRepository.fetchFrequentUsers() }
        assertEquals(listOf(host), frequent.flatMap { day -> day.users.map { it.userId } })
        loginAs(server, "13800000011")
        val visitors = runAsApp(Dispatchers.IO) { SocialUserRepository.fetchVisitors() }
        assertEquals(listOf(visitor), visitors.map { it.visitor?.userId })
    }

    @Test fun aProfileEditIsReadBack() {
        loginBySms(server, "13800000013")
        assertEquals(1, runAsApp(Dispatchers.IO) { UserProfileRepository.updateProfile(UpdateUserProfileRequest(nickname = "新昵称", signature = "你好")) }.auditStatus)
        val info = runAsApp(Dispatchers.IO) { UserRepository.getUserInfo() }
        assertEquals("新昵称" to "你好", info.nickname to info.signature)
        assertEquals("资料内容不能为空", runCatching { runAsApp(Dispatchers.IO) { UserProfileRepository.updateProfile(UpdateUserProfileRequest()) } }.exceptionOrNull()?.message)
    }


    /** Hosts [page] as the main graph hosts its destinations: a fragment with its arguments in an AppCompat activity. */
    private fun <F : Fragment> open(page: F, args: Bundle): F {
        page.arguments = args
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        idleMain()
        return page
    }


    private fun following(target: String): Boolean = runAsApp(Dispatchers.IO) { ContentRepository.fetchFollowStatus(target.toLong()) }.following

    @Test fun anotherUsersProfileShowsThemAndFollowsThem() {
        val other = loginBySms(server, "13800000031").userId
        loginAs(server, "13800000032")
        val page = open(UserProfileFragment(), UserProfileFragment.createArgs("", other))
        waitFor("profile name shown") { "用户0031" in shownTexts(page.requireView()) }
        tap(page.binding.scoreText)
        waitFor("followed on the server") { following(other) }
    }

    @Test fun aFavouredShortVideoIsCollected() {
        loginBySms(server, "13800000037")
        assertTrue(runAsApp(Dispatchers.IO) { ContentRepository.toggleShortVideoFavorite(5001L, true) })
        val viewModel = MineCollectionsViewModel()
        viewModel.refreshShortVideos(forceRefresh = true)
        waitFor("collections loaded") { viewModel.shortVideoState.value.hasLoaded }
        assertEquals(listOf("5001"), viewModel.shortVideoState.value.items.map { it.id })
    }

    @Test fun theMineInfoTabShowsMyNickname() {
        loginBySms(server, "13800000039")
        val host = open(TabHost(), Bundle())
        val tab = MineInfoTabFragment()
        host.childFragmentManager.beginTransaction().add(host.requireView().id, tab).commitNow()
        waitFor("nickname shown") { "用户0039" in shownTexts(tab.requireView()) }
    }

    @Test fun aWatchedShortVideoIsInMyHistory() {
        loginAs(server, "13800000041")
        // 3001: a video of the server's catalogue, by its user 9001 (a history lists only videos that still exist)
        assertTrue(runAsApp(Dispatchers.IO) { UserBehaviorRepository.reportShortVideoBrowse(3001L, "9001", null) })
        val viewModel = MineHistoryViewModel()
        viewModel.refreshVideo(forceRefresh = true)
        waitFor("history loaded") { viewModel.videoStateFlow.value.hasLoaded }
        assertEquals(listOf("3001"), viewModel.videoStateFlow.value.items.filterIsInstance<FeedBlock.ContentBlock>().map { it.noteId })
    }

    /** Stands where MineFragment's pager holds its tabs: a parent page with a container. */
    class TabHost : Fragment() {
        override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, state: Bundle?) =
            android.widget.FrameLayout(inflater.context).apply { id = android.view.View.generateViewId() }
    }
}
