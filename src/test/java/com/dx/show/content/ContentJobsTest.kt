/*
 * Exercises short dramas, moments, video comments, search and smart answers against a
 * BackendServer that each test instance starts, signed in as a default user from @Before. Some
 * tests call view models and repositories directly; others host one fragment in a bare themed
 * activity through show; those run with the App application and native graphics start MainActivity
 * through startMain and tap through it, finding resumed fragments by searching the navigation
 * host's fragment tree. The file's own waitFor polls a condition while moving the main looper's
 * clock, and switchTo changes the signed-in user so a step can act as another viewer. After each
 * test the main screen is destroyed if one was started, the session ends, the server stops and
 * device ids are cleared.
 */
package com.dx.show.content

import com.dx.show.runAsApp
import com.dx.show.app.adapter.HomeSearchResultAdapter
import com.dx.show.app.data.repository.SearchHistoryRepository
import com.dx.show.ui.fragments.HomeSearchFragment
import com.dx.show.ui.fragments.FeedDetailFragment
import com.dx.show.loginBySms
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.R
import com.dx.show.app.adapter.ShortDramaAdapter
import com.dx.show.app.adapter.ShortDramaRankAdapter
import com.dx.show.ui.fragments.home.ShortDramaRankFragment
import com.dx.show.ui.fragments.FeedCommentFragment
import com.dx.show.ui.fragments.home.ShortDramaNewFragment
import android.view.inputmethod.EditorInfo
import com.dx.show.ui.fragments.home.ShortDramaPlayerFragment
import app.model.ShortDramaItem
import org.robolectric.Robolectric
import java.time.Duration
import app.model.MessageRole
import app.net.HttpClientFactory
import backend.BackendServer
import com.dx.show.app.core.util.mapCardModelPage
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.app.viewmodel.PritaRixViewModel
import com.dx.show.app.viewmodel.ShortDramaCommentViewModel
import com.dx.show.app.viewmodel.SocialDetailReplyTarget
import com.dx.show.app.viewmodel.SocialDetailViewModel
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.model.entities.MomentMediaRequest
import com.dx.show.app.viewmodel.ShortDramaTabsViewModel
import com.dx.show.app.viewmodel.SocialViewModel
import com.dx.show.app.adapter.FriendMomentsAdapter
import com.dx.show.ui.fragments.FriendMomentsFragment
import android.view.View
import com.dx.show.foundation.FoundationTestApp
import com.dx.show.Screens
import com.dx.show.app.App
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.fragments.home.ShortDramaPageFragment
import androidx.navigation.fragment.NavHostFragment
import app.logging.ClickUtils
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The drama tabs and the drama list of a tab come from the server, newest first, page by page; the
 * new-dramas page shows them.
 * The player pages through the dramas handed in, loads the opened one's episode, and a favourite sticks.
 * A comment on an episode shows at the top of its list, a reply to it shows under it, and another viewer
 * reads both.
 * The moments tab shows everyone's moments newest first, and a like from it reaches the server.
 * A comment sent from a video's comment panel tops its list, and another viewer's panel lists it; the panel's
 * views tab lists who watched the video.
 * A moment's detail shows its likes and its comment thread to another viewer; on my moment's page a comment is
 * liked, mine deleted, then the moment.
 * The friend moments page shows my friends' moments and not a stranger's; a comment written under one
 * joins its thread.
 * The keyword handed in by feed detail is searched; its videos are listed and it joins the history.
 * A video opened by its id shows its detail, and a like on its page sticks on the server.
 * A smart-answer question streams its reply into the conversation; the next question is sent with the
 * earlier round as context.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class ContentJobsTest {
    /**
     * A new server per test instance, so catalogue changes a test makes, such as an added drama or
     * a raised play count, do not reach other tests.
     */
    private val server = BackendServer.start()

    private var mainScreen: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    /** Starts the main screen as a launcher tap does once signed in. */
    private fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { mainScreen = it }.setup().get()

    @Before fun start() {
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
        // Every test begins signed in as this user; tests that need others change user with
        // switchTo.
        login("13800000031")
    }

    @After fun stop() {
        // The main screen ends with its test, so no page of it reacts to the next test's content.
        mainScreen?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // The session ends after the main screen is torn down and before the server stops; the
        // device ids are then cleared.
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
        CacheConfig.requestDeviceId = ""
        CacheConfig.fallbackDeviceId = ""
    }

    /**
     * Polls done for up to 20 seconds of wall time. It returns without failing when time runs out,
     * leaving the failure to the assertion that follows each call.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // The main clock moves on too, so delayed work (minimum loading times) runs.
            com.dx.show.idleMainFor(20)
            // Between polls the test thread also sleeps 5 ms of real time, for work running on
            // other threads.
            Thread.sleep(5)
        }
        // A last drain runs whatever the change that ended the wait posted to the main thread.
        com.dx.show.idleMain()
    }

    private fun login(phone: String) {
        loginBySms(server, phone)
    }

    @Test fun dramaTabsAndTabListsComeFromTheServer() {
        val tabs = ShortDramaTabsViewModel()
        // ensureLoaded starts the load; hasLoaded ends the wait, and the tab names are then
        // checked in order.
        tabs.ensureLoaded()
        waitFor { tabs.state.value.hasLoaded }
        assertEquals(listOf("推荐", "都市", "古装"), tabs.state.value.tabs.map { it.tabName })

        // The second tab's id is used to page through its dramas.
        val city = tabs.state.value.tabs[1].id
        // A page size of 1 makes paging visible: the first page holds one drama and reports a next
        // page.
        val first = runAsApp(Dispatchers.IO) { DramaRepository.getDramaList(tabId = city, size = 1) }.mapCardModelPage()
        assertEquals(listOf("归途"), first.records.map { it.title })
        assertTrue(first.hasNext)
        // The second page is asked for from the first page's next cursor time and id, and holds
        // the tab's last drama.
        val second = runAsApp(Dispatchers.IO) {
            DramaRepository.getDramaList(tabId = city, cursorTime = first.nextCursorTime, cursorId = first.nextCursorId, size = 1)
        }
        assertEquals(listOf("晚高峰"), second.records.map { it.title })
        assertFalse(second.hasNext)
    }

    @Test fun theNewDramasPageShowsTheCatalogueNewestFirst() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_Dxshow) }.setup().get()
        val page = ShortDramaNewFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val list = page.requireView().findViewById<RecyclerView>(R.id.list_view)
        // Four dramas are expected, newest first as the server lists them.
        waitFor { (list.adapter as? ShortDramaAdapter)?.itemCount == 4 }
        val shown = (list.adapter as ShortDramaAdapter).currentList
        assertEquals(listOf("归途", "长安月下", "晚高峰", "江湖夜雨"), shown.map { it.title })

        // Back from a screen opened over it (its view made again), the page shows the dramas again.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, androidx.fragment.app.Fragment())
            .addToBackStack(null).commit()
        waitFor { page.view == null }
        activity.supportFragmentManager.popBackStack()
        // again looks the list up anew each time, since the recreated view has a new RecyclerView
        // and adapter.
        fun again() = page.view?.findViewById<RecyclerView>(R.id.list_view)?.adapter as? ShortDramaAdapter
        waitFor { again()?.itemCount == 4 }
        assertEquals(listOf("归途", "长安月下", "晚高峰", "江湖夜雨"), again()?.currentList?.map { it.title })
    }

    /** The drama ranking, refreshed after one drama's play count has grown past the others, shows each row at its new place. */
    @Test fun aRefreshedDramaRankingShowsEachRowsNewPlace() {
        val page = show(ShortDramaRankFragment())
        val list = page.requireView().findViewById<RecyclerView>(R.id.rank_list)
        fun rows(): List<String> {
            // rows lays the list out at 320 by 4000 pixels so that each of the four rows has a
            // view holder whose rank and name can be read.
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 320, 4000)
            return (0 until list.adapter!!.itemCount).map { (list.findViewHolderForAdapterPosition(it) as ShortDramaRankAdapter.RankViewHolder).binding.run { "${textRankNumber.text} ${textName.text}" } }
        }
        waitFor { (list.adapter as? ShortDramaRankAdapter)?.itemCount == 4 }
        assertEquals(listOf("1 长安月下", "2 江湖夜雨", "3 归途", "4 晚高峰"), rows())
        // Drama 503's play count is raised to 400000 straight in the catalogue; after the refresh
        // it leads, so the row that read 4 before now reads 1 and the others each move down one.
        server.state.catalogue.getAsJsonArray("dramas").first { it.asJsonObject["id"].asLong == 503L }.asJsonObject.addProperty("playCount", 400000)
        // autoRefresh starts the refresh layout's own refresh, as a pull would.
        page.requireView().findViewById<com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout>(R.id.refresh_load_layout).autoRefresh()
        // Waiting for the new first title shows the refreshed list has arrived before the rows are
        // read.
        waitFor { (list.adapter as ShortDramaRankAdapter).currentList.first().title == "晚高峰" }
        assertEquals(listOf("1 晚高峰", "2 长安月下", "3 江湖夜雨", "4 归途"), rows())
    }

    @Test fun thePlayerLoadsTheOpenedEpisodeAndKeepsItsFavourite() {
        // The player is given two dramas and opened at index 1; the second drama asks for its
        // episode 3, so the loaded page must be that episode.
        val player = show(ShortDramaPlayerFragment().apply {
            arguments = ShortDramaPlayerFragment.newInstance(
                listOf(ShortDramaItem(id = "501", episodeCount = 24), ShortDramaItem(id = "502", episodeCount = 36, currentEpisode = 3)), 1
            )
        })
        val pages = ShortDramaPlayerFragment.getPagerAdapter(player)
        // A non-blank video URL on page 1 marks its episode as loaded.
        waitFor { pages.getItemAt(1)?.videoUrl?.isNotBlank() == true }
        assertEquals(1, ShortDramaPlayerFragment.getSelectedPosition(player))
        val episode = pages.getItemAt(1)!!
        assertEquals(Triple(3, 502_003L, "https://app.example/drama/502/3.mp4"), Triple(episode.currentEpisode, episode.episodeVideoId, episode.videoUrl))
        assertEquals("长安月下", episode.title)

        // The favourite is set through the player; an empty collectJobs means its request has
        // ended, and the server's play info for that episode must then report it favourited.
        player.setDramaCollected(episode, true)
        waitFor { player.collectJobs.isEmpty() }
        assertEquals(true, runAsApp(Dispatchers.IO) { DramaRepository.getPlayInfo(502, 3) }.episode?.favorited)
    }

    /** From the main screen: a drama never watched, tapped in the drama tab's list, loads the episode the server starts it at. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun aDramaNeverWatchedOpensAtTheServersEpisode() {
        // Native graphics are set up before the app starts, for the screenshots this test takes.
        Screens.initNativeGraphics()
        // The player posts a frame callback every frame: frames run as the test moves the clock, not on their own.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        val main = startMain()
        // The bottom tab exists only once the main screen has built its views.
        waitFor { main.findViewById<View>(R.id.main_tab_video) != null }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        // ClickUtils keeps the last click time; resetting it keeps the click below from being
        // measured against an earlier one.
        ClickUtils.lastClickTime = 0
        main.findViewById<View>(R.id.main_tab_video).performClick()
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // find searches depth first through child fragment managers for a resumed fragment of the
        // type; a fragment that does not match, or is not resumed, has its own children searched.
        fun <T> find(type: Class<T>, fm: androidx.fragment.app.FragmentManager = host.childFragmentManager): T? =
            fm.fragments.firstNotNullOfOrNull { f -> if (type.isInstance(f) && f.isResumed) type.cast(f) else find(type, f.childFragmentManager) }
        var list: RecyclerView? = null
        // The list shows skeleton rows while it loads; the dramas' own adapter replaces them.
        waitFor { list = find(ShortDramaPageFragment::class.java)?.view?.findViewById(R.id.list_view); list?.adapter is com.dx.show.app.adapter.ShortDramaAdapter && list!!.adapter!!.itemCount > 0 }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        // One second of main-thread time passes so the list settles before the screenshot.
        com.dx.show.idleMainFor(1_000)
        Screens.screenshot(main, "drama-list")
        // If the first row has no view holder, the list has not been laid out; a layout at 320 by
        // 400 gives it one.
        if (list!!.findViewHolderForAdapterPosition(0) == null) {
            list!!.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            list!!.layout(0, 0, 320, 400)
        }
        ClickUtils.lastClickTime = 0
        list!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var player: ShortDramaPlayerFragment? = null
        // The wait keeps looking the player up, as it appears only after the click's navigation,
        // and ends when the selected page has a video URL.
        waitFor {
            player = find(ShortDramaPlayerFragment::class.java)
            player?.let { ShortDramaPlayerFragment.getPagerAdapter(it).getItemAt(ShortDramaPlayerFragment.getSelectedPosition(it)) }?.videoUrl?.isNotBlank() == true
        }
        val episode = ShortDramaPlayerFragment.getPagerAdapter(player!!).getItemAt(ShortDramaPlayerFragment.getSelectedPosition(player!!))!!
        // A drama never watched opens at the episode the server names, the first one here.
        assertEquals("归途" to 1, episode.title to episode.currentEpisode)
        Screens.screenshot(main, "drama-player")
    }

    /** From the main screen: in a 13-episode drama of the test's own, episode 10 picked in the episode sheet before the sheet
     * has its episodes plays, then episode 6; a Like and a Save on it show their counts at once and keep them. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun anEpisodePickedInTheSheetPlays() {
        Screens.initNativeGraphics()
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        // A 13-episode drama is added to the catalogue before the main screen starts; the test
        // expects it as the first row of the drama list.
        server.state.catalogue.getAsJsonArray("dramas").add(com.google.gson.JsonParser.parseString("""{"id": 509, "title": "Lighthouse Keeper",
            "coverUrl": "https://app.example/drama/509/cover.jpg", "primaryCategory": 1, "primaryCategoryName": "都市", "plotTags": [],
            "totalEpisodeCount": 13, "updateEpisodeCount": 13, "playCount": 1, "likeCount": 0, "introduction": "A keeper and his lamp.",
            "publishTime": "2026-12-16 10:00:00"}"""))
        val main = startMain()
        waitFor { main.findViewById<View>(R.id.main_tab_video) != null }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        com.dx.show.tap(main.findViewById(R.id.main_tab_video))
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        fun <T> find(type: Class<T>, fm: androidx.fragment.app.FragmentManager = host.childFragmentManager): T? =
            fm.fragments.firstNotNullOfOrNull { f -> if (type.isInstance(f) && f.isResumed) type.cast(f) else find(type, f.childFragmentManager) }
        var list: RecyclerView? = null
        // The list is ready once the drama adapter has a laid-out first row.
        waitFor { list = find(ShortDramaPageFragment::class.java)?.view?.findViewById(R.id.list_view); list?.adapter is ShortDramaAdapter && list!!.findViewHolderForAdapterPosition(0) != null }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        com.dx.show.tap(list!!.findViewHolderForAdapterPosition(0)!!.itemView)
        var player: ShortDramaPlayerFragment? = null
        fun playing() = player?.let { ShortDramaPlayerFragment.getPagerAdapter(it).getItemAt(ShortDramaPlayerFragment.getSelectedPosition(it)) }
        waitFor { player = find(ShortDramaPlayerFragment::class.java); playing()?.videoUrl?.isNotBlank() == true }
        // The first row opens the added drama at episode 1.
        assertEquals("Lighthouse Keeper" to 1, playing()!!.title to playing()!!.currentEpisode)
        // The page settles (its first episode's progress and play info) before the user opens the sheet.
        com.dx.show.idleMainFor(1_000)
        // The page's player has the episode's address; its display view sits in the page's video container.
        fun loaded() = player!!.videoPlayer.snapshot.videoKey
        fun video() = player!!.playerDisplayView.parent as? View
        // The pages rebind as the player reports (a cross-fade each): taps and counts wait for it to end.
        fun settled() = (player!!.binding.pager.getChildAt(0) as RecyclerView).itemAnimator?.isRunning != true
        // Episode 1's address reaching the player, with its display view inside the video
        // container, shows the page is playing.
        waitFor { loaded().endsWith("https://app.example/drama/509/1.mp4") }
        assertEquals(R.id.container_video to true, video()?.id to loaded().endsWith("https://app.example/drama/509/1.mp4"))
        // The first time the sheet opens, a thread takes the stand-in's state lock as the sheet adds its range's tab, just
        // before it asks for the range's episodes, and keeps it until episode 10 has been tapped.
        val tabs = player!!.requireView().findViewById<android.view.ViewGroup>(R.id.ll_first_list)
        // release is counted down only after episode 10 has been tapped; the thread below waits on
        // it while holding the server's state lock.
        val release = java.util.concurrent.CountDownLatch(1)
        tabs.setOnHierarchyChangeListener(object : android.view.ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                // The listener removes itself first, so only the first tab added starts the
                // holding thread.
                tabs.setOnHierarchyChangeListener(null)
                val held = java.util.concurrent.CountDownLatch(1)
                // held is counted down from inside the synchronized block, so when held.await
                // returns the lock is already taken and the sheet goes on while the server is
                // held.
                kotlin.concurrent.thread(isDaemon = true) { synchronized(server.state) { held.countDown(); release.await() } }
                held.await()
            }
            override fun onChildViewRemoved(parent: View?, child: View?) = Unit
        })
        var episodes: View? = null
        // The episodes button is looked up anew on each poll, and counts only once shown.
        waitFor { episodes = player!!.view?.findViewById<View>(R.id.container_episodes)?.takeIf { it.isShown }; episodes != null }
        com.dx.show.tap(episodes!!)
        val grid = player!!.requireView().findViewById<RecyclerView>(R.id.rv_episode)
        // Position 9 is episode 10; the grid must have its holder and no item animation running
        // before the tap.
        waitFor { grid.findViewHolderForAdapterPosition(9) != null && grid.itemAnimator?.isRunning != true }
        com.dx.show.tap(grid.findViewHolderForAdapterPosition(9)!!.itemView)
        // The page must show episode 10 of 13 while the server is still held.
        waitFor { "10/13" in com.dx.show.foundation.shownTexts(player!!.requireView()) }
        assertTrue("the page goes to episode 10", "10/13" in com.dx.show.foundation.shownTexts(player!!.requireView()))
        // Only now is the lock let go, so the held requests can finish.
        release.countDown()
        waitFor { loaded().endsWith("https://app.example/drama/509/10.mp4") }
        assertEquals(10 to true, playing()!!.currentEpisode to loaded().endsWith("https://app.example/drama/509/10.mp4"))
        // The late episodes were dropped with the sheet; opened again, it asks for its ranges and episodes anew.
        val firstTab = tabs.getChildAt(0)
        waitFor { episodes = player!!.view?.findViewById<View>(R.id.container_episodes)?.takeIf { it.isShown }; episodes != null }
        com.dx.show.tap(episodes!!)
        // The reopened sheet must have new tab views, all 13 episodes, a height, and a holder at
        // position 5, which is episode 6, with animations done.
        waitFor { tabs.getChildAt(0) !== firstTab && grid.adapter?.itemCount == 13 && grid.height > 0 && grid.findViewHolderForAdapterPosition(5) != null && grid.itemAnimator?.isRunning != true }
        Screens.settledScreenshot(main, "episode-sheet")
        var six: View? = null
        waitFor { six = grid.findViewHolderForAdapterPosition(5)?.itemView; six != null }
        assertTrue("6" in com.dx.show.foundation.shownTexts(six!!))
        // The page's play-info answer is held (the stand-in's state lock) until the page shows the episode, so the
        // user's Like and Save land while it is on its way, as on a slow network.
        val picked = player!!.generation
        // The test thread holds the server's state lock through the tap and the wait while waitFor
        // keeps running the main looper; the page must show episode 6 and generation must be at
        // least two past its earlier value.
        synchronized(server.state) {
            com.dx.show.tap(six!!)
            waitFor { player!!.generation >= picked + 2 && "6/13" in com.dx.show.foundation.shownTexts(player!!.requireView()) }
        }
        // Out of the lock, the playing item is episode 6 with its address.
        assertEquals(6 to "https://app.example/drama/509/6.mp4", playing()!!.currentEpisode to playing()!!.videoUrl)
        // Episode 6 takes the player's address; the refused media licence shows on the page as the playback error.
        val refused = "Tencent media license load failed"
        // The refusal text is looked for in the parent of the video container, where the page
        // shows the playback error.
        waitFor { loaded().endsWith("https://app.example/drama/509/6.mp4") && refused in com.dx.show.foundation.shownTexts(video()!!.parent as View) && settled() }
        assertEquals(R.id.container_video to true, video()!!.id to (refused in com.dx.show.foundation.shownTexts(video()!!.parent as View)))
        Thread.sleep(300)
        val page = player!!.requireView()
        com.dx.show.tap(page.findViewById(R.id.image_like))
        com.dx.show.tap(page.findViewById(R.id.image_collect))
        // Both job lists empty means the Like and Save requests have ended.
        waitFor { player!!.likeJobs.isEmpty() && player!!.collectJobs.isEmpty() }
        com.dx.show.idleMainFor(1_000)
        waitFor { settled() }
        // The counts are read only once the pages have settled, so they come from the final bind.
        val counts = listOf(R.id.text_like_count, R.id.text_collect_count).map { page.findViewById<android.widget.TextView>(it).text.toString() }
        assertEquals("Like and Save of episode 6 show 1 each", listOf("1", "1"), counts)
        Screens.settledScreenshot(main, "episode-six")
        // The sheet opened again shows the playing mark on episode 6, the one picked, and no longer on episode 1.
        waitFor { episodes = player!!.view?.findViewById<View>(R.id.container_episodes)?.takeIf { it.isShown }; episodes != null }
        com.dx.show.tap(episodes!!)
        // mark finds the playing mark in the grid row at a position; null when that row has no
        // holder.
        fun mark(position: Int) = grid.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(R.id.episode_animation)
        // The wait needs episode 6's mark shown and episode 1's row present with its mark hidden,
        // since a missing row gives null rather than false.
        waitFor { grid.isShown && mark(5)?.isShown == true && mark(0)?.isShown == false && grid.itemAnimator?.isRunning != true }
        assertTrue("episode 6 shows the playing mark", mark(5)!!.isShown && mark(5)!!.width > 0)
        assertFalse("episode 1 shows none", mark(0)!!.isShown)
        Screens.settledScreenshot(main, "episode-sheet-playing")
        // A tap on the content view closes the sheet, which the grid hiding confirms.
        com.dx.show.tap(player!!.binding.contentView)
        waitFor { !grid.isShown }
        // The episode's comment panel opens over the player, its count at the top, its input at the bottom.
        com.dx.show.tap(page.findViewById(R.id.image_comment))
        val none = main.getString(R.string.feed_comment_no_comments)
        // panel looks for the comment fragment among the player's child fragments and returns its
        // view, null until it is added.
        fun panel() = player!!.childFragmentManager.fragments.firstOrNull { it is com.dx.show.ui.fragments.home.ShortDramaCommentFragment }?.view
        // The empty-comments text in the panel marks that it has loaded; this drama has no
        // comments.
        waitFor { panel()?.let { none in com.dx.show.foundation.shownTexts(it) } == true }
        assertTrue("the panel says it has no comments yet", none in com.dx.show.foundation.shownTexts(panel()!!))
        Screens.settledScreenshot(main, "drama-comments")
    }

    /** The episode sheet opened on one drama and then on the next page's drama marks the episode the next drama plays,
     * and no longer the first drama's. */
    @Test fun theEpisodeSheetOfTheNextDramaMarksOnlyItsOwnEpisode() {
        // Opened at index 0 this time: drama 501 plays first, with no episode asked for.
        val player = show(ShortDramaPlayerFragment().apply {
            arguments = ShortDramaPlayerFragment.newInstance(
                listOf(ShortDramaItem(id = "501", episodeCount = 24), ShortDramaItem(id = "502", episodeCount = 36, currentEpisode = 3)), 0
            )
        })
        val pages = ShortDramaPlayerFragment.getPagerAdapter(player)
        waitFor { pages.getItemAt(0)?.videoUrl?.isNotBlank() == true }
        // The pager's first child is its inner RecyclerView; episodesOf finds the episodes button
        // on a page's view holder.
        val pageList = player.binding.pager.getChildAt(0) as RecyclerView
        fun episodesOf(position: Int) = pageList.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(R.id.container_episodes)
        val grid = player.requireView().findViewById<RecyclerView>(R.id.rv_episode)
        fun mark(position: Int) = grid.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(R.id.episode_animation)
        com.dx.show.tap(episodesOf(0)!!)
        // The first drama's sheet lists its 24 episodes and marks position 0, episode 1.
        waitFor { grid.adapter?.itemCount == 24 && mark(0)?.visibility == View.VISIBLE && grid.itemAnimator?.isRunning != true }
        assertEquals("the first drama's sheet marks its episode 1", View.VISIBLE, mark(0)!!.visibility)
        com.dx.show.tap(player.binding.contentView)
        // The pager moves to the next drama without a smooth scroll.
        player.binding.pager.setCurrentItem(1, false)
        waitFor { ShortDramaPlayerFragment.getSelectedPosition(player) == 1 && episodesOf(1) != null }
        com.dx.show.tap(episodesOf(1)!!)
        // The next drama's sheet must show 30 episodes and a row at position 2, episode 3, the one
        // it was handed.
        waitFor { grid.isShown && grid.adapter?.itemCount == 30 && mark(2) != null && grid.itemAnimator?.isRunning != true }
        assertEquals("the next drama's sheet marks its episode 3", View.VISIBLE, mark(2)!!.visibility)
        assertEquals("and not episode 1", View.GONE, mark(0)!!.visibility)
    }

    /** From the main screen: a moment in the social tab opens its detail with its likes; a liker's avatar lists everyone who liked it. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun aMomentsDetailOpensTheListOfItsLikers() {
        Screens.initNativeGraphics()
        // The moment is published and liked by the default user, then liked by a second user, so
        // it has two likers.
        val moment = publish("Picnic by the river")
        runAsApp(Dispatchers.IO) { ContentRepository.toggleMomentLike(moment, true) }
        switchTo("13800000039")
        runAsApp(Dispatchers.IO) { ContentRepository.toggleMomentLike(moment, true) }
        val main = startMain()
        ClickUtils.lastClickTime = 0
        // Clicking the social tab's first row, the moment just published, opens its detail.
        socialTab(main).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var detail: com.dx.show.ui.fragments.SocialDetailFragment? = null
        // The detail counts as loaded once its liker list has a row at position 1, which two
        // likers give.
        waitFor {
            detail = find(main, com.dx.show.ui.fragments.SocialDetailFragment::class.java)
            detail?.view?.findViewById<RecyclerView>(R.id.secondList)?.findViewHolderForAdapterPosition(1) != null
        }
        assertTrue("Picnic by the river" in com.dx.show.foundation.shownTexts(detail!!.requireView()))
        Screens.screenshot(main, "moment-detail")
        // Another's moment: its menu offers share, report and copy link, no delete.
        com.dx.show.tap(detail!!.requireView().findViewById(app.resources.ResourceIds.secondIcon))
        val menu = shadowOf(main.application).latestPopupWindow
        assertEquals(listOf(R.string.share_action, R.string.toast_app_global_report, R.string.layout_social_detail_copy_link).map(main::getString),
            com.dx.show.foundation.shownTexts(menu.contentView))
        Screens.settledScreenshot(main, "moment-menu")
        menu.dismiss()
        var liker: View? = null
        // The first liker's avatar row is clicked after resetting the click time.
        waitFor { liker = detail!!.requireView().findViewById<RecyclerView>(R.id.secondList).findViewHolderForAdapterPosition(0)?.itemView; liker != null }
        ClickUtils.lastClickTime = 0
        liker!!.performClick()
        var likers: com.dx.show.ui.fragments.SocialLikeUsersFragment? = null
        // The likers page must list both users.
        waitFor {
            likers = find(main, com.dx.show.ui.fragments.SocialLikeUsersFragment::class.java)
            (likers?.view?.findViewById<RecyclerView>(R.id.likeUsersList)?.adapter?.itemCount ?: 0) == 2
        }
        Screens.screenshot(main, "moment-likers")
        assertEquals(2, likers!!.view!!.findViewById<RecyclerView>(R.id.likeUsersList).adapter!!.itemCount)
    }

    /** From the main screen: on my moment's page I like another's comment (its count shows 1), delete my own comment,
     * then delete the moment from its menu; each leaves the server, and the moment leaves the moments tab. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun onMyMomentsPageACommentIsLikedMineIsDeletedThenTheMoment() {
        Screens.initNativeGraphics()
        // The first user publishes the moment and a comment of their own; a second user adds a
        // comment whose id is kept; the author then signs in again and opens the main screen.
        switchTo("13800000433")
        val moment = publish("Lantern night")
        runAsApp(Dispatchers.IO) { ContentRepository.publishMomentComment(moment, "Mine to delete") }
        switchTo("13800000434")
        val theirs = runAsApp(Dispatchers.IO) { ContentRepository.publishMomentComment(moment, "Lovely lights") }.id!!
        switchTo("13800000433")
        val main = startMain()
        val feed = socialTab(main)
        ClickUtils.lastClickTime = 0
        feed.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var detail: com.dx.show.ui.fragments.SocialDetailFragment? = null
        waitFor { detail = find(main, com.dx.show.ui.fragments.SocialDetailFragment::class.java); detail?.view != null }
        val comments = detail!!.requireView().findViewById<RecyclerView>(app.resources.ResourceIds.thirdList)
        // row looks only at the comment views currently attached, returning the first whose shown
        // text contains the given text.
        fun row(text: String) = (0 until comments.childCount).map(comments::getChildAt).firstOrNull { text in com.dx.show.foundation.shownTexts(it) }
        waitFor { row("Lovely lights") != null && row("Mine to delete") != null }
        // In the other user's row, tapping avatarBadge must make nameText read 1, the like count.
        com.dx.show.tap(row("Lovely lights")!!.findViewById(app.resources.ResourceIds.avatarBadge))
        waitFor { row("Lovely lights")!!.findViewById<android.widget.TextView>(app.resources.ResourceIds.nameText).text.toString() == "1" }
        assertEquals("1", row("Lovely lights")!!.findViewById<android.widget.TextView>(app.resources.ResourceIds.nameText).text.toString())
        Screens.settledScreenshot(main, "comment-liked")
        // Tapping timeText in the author's own comment row deletes it, and the row disappears.
        com.dx.show.tap(row("Mine to delete")!!.findViewById(app.resources.ResourceIds.timeText))
        waitFor { row("Mine to delete") == null }
        // The server keeps only the other user's comment.
        assertEquals(listOf(theirs), backend.ContentRoutes.comments(server.state, 2, moment).map { it.get("id").asLong })
        com.dx.show.tap(detail!!.requireView().findViewById(app.resources.ResourceIds.secondIcon))
        // The menu's secondOption, then the confirmation dialog's first text, delete the moment.
        com.dx.show.tap(com.dx.show.databinding.PopupSocialDetailMenuBinding.bind(shadowOf(main.application).latestPopupWindow.contentView).secondOption)
        com.dx.show.tap(ShadowDialog.getLatestDialog().findViewById(R.id.toast_first_text))
        // The server must hold no moments and the feed must no longer show the text.
        waitFor { backend.PublishRoutes.moments(server.state).isEmpty() && "Lantern night" !in com.dx.show.foundation.shownTexts(feed) }
        assertTrue(backend.PublishRoutes.moments(server.state).isEmpty())
        assertFalse("Lantern night" in com.dx.show.foundation.shownTexts(feed))
    }

    /** The resumed screen of [type] anywhere under [main]'s navigation host. */
    private fun <T> find(main: MainActivity, type: Class<T>, fm: androidx.fragment.app.FragmentManager =
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).childFragmentManager): T? =
        fm.fragments.firstNotNullOfOrNull { f -> if (type.isInstance(f) && f.isResumed) type.cast(f) else find(main, type, f.childFragmentManager) }

    /** The home screen's moments tab, tapped: its list, once it shows a moment. */
    private fun socialTab(main: MainActivity): RecyclerView {
        // The home screen is found first, and startup dialogs are dismissed so they do not take
        // the tab's click.
        var home: com.dx.show.ui.fragments.HomeFragment? = null
        waitFor { home = find(main, com.dx.show.ui.fragments.HomeFragment::class.java); home?.view != null }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        val tabs = home!!.requireView().findViewById<android.view.ViewGroup>(R.id.tabContainer)
        val social = main.getString(app.resources.StringIds.socialTitle)
        // The moments tab is the tab whose shown text includes the social title; the wait gives
        // the tabs time to appear.
        waitFor { (0 until tabs.childCount).any { social in com.dx.show.foundation.shownTexts(tabs.getChildAt(it)) } }
        ClickUtils.lastClickTime = 0
        tabs.getChildAt((0 until tabs.childCount).first { social in com.dx.show.foundation.shownTexts(tabs.getChildAt(it)) }).performClick()
        var list: RecyclerView? = null
        // The list is ready once it has the social post adapter and a laid-out first row.
        waitFor {
            list = find(main, com.dx.show.ui.fragments.home.SocialFragment::class.java)?.view?.findViewById(app.resources.ResourceIds.socialList)
            list?.adapter is com.dx.show.app.adapter.SocialPostAdapter && list!!.findViewHolderForAdapterPosition(0) != null
        }
        return list!!
    }

    @Test fun aMomentsLikeAndCommentThreadReachAnotherViewer() {
        // The moment is published with one image and its id kept as text, the form loadNoteDetail
        // takes.
        val momentId = runAsApp(Dispatchers.IO) {
            ContentRepository.publishMoment("周末去爬山", 1, listOf(MomentMediaRequest(1, "https://img.example/m.jpg")))
        }.id.toString()
        val author = SocialDetailViewModel()
        author.loadNoteDetail(momentId)
        waitFor { author.uiState.value.post != null }
        // The author likes the post and comments with padded text; submitSuccessVersion counts
        // successful submissions, so 1 then 2 mark the comment and the reply.
        author.likePost()
        author.publishComment("  风景真好  ", null)
        waitFor { author.uiState.value.submitSuccessVersion == 1 }
        val root = author.uiState.value.comments.single()
        // The reply targets the root comment as both its root and its parent.
        author.publishComment("下次一起", SocialDetailReplyTarget(root.id.toLong(), root.id.toLong()))
        waitFor { author.uiState.value.submitSuccessVersion == 2 }
        assertEquals(listOf("下次一起"), author.uiState.value.comments.single().replies.map { it.content })
        // The like is awaited on the server before the author signs out.
        waitFor { runAsApp(Dispatchers.IO) { ContentRepository.fetchMoment(momentId.toLong()) }.liked }

        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000033")
        val viewer = SocialDetailViewModel()
        viewer.loadNoteDetail(momentId)
        waitFor { viewer.uiState.value.post != null }
        val post = viewer.uiState.value.post!!
        // The other viewer sees one like that is not theirs, and the comment trimmed with one
        // reply.
        assertEquals(Triple("周末去爬山", 1, false), Triple(post.content, post.likeCount, post.isLiked))
        assertEquals(1, viewer.uiState.value.likedUsers.size)
        val seen = viewer.uiState.value.comments.single()
        assertEquals("风景真好" to 1, seen.content to seen.replyCount)
        // toggleReplies loads the reply under the comment for this viewer.
        viewer.toggleReplies(seen.id)
        waitFor { viewer.uiState.value.comments.single().replies.isNotEmpty() }
        assertEquals(listOf("下次一起"), viewer.uiState.value.comments.single().replies.map { it.content })
    }

    @Test fun aQuestionStreamsItsAnswerAndTheNextOneCarriesTheRound() {
        val vm = PritaRixViewModel()
        // The first question is accepted; a second, sent while the answer is still streaming, is
        // refused.
        assertTrue(vm.sendQuestion("  番茄炒蛋怎么做  "))
        assertFalse(vm.sendQuestion("第二个问题"))
        waitFor { !vm.state.value.isReceiving }
        // The first two messages are the trimmed question and its answer, in that order.
        val (question, answer) = vm.state.value.messages
        assertEquals(MessageRole.USER to "番茄炒蛋怎么做", question.role to question.content)
        assertEquals("关于「番茄炒蛋怎么做」：这是第1轮对话的回答。先弄清问题的要点，再一步步处理。", answer.content)
        // The answer's reasoning text mentions the question.
        assertTrue(answer.reasoningContent.contains("番茄炒蛋怎么做"))
        assertFalse(answer.isError)

        // finishMessage closes the answer's message before the next question is tried.
        vm.finishMessage(answer.messageId)
        // Accepted once the finished answer's request has ended.
        waitFor { vm.sendQuestion("要放糖吗") }
        waitFor { !vm.state.value.isReceiving }
        // The second answer's expected text differs from the first's in the round number, 2
        // instead of 1.
        assertTrue(vm.state.value.messages.last().content.startsWith("关于「要放糖吗」：这是第2轮"))
    }

    @Test fun anEpisodeCommentAndItsReplyAreReadByAnotherViewer() {
        // The episode the author comments on; the viewer below reads the same id.
        val episodeId = 501_003L
        val comments = ShortDramaCommentViewModel()
        // The author loads the episode's comments before commenting; the count afterwards includes
        // the new comment.
        comments.setDrama("501", episodeId, 0)
        comments.refreshComments()
        waitFor { comments.state.value.hasLoadedComments }
        comments.submitComment("  这一集好看  ", null)
        waitFor { comments.state.value.submitSuccessVersion == 1 }
        val root = comments.state.value.comments.single()
        assertEquals("这一集好看" to 1, root.content to comments.state.value.commentCount)
        // The reply targets the root comment as both root and parent.
        comments.submitComment("同意", SocialDetailReplyTarget(root.id.toLong(), root.id.toLong()))
        waitFor { comments.state.value.submitSuccessVersion == 2 }
        assertEquals(listOf("同意"), comments.state.value.comments.single().replies.map { it.content })

        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000032")
        val viewer = ShortDramaCommentViewModel()
        // The viewer is set to the same drama and episode.
        viewer.setDrama("501", episodeId, 2)
        viewer.refreshComments()
        waitFor { viewer.state.value.hasLoadedComments }
        val seen = viewer.state.value.comments.single()
        assertEquals("这一集好看" to 1, seen.content to seen.replyCount)
        viewer.toggleReplies(seen.id)
        waitFor { !viewer.state.value.comments.single().isReplyLoading }
        // The reply shows with the root comment's author as the one replied to.
        assertEquals(listOf("同意" to root.nickname), viewer.state.value.comments.single().replies.map { it.content to it.replyTarget })
    }

    /**
     * Publishes a text moment with no media as the current user and returns its id, asserted
     * non-null.
     */
    private fun publish(text: String): Long =
        runAsApp(Dispatchers.IO) { ContentRepository.publishMoment(text, 1, emptyList()) }.id!!

    /**
     * Logs out and signs in as another user, returning that user's id.
     */
    private fun switchTo(phone: String): String {
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        return loginBySms(server, phone).userId
    }

    @Test fun theMomentsFeedShowsEveryonesMomentsNewestFirst() {
        // The first moment is the default user's, the second another user's; newest first puts the
        // second on top.
        val first = publish("第一条动态")
        switchTo("13800000036")
        publish("第二条动态")
        val feed = SocialViewModel()
        feed.loadFirstPage()
        waitFor { feed.uiState.value.initialLoaded }
        val posts = feed.uiState.value.posts
        assertEquals(listOf("第二条动态", "第一条动态"), posts.map { it.content })
        // posts[1] is the older moment; the like comes from the second user and must reach the
        // server and show a count of 1.
        feed.toggleLike(posts[1])
        waitFor { runAsApp(Dispatchers.IO) { ContentRepository.fetchMoment(first) }.liked }
        assertEquals(1, feed.uiState.value.posts[1].likeCount)
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun friendMomentsShowFriendsMomentsAndTakeAComment() {
        Screens.initNativeGraphics()
        // me is the default user, signed in by @Before.
        val me = AuthSessionManager.getLoginResult()!!.userId
        val friend = switchTo("13800000037")
        publish("朋友的动态")
        // The friend follows the default user here, and the default user follows back below, so
        // each follows the other.
        runAsApp(Dispatchers.IO) { ContentRepository.updateFollowStatus(me.toLong(), true) }
        switchTo("13800000038")
        // The stranger's moment must stay off the page.
        publish("陌生人的动态")
        switchTo("13800000031")
        runAsApp(Dispatchers.IO) { ContentRepository.updateFollowStatus(friend.toLong(), true) }

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_Dxshow) }.setup().get()
        val page = FriendMomentsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val list = page.requireView().findViewById<RecyclerView>(R.id.moments_list)
        val adapter = list.adapter as FriendMomentsAdapter
        waitFor { adapter.currentList.isNotEmpty() }
        assertEquals(listOf("朋友的动态"), adapter.currentList.map { it.post.content })

        // A full-screen layout gives the first row a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The row's two views are clicked before the input is filled and sent with the send
        // action.
        row.findViewById<View>(R.id.post_frame_first).performClick()
        row.findViewById<View>(R.id.post_linear_second).performClick()
        val input = page.requireView().findViewById<android.widget.EditText>(R.id.inputEditId)
        input.setText("真不错")
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // The reply joins the moment's thread in the adapter.
        waitFor { adapter.currentList.single().replies.isNotEmpty() }
        assertEquals(listOf("真不错"), adapter.currentList.single().replies.map { it.content })
        // The reply shows under the moment; a tap on one's own reply offers its delete.
        var reply: View? = null
        // The reply's row is the parent of the view showing the text; the wait needs it on screen.
        waitFor { reply = com.dx.show.findText(list, "真不错")?.parent as? View; reply?.isShown == true }
        Screens.settledScreenshot(activity, "friend-moment-reply")
        com.dx.show.tap(reply!!)
        // A dialog showing after the tap is the delete offer.
        waitFor { Screens.shownDialogs(activity).isNotEmpty() }
        Screens.settledScreenshot(activity, "reply-delete-confirm")
    }

    @Test fun aVideoCommentSentFromThePanelIsListedForAnotherViewer() {
        // openPanel hosts a comment panel for video 3001 and waits until its comments have loaded;
        // it is called once per viewer.
        fun openPanel(): FeedCommentFragment {
            // As the feed detail opens it over a catalogue video.
            val panel = show(FeedCommentFragment.newInstance("3001", 0, 0, 0, null, null, false))
            waitFor { panel.viewModel.uiState.value.hasLoadedComments }
            return panel
        }
        val panel = openPanel()
        // The video starts with no comments on this server.
        assertTrue(panel.commentItems.isEmpty())
        val input = panel.binding.commentInputBar.inputView
        input.setText("  湖边真美  ")
        // The send action submits the padded text; the list must show it trimmed and the input
        // must be emptied.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitFor { panel.commentItems.isNotEmpty() }
        assertEquals(listOf("湖边真美"), panel.commentItems.map { it.content })
        assertEquals("", input.text.toString())

        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000034")
        val seen = openPanel()
        // The second viewer's own panel lists the comment and counts one.
        assertEquals(listOf("湖边真美"), seen.commentItems.map { it.content })
        assertEquals(1, seen.viewModel.uiState.value.commentCount)
    }

    /** A panel opened for a reply to a video comment (as from its notification) opens that comment's replies. */
    @Test fun aPanelOpenedForAReplyOpensItsThread() {
        // A root comment and a reply whose root and parent are that comment are published first.
        val root = runAsApp(Dispatchers.IO) { ContentRepository.publishShortVideoComment(3001, "湖边真美") }
        val reply = runAsApp(Dispatchers.IO) { ContentRepository.publishShortVideoComment(3001, "同意", root.id, root.id) }
        // The panel is opened with the root and reply ids.
        val panel = show(FeedCommentFragment.newInstance("3001", 0, 0, 0, root.id, reply.id, false))
        val thread = { panel.viewModel.uiState.value.comments.single() }
        // The wait ends once comments have loaded and the single thread is expanded with its
        // replies loaded.
        waitFor { panel.viewModel.uiState.value.hasLoadedComments && thread().isRepliesExpanded && !thread().isReplyLoading }
        assertTrue(thread().isRepliesExpanded)
        assertEquals(listOf("同意"), thread().replies.map { it.content })
    }

    /** The views tab of a video's comment panel lists the viewer who watched the video (its likers are the likes tab's). */
    @Test fun thePanelsViewsTabListsWhoWatchedTheVideo() {
        // The default user is the watcher; the browse report records them as having watched video
        // 3001.
        val watcher = AuthSessionManager.requireUserId()
        runAsApp(Dispatchers.IO) { com.dx.show.app.data.repository.UserBehaviorRepository.reportShortVideoBrowse(3001, "9001", null) }
        switchTo("13800000035")
        val panel = show(FeedCommentFragment.newInstance("3001", 0, 0, 0, null, null, false))
        waitFor { panel.viewModel.uiState.value.hasLoadedComments }
        // tabText switches the panel to its views tab, which loads the viewers.
        com.dx.show.tap(panel.binding.tabText)
        waitFor { panel.viewModel.uiState.value.hasLoadedViewUsers }
        // The list holds only the watcher, not the user now signed in.
        assertEquals(listOf(watcher), panel.viewModel.uiState.value.viewItems.map { it.userId })
    }

    /**
     * Hosts any fragment in a bare activity themed before setup, attached with commitNow so its
     * view exists when the same fragment is returned.
     */
    private fun <F : androidx.fragment.app.Fragment> show(fragment: F): F {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_Dxshow) }.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test fun aKeywordFromFeedDetailListsItsVideos() {
        // The keyword arrives in the fragment's arguments, as feed detail passes it; the search
        // runs without typing.
        val search = show(HomeSearchFragment().apply { arguments = HomeSearchFragment.newArguments("lake") })
        val list = search.requireView().findViewById<RecyclerView>(R.id.rv_video_results)
        waitFor { (list.adapter as? HomeSearchResultAdapter)?.itemCount == 1 }
        // One video matches, and the keyword is first in the search history.
        assertEquals(listOf("3001"), (list.adapter as HomeSearchResultAdapter).currentList.map { it.id })
        assertEquals("lake", SearchHistoryRepository.getHistory().first())
    }

    @Test fun anOpenedVideoShowsAndItsLikeSticks() {
        val detail = show(FeedDetailFragment().apply { arguments = FeedDetailFragment.createNoteArgs("3002") })
        // A non-blank URL marks the first page's item as resolved from the server.
        waitFor { detail.pagerAdapter.getResolvedItemAt(0)?.videoUrl?.isNotBlank() == true }
        val item = detail.pagerAdapter.getResolvedItemAt(0)!!
        assertEquals(listOf("3002", "Noodles at night", "https://media.example/videos/3002.mp4"), listOf(item.id, item.description, item.videoUrl))
        // The like goes through the pager adapter's click handler; the server's detail must then
        // report it liked.
        detail.pagerAdapter.onLikeClick(item, true)
        waitFor { runAsApp(Dispatchers.IO) { ContentRepository.fetchVideoDetail(3002) }.liked }
        assertTrue(runAsApp(Dispatchers.IO) { ContentRepository.fetchVideoDetail(3002) }.liked)
    }

    /** For a visitor: Share in the moment's menu opens the share sheet with its scenes and reports the share;
     * Block by the author's name asks in the block dialog, and the author joins the visitor's block list. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun aVisitorSharesAMomentThroughTheSheetAndBlocksItsAuthor() {
        Screens.initNativeGraphics()
        // The default user is the author; the visitor signs in after publishing.
        val author = AuthSessionManager.requireUserId().toLong()
        val moment = publish("Lanterns on the lake")
        switchTo("13800000043")
        val main = startMain()
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // Like find at class level, but bound to this screen's navigation host.
        fun <T> find(type: Class<T>, fm: androidx.fragment.app.FragmentManager = host.childFragmentManager): T? =
            fm.fragments.firstNotNullOfOrNull { f -> if (type.isInstance(f) && f.isResumed) type.cast(f) else find(type, f.childFragmentManager) }
        var home: com.dx.show.ui.fragments.HomeFragment? = null
        waitFor { home = find(com.dx.show.ui.fragments.HomeFragment::class.java); home?.view != null }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        val tabs = home!!.requireView().findViewById<android.view.ViewGroup>(R.id.tabContainer)
        val social = main.getString(app.resources.StringIds.socialTitle)
        waitFor { (0 until tabs.childCount).any { social in com.dx.show.foundation.shownTexts(tabs.getChildAt(it)) } }
        com.dx.show.tap(tabs.getChildAt((0 until tabs.childCount).first { social in com.dx.show.foundation.shownTexts(tabs.getChildAt(it)) }))
        var list: RecyclerView? = null
        waitFor {
            list = find(com.dx.show.ui.fragments.home.SocialFragment::class.java)?.view?.findViewById(app.resources.ResourceIds.socialList)
            list?.findViewHolderForAdapterPosition(0) != null
        }
        com.dx.show.tap(list!!.findViewHolderForAdapterPosition(0)!!.itemView)
        var detail: com.dx.show.ui.fragments.SocialDetailFragment? = null
        // The detail is ready once its actionText view is shown, since that view is tapped later.
        waitFor { detail = find(com.dx.show.ui.fragments.SocialDetailFragment::class.java); detail?.view?.findViewById<View>(R.id.actionText)?.isShown == true }

        com.dx.show.tap(detail!!.requireView().findViewById(app.resources.ResourceIds.secondIcon))
        // The menu's socialFirstOptionId is Share, which opens the share sheet.
        com.dx.show.tap(shadowOf(main.application).latestPopupWindow.contentView.findViewById(app.resources.ResourceIds.socialFirstOptionId))
        var sheet: View? = null
        // The sheet is the child fragment tagged feed_share_fragment; two children in its list are
        // the two scenes checked next.
        waitFor { sheet = detail!!.childFragmentManager.findFragmentByTag("feed_share_fragment")?.view?.findViewById<RecyclerView>(R.id.share_list); (sheet as? RecyclerView)?.childCount == 2 }
        assertEquals(listOf(R.string.label_app_chat, R.string.label_app_reply).map(main::getString), com.dx.show.foundation.shownTexts(sheet!!))
        Screens.settledScreenshot(main, "moment-share-sheet")
        // The behaviours list is read under its own lock; a record for this moment with type 6 is
        // the share report the wait's message names.
        com.dx.show.waitFor("the share report reaches the server") { synchronized(server.state.behaviors) { server.state.behaviors.any { it["contentId"]?.asLong == moment && it["behaviorType"]?.asInt == 6 } } }
        com.dx.show.tap(detail!!.childFragmentManager.findFragmentByTag("feed_share_fragment")!!.requireView().findViewById(R.id.share_close))
        // The sheet's fragment must be gone before the block flow starts.
        waitFor { detail!!.childFragmentManager.findFragmentByTag("feed_share_fragment") == null }

        // actionText opens the block dialog; the wait takes the latest showing dialog that has a
        // primary action.
        com.dx.show.tap(detail!!.requireView().findViewById(R.id.actionText))
        var dialog: android.app.Dialog? = null
        waitFor { dialog = Screens.shownDialogs(main).lastOrNull { it.isShowing }; dialog?.findViewById<View>(R.id.tv_primary_action) != null }
        // The dialog's texts, in order, are its title, message, cancel and block labels.
        assertEquals(listOf(R.string.layout_block_title, R.string.layout_block_message, R.string.label_cancel, R.string.layout_conv_block).map(main::getString),
            com.dx.show.foundation.shownTexts(dialog!!.window!!.decorView))
        Screens.settledScreenshot(main, "moment-block-confirm")
        com.dx.show.tap(dialog!!.findViewById(R.id.tv_primary_action))
        // Confirming puts the author, and only the author, on the visitor's block list on the
        // server.
        com.dx.show.waitFor("the author is on the visitor's block list") { runAsApp(Dispatchers.IO) { com.dx.show.app.data.repository.BlockRepository.fetchBlockedUsers() }.map { it.id } == listOf(author) }
    }
}
