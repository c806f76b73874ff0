package com.dx.show.home

import com.dx.show.loginBySms
import com.dx.show.tap
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.runAsApp
import com.dx.show.Screens
import com.dx.show.R
import com.dx.show.app.App
import com.dx.show.app.data.model.entities.PublishVideoRequest
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.data.repository.publishVideoSuspend
import com.dx.show.foundation.shownTexts
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.fragments.FeedDetailFragment
import com.dx.show.ui.fragments.FeedCommentFragment
import backend.ContentRoutes
import com.dx.show.ui.fragments.HomeFragment
import com.dx.show.ui.fragments.home.HomeLiveContainerFragment
import com.dx.show.ui.fragments.home.HomeRecommendContainerFragment
import com.dx.show.ui.fragments.home.HomeVideoContainerFragment
import com.dx.show.ui.fragments.home.LifeServiceFragment
import com.dx.show.ui.fragments.home.PritaRixFragment
import com.dx.show.findText
import com.dx.show.ui.fragments.home.LifeSpecialTourismDetailFragment
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.resources.StringIds
import backend.LiveRoutes
import backend.LiveStatus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import app.net.HttpClientFactory
import app.result.LoadResult
import backend.BackendServer
import backend.PublishRoutes
import backend.HomeRoutes
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.entities.FeedbackTargetType
import com.dx.show.app.data.model.entities.FeedbackViolationType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.viewmodel.FeedShareViewModel
import com.dx.show.app.viewmodel.NearbyViewModel
import com.dx.show.app.viewmodel.FollowViewModel
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.viewmodel.ReportFeedbackViewModel
import com.dx.show.app.viewmodel.ReportFeedbackViewModel.FeedbackEvent
import com.dx.show.foundation.FoundationTestApp
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A reason picked in the share panel's report dialog reaches the server with the video and the reason;
 * the feedback page's text is stored as a suggestion of its sender, and an empty one comes back as a message. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class HomeJobsTest {
    private val server = BackendServer.start()

    private var mainScreen: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    /** Starts the main screen as a launcher tap does once signed in. */
    private fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { mainScreen = it }.setup().get()

    @Before fun start() {
        // A playing feed posts a frame callback every frame: frames run as the test moves the clock, not on their own.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
    }

    @After fun stop() {
        // The main screen ends with its test, so no page of it reacts to the next test's content.
        mainScreen?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
        CacheConfig.requestDeviceId = ""
        CacheConfig.fallbackDeviceId = ""
    }


    private fun login(phone: String): Long {
        return loginBySms(server, phone).userId.toLong()
    }

    @Test fun aReportReachesTheServerWithItsTargetAndReason() {
        val reporter = login("13800000021")
        val result = runAsApp(Dispatchers.Main) {
            FeedShareViewModel().reportFeed(FeedbackTargetType.ShortVideo, "42", FeedbackViolationType.FRAUD, "fraud").first()
        }
        assertTrue(result is LoadResult.Success)
        val report = HomeRoutes.feedback(server.state).single()
        assertEquals(listOf(2, 1, 42L, "fraud", reporter), listOf(report["type"].asInt, report["targetType"].asInt,
            report["targetId"].asLong, report["violationType"].asString, report["userId"].asLong))
    }

    @Test fun feedbackIsStoredAndAnEmptyOneIsRefused() {
        val sender = login("13800000022")
        val viewModel = ReportFeedbackViewModel()
        fun submit(text: String) = runAsApp(Dispatchers.Main) {
            coroutineScope {
                val event = async(start = CoroutineStart.UNDISPATCHED) { viewModel.events.first() }
                viewModel.submitFeedback(text)
                event.await()
            }
        }
        assertEquals(FeedbackEvent.Submitted, submit("the feed stutters"))
        assertTrue(submit("  ") is FeedbackEvent.Toast)
        val stored = HomeRoutes.feedback(server.state).single()
        assertEquals(listOf(1, "the feed stutters", sender), listOf(stored["type"].asInt, stored["content"].asString, stored["userId"].asLong))
    }

    /** The home tab opens on the video feed, which plays the newest published video; the recommend tab plays it too. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun theVideoAndRecommendTabsPlayTheNewestPublishedVideo() {
        Screens.initNativeGraphics()
        login("13800000023")
        publish("Harbour at sunset")
        publish("Street food at night")
        val (main, home) = openHome()
        val video = page<HomeVideoContainerFragment>(home)
        waitFor("the video tab plays the newest video") { playing(video) == "Street food at night" }
        Screens.screenshot(main, "home-video")

        tapTab(home, StringIds.recommendTitle)
        val recommend = page<HomeRecommendContainerFragment>(home)
        waitFor("the recommend tab plays the newest video") { playing(recommend) == "Street food at night" }
        Screens.screenshot(main, "home-recommend")

        // Back on the recommend tab after the others, its page plays again.
        for (tab in listOf(StringIds.videoTitle, StringIds.liveTitle, StringIds.socialTitle, StringIds.pritaRixTitle,
            StringIds.lifeServiceTitle, StringIds.recommendTitle)) {
            tapTab(home, tab)
            // The user looks at each tab: its scroll settles (the pager drops the pages far from it, keeping their state).
            waitFor { home.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).scrollState == 0 }
        }
        val again = page<HomeRecommendContainerFragment>(home)
        assertTrue("the recommend page was made again from its saved state", again !== recommend)
        // A device draws the window each frame, and the next frame when a view asks for one; the host draws only when the
        // test draws: the frame after the tab settles is drawn here, then the one its page asks for.
        Screens.settledScreenshot(main, "home-recommend-return")
        main.window.decorView.invalidate()
        waitFor("the recommend tab plays again on return") {
            playing(again) == "Street food at night" && "Street food at night" in visibleTexts(again.requireView())
        }
        Screens.screenshot(main, "home-recommend-return")
    }
    /** A question typed in the Ask tab and sent shows in the conversation above its answer, the input row at the bottom. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun theAskTabShowsTheQuestionAndItsAnswer() {
        val (main, ask) = askInTheAskTab("13800000035", "How do I plan a picnic?")
        val root = ask.requireView()
        val answer = "关于「How do I plan a picnic?」：这是第1轮对话的回答。先弄清问题的要点，再一步步处理。"
        waitFor("the conversation shows the question and its answer") {
            visibleTexts(root).let { "How do I plan a picnic?" in it && answer in it }
        }
        Screens.settledScreenshot(main, "ask")
        val list = root.findViewById<View>(R.id.rv_messages)
        val screen = android.graphics.Rect().also { root.getGlobalVisibleRect(it) }
        val rows = android.graphics.Rect().also { list.getGlobalVisibleRect(it) }
        assertTrue("the answer leaves a margin", findText(list, answer)!!.let { it.width < list.width })
        assertTrue("the conversation fills the tab", rows.height() > screen.height() / 2)
        // The input row, or the ask button it collapses into once the answer comes, lies under the conversation.
        val input = listOf(R.id.zb, R.id.X6).map { root.findViewById<View>(it) }.first { it.visibility == View.VISIBLE }
        val inputRect = android.graphics.Rect().also { input.getGlobalVisibleRect(it) }
        val answerRect = android.graphics.Rect().also { findText(list, answer)!!.getGlobalVisibleRect(it) }
        assertTrue("the input $inputRect sits under the answer $answerRect in $screen", inputRect.top >= answerRect.bottom && inputRect.bottom > screen.centerY())
    }

    /** An answer in Markdown (the stand-in's answer repeats the question) is laid out: bold text, a table without
     * its pipes and rule line, a code block in monospace. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun theAskTabLaysOutAMarkdownAnswer() {
        val (main, ask) = askInTheAskTab("13800000435", "**Picnic list**\n\n| Item | Qty |\n| --- | --- |\n| Bread | 2 |\n\n```kotlin\nval basket = 2\n```\n\nEnjoy")
        val root = ask.requireView()
        var answer: TextView? = null
        val list = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_messages)
        waitFor("the answer is done") {
            answer = com.dx.show.findView(list) { it is com.dx.show.ui.widgets.PritaRixStreamingTextView } as? TextView
            answer?.text?.endsWith("一步步处理。") == true && !ask.viewModel.state.value.isBusy
        }
        // The reader drags the conversation down until the answer's first line shows under the question's end.
        val distance = list.paddingTop - list.layoutManager!!.findViewByPosition(1)!!.top + 48
        val down = android.os.SystemClock.uptimeMillis()
        var time = down
        fun touch(action: Int, y: Int) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, time, action, list.width / 2f, y.toFloat(), 0))
            time += 40
        }
        val start = 10 + android.view.ViewConfiguration.get(main).scaledTouchSlop
        touch(android.view.MotionEvent.ACTION_DOWN, 10)
        (start..start + distance step 20).plus(start + distance).forEach { touch(android.view.MotionEvent.ACTION_MOVE, it) }
        time += 300
        touch(android.view.MotionEvent.ACTION_MOVE, start + distance)
        touch(android.view.MotionEvent.ACTION_UP, start + distance)
        waitFor { list.scrollState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE }
        Screens.settledScreenshot(main, "ask-markdown")
        val text = answer!!.text as android.text.Spanned
        fun <T> spansAt(word: String, type: Class<T>): List<T> = text.indexOf(word).let { text.getSpans(it, it + word.length, type).toList() }
        assertTrue(text.toString(), listOf("**", "```", "---", "| Item").none { it in text } && "Item | Qty" in text)
        assertTrue("bold", spansAt("Picnic list", io.noties.markwon.core.spans.StrongEmphasisSpan::class.java).isNotEmpty())
        assertTrue("table header", spansAt("Item | Qty", android.text.style.StyleSpan::class.java).any { it.style == android.graphics.Typeface.BOLD })
        assertTrue("code", spansAt("val basket = 2", android.text.style.TypefaceSpan::class.java).any { it.family == "monospace" })
    }

    /** While an answer streams, a paragraph after a line with a bracketed label (a task box) is laid out once the blank
     * line after it has come, and not left as raw Markdown until the answer ends. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun theAskTabLaysOutParagraphsAfterATaskBoxWhileStreaming() {
        val (_, ask) = askInTheAskTab("13800000436", "[x] Bread\n\n**Cheese** too\n\nand the rest of the basket")
        val root = ask.requireView()
        val list = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_messages)
        fun answer() = (com.dx.show.findView(list) { it is com.dx.show.ui.widgets.PritaRixStreamingTextView } as? TextView)?.text?.toString().orEmpty()
        waitFor("the answer streams past the bold paragraph") { "the rest" in answer() }
        assertTrue("still streaming", ask.viewModel.state.value.isBusy)
        assertTrue(answer(), "Cheese too" in answer() && "**" !in answer())
    }

    /** The live tab lists the rooms now live, each card naming its anchor. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun theLiveTabListsTheRoomsNowLive() {
        Screens.initNativeGraphics()
        val anchor = login("13800000052")
        server.state.user(anchor)!!.nickname = "Jazz Club"
        val room = runAsApp(Dispatchers.IO) { LiveRepository.createRoom("Evening jazz", "", "") }
        LiveRoutes.state(server.state).room(room.id.toLong())!!.status = LiveStatus.LIVING
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000053")
        val (main, home) = openHome()
        tapTab(home, StringIds.liveTitle)
        val live = page<HomeLiveContainerFragment>(home)
        // A live card names its anchor; the room title stands in only for an anchor without a nickname.
        waitFor("the live tab lists the room by its anchor") { "Jazz Club" in visibleTexts(live.requireView()) }
        Screens.screenshot(main, "home-live")
    }

    /** The detail page the video tab plays shows the video's author, its description and its counts. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun theFeedDetailPageShowsTheAuthorTextAndCounts() {
        Screens.initNativeGraphics()
        val author = login("13800000025")
        server.state.user(author)!!.nickname = "Harbour Walker"
        publish("Harbour at sunset")
        val (main, home) = openHome()
        val container = page<HomeVideoContainerFragment>(home)
        waitFor("the video tab plays the video") { playing(container) == "Harbour at sunset" }
        val detail = container.childFragmentManager.fragments.filterIsInstance<FeedDetailFragment>().first()
        val app = RuntimeEnvironment.getApplication()
        val shown = listOf("Harbour Walker", "Harbour at sunset", app.getString(R.string.feed_page_like_count, "0"),
            app.getString(R.string.feed_page_comment_count, "0"))
        waitFor("the page shows $shown") { visibleTexts(detail.requireView()).containsAll(shown) }
        Screens.screenshot(main, "feed-detail")

        // A like and a save count on the page at once, and the server holds both.
        tap(detail.requireView().findViewById(R.id.feed_page_like))
        tap(detail.requireView().findViewById(R.id.feed_page_collect))
        val counted = listOf(app.getString(R.string.feed_page_liked_count, "1"), app.getString(R.string.feed_page_collected_count, "1"))
        waitFor { visibleTexts(detail.requireView()).containsAll(counted) }
        assertEquals(counted, visibleTexts(detail.requireView()).filter { it.startsWith("Like") || it.startsWith("Save") })
        val id = playingItem(container)!!.id.toLong()
        waitFor("the server holds the like and the save") {
            runAsApp(Dispatchers.IO) { ContentRepository.fetchVideoDetail(id) }.let { it.liked && it.favorited }
        }
        Screens.screenshot(main, "feed-detail-liked")

        // Opening and closing the comment panel shows the page again from the feed's items: the like and save stay, and a second tap unlikes.
        fun button(id: Int) = detail.requireView().findViewById<View>(id)
            ?.takeIf { it.isShown && detail.pagerRecyclerView.findContainingViewHolder(it)?.bindingAdapterPosition == 0 }
        waitFor("the page lays out its comment button") { button(R.id.feed_page_comment) != null }
        tap(button(R.id.feed_page_comment)!!)
        var panel: FeedCommentFragment? = null
        waitFor("the comment panel opens") { panel = detail.childFragmentManager.fragments.filterIsInstance<FeedCommentFragment>().firstOrNull(); panel?.view?.isShown == true }
        tap(panel!!.binding.overlayView)
        waitFor("the page shows the feed's item liked and saved") {
            panel!!.view == null && detail.pagerAdapter.getItemAt(0)?.isLiked == true && visibleTexts(detail.requireView()).containsAll(counted)
        }
        Screens.screenshot(main, "feed-detail-reloaded")
        waitFor("the page lays out its like button") { button(R.id.feed_page_like) != null }
        tap(button(R.id.feed_page_like)!!)
        waitFor("the second tap unlikes") {
            app.getString(R.string.feed_page_like_count, "0") in visibleTexts(detail.requireView()) &&
                !runAsApp(Dispatchers.IO) { ContentRepository.fetchVideoDetail(id) }.liked
        }

        // The owner's menu of their own video offers its delete only.
        waitFor("the page lays out its menu button") { button(R.id.feed_page_more) != null }
        tap(button(R.id.feed_page_more)!!)
        assertEquals(listOf(app.getString(R.string.delete_feed_confirm)), shownTexts(shadowOf(app).latestPopupWindow.contentView))
        Screens.settledScreenshot(main, "feed-detail-owner-menu")
    }

    /** Report in the share panel of another's video the home feed plays opens its reasons over the panel; the reason picked reaches the server.
     * The visitor's page shows no More: its menu is the owner's. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun aReasonPickedInTheSharePanelsReportReachesTheServer() {
        Screens.initNativeGraphics()
        login("13800000329")
        val video = publish("Night market lights")
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        val reporter = login("13800000029")
        val (main, home) = openHome()
        val container = page<HomeVideoContainerFragment>(home)
        waitFor("the video tab plays the video") { playing(container) == "Night market lights" }
        val detail = container.childFragmentManager.fragments.filterIsInstance<FeedDetailFragment>().first { it.view != null }
        waitFor("the page shows its share button") { detail.requireView().findViewById<View>(R.id.feed_page_share)?.isShown == true }
        assertEquals(null, com.dx.show.findView(detail.requireView()) { it.id == R.id.feed_page_more && it.isShown })
        Screens.screenshot(main, "visitor-page")
        tap(detail.requireView().findViewById(R.id.feed_page_share))
        var list: androidx.recyclerview.widget.RecyclerView? = null
        val report = main.getString(R.string.toast_app_global_report)
        fun entry() = list?.let { l -> (0 until l.childCount).map(l::getChildAt).firstOrNull { report in shownTexts(it) } }
        waitFor("the share panel offers Report") {
            list = detail.childFragmentManager.findFragmentByTag("feed_share_fragment")?.view?.findViewById(R.id.share_list)
            entry() != null
        }
        tap(entry()!!)
        val fraud = main.getString(R.string.report_reason_fraud)
        var reasons: android.app.Dialog? = null
        waitFor("the reasons show") { reasons = Screens.shownDialogs(main).lastOrNull(); reasons?.window?.decorView?.let { findText(it, fraud) } != null }
        Screens.settledScreenshot(main, "report-reasons")
        tap(findText(reasons!!.window!!.decorView, fraud)!!)
        waitFor("the server holds the report") { HomeRoutes.feedback(server.state).isNotEmpty() }
        val stored = HomeRoutes.feedback(server.state).single()
        assertEquals(listOf(video.id!!.toLong(), reporter), listOf(stored["targetId"].asLong, stored["userId"].asLong))
    }

    /** The share panel of the video the home feed plays closes each time it is closed, the second time too. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun theSharePanelClosesAgainWhenOpenedASecondTime() {
        Screens.initNativeGraphics()
        login("13800000330")
        publish("Harbour at dusk")
        val (_, home) = openHome()
        val container = page<HomeVideoContainerFragment>(home)
        waitFor("the video tab plays the video") { playing(container) == "Harbour at dusk" }
        val detail = container.childFragmentManager.fragments.filterIsInstance<FeedDetailFragment>().first { it.view != null }
        fun panel() = detail.childFragmentManager.findFragmentByTag("feed_share_fragment")
        repeat(2) { time ->
            waitFor("the page shows its share button") { detail.requireView().findViewById<View>(R.id.feed_page_share)?.isShown == true }
            tap(detail.requireView().findViewById(R.id.feed_page_share))
            waitFor("the share panel opens (${time + 1})") { panel()?.view?.isShown == true }
            tap(panel()!!.requireView().findViewById(R.id.share_close))
            waitFor("the share panel closes (${time + 1})") { panel() == null }
        }
    }

    /** Two comments sent from the comment panel of the video the home feed plays: the header counts two, as the server does, and the list draws both rows. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun twoCommentsFromTheFeedsPanelCountTwo() {
        Screens.initNativeGraphics()
        login("13800000024")
        val video = publish("Quiet morning walk")
        val (main, home) = openHome()
        val container = page<HomeVideoContainerFragment>(home)
        waitFor("the video tab plays the video") { playing(container) == "Quiet morning walk" }
        val detail = container.childFragmentManager.fragments.filterIsInstance<FeedDetailFragment>().first()
        var button: View? = null
        waitFor("the page shows its comment button") { button = detail.requireView().findViewById(R.id.feed_page_comment); button?.isShown == true }
        tap(button!!)
        var panel: FeedCommentFragment? = null
        waitFor("the comment panel opens") { panel = detail.childFragmentManager.fragments.filterIsInstance<FeedCommentFragment>().firstOrNull(); panel?.view != null }
        for (text in listOf("Lovely light", "Where is this?")) {
            val input = panel!!.binding.commentInputBar.inputView
            input.setText(text)
            input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND)
            waitFor("comment $text listed") { panel!!.commentItems.any { it.content == text } }
        }
        assertEquals(2, ContentRoutes.comments(server.state, 1, video.id!!.toLong()).size)
        val header = RuntimeEnvironment.getApplication().getString(R.string.comment_list_header_comments, 2)
        waitFor("the header counts two") { panel!!.binding.titleText.text.toString() == header }
        waitFor("the panel's list draws both comments as rows") {
            val list = panel!!.currentListView
            // Rows still fading in or moving (the item animator) are not drawn where they stand yet.
            val rows = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }
                .filter { it.isShown && it.alpha == 1f && it.height > 0 && it.y < list!!.height }
            list?.isAnimating == false && rows.flatMap { shownTexts(it) }.containsAll(listOf("Lovely light", "Where is this?"))
        }
        Screens.screenshot(main, "feed-comments")
    }

    /** The server's params offer the life-service tab, which shows its services and the special tours; a tour opens its detail. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun theLifeTabFollowsTheServedParamsAndShowsTheTours() {
        Screens.initNativeGraphics()
        login("13800000062")
        val (main, home) = openHome()
        tapTab(home, StringIds.lifeServiceTitle)
        val life = page<LifeServiceFragment>(home)
        val tour = server.state.catalogue.getAsJsonArray("specialTourism")[0].asJsonObject["title"].asString
        waitFor("the life tab lists the tours") { tour in shownTexts(life.requireView()) }
        Screens.screenshot(main, "home-life")
        val list = life.binding.rvTravelProducts
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { tour in shownTexts(it) }
        // The tour's row shows the price its catalogue entry gives (1999.0), in yuan "from".
        assertTrue("￥1999起" in shownTexts(row))
        tap(row)
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val detail = { host.childFragmentManager.primaryNavigationFragment as? LifeSpecialTourismDetailFragment }
        // The detail is the tour's title over its itinerary images, one after another: all are appended and laid
        // out (an image shown after its load is sized on the next layout).
        val images = server.state.catalogue.getAsJsonArray("specialTourism")[0].asJsonObject.getAsJsonArray("images").size()
        waitFor("the tour's detail shows its images") { detail()?.binding?.rvDetailImages?.let { it.isShown && it.childCount > 0 && it.adapter?.itemCount == images && !it.isLayoutRequested } == true }
        assertEquals(tour, detail()!!.binding.tvTitle.text.toString())
        // The page itself is drawn: the home page's exit animation, which runs as a device's frames draw, still
        // covers it in the window here.
        val page = detail()!!.requireView()
        val png = android.graphics.Bitmap.createBitmap(page.width, page.height, android.graphics.Bitmap.Config.ARGB_8888)
        page.draw(android.graphics.Canvas(png))
        java.io.File(Screens.dir, "tour-detail.png").outputStream().use { png.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }
    /** A video the server is still processing when the feed shows it plays once it is ready: its page fetches the play info again. */
    @Config(application = App::class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun aVideoStillProcessingPlaysOnceReady() {
        Screens.initNativeGraphics()
        login("13800000026")
        publish("Tide coming in")
        val video = PublishRoutes.videos(server.state).single()
        val url = video["videoUrl"].asString
        video.addProperty("videoUrl", "")
        video.addProperty("playbackStatus", "PROCESSING")
        val (main, home) = openHome()
        val container = page<HomeVideoContainerFragment>(home)
        waitFor("the video tab shows the video still processing") { playingItem(container)?.playbackStatus == "PROCESSING" }
        // The page has fetched the video's detail (still processing) by the time the server is done with it.
        repeat(75) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(5) }
        video.addProperty("videoUrl", url)
        video.addProperty("playbackStatus", "READY")
        waitFor("the page takes the video's url once it is ready") { playingItem(container)?.videoUrl == url }
        Screens.screenshot(main, "processed-video")
    }

    /**
     * Turns the main looper in steps of 20 ms of its clock until [done] holds, for up to 20 s: a playing feed renders
     * its progress every frame, so the looper never runs dry.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        waitFor(done)
        assertTrue(what, done())
    }

    private fun publish(description: String) = runAsApp(Dispatchers.IO) {
        publishVideoSuspend(PublishVideoRequest(description, "media-$description".hashCode().toString(), "https://img.example/$description.jpg"), "publish")
    }

    /** Starts the main screen signed in and waits for its home tab's page. */
    private fun openHome(): Pair<MainActivity, HomeFragment> {
        // The user has answered the teen-mode prompt before (not now), so no prompt covers the home tab.
        runAsApp(Dispatchers.Main) { TeenModeManager.clearPassword() }
        val main = startMain()
        var home: HomeFragment? = null
        waitFor("the home tab shows the home page") {
            val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as? NavHostFragment
            val tab = host?.childFragmentManager?.primaryNavigationFragment?.childFragmentManager?.findFragmentByTag("f0")
            home = tab?.childFragmentManager?.fragments?.firstOrNull() as? HomeFragment
            home?.view != null
        }
        return main to home!!
    }

    private inline fun <reified F : Fragment> page(home: HomeFragment): F {
        val shown = { home.childFragmentManager.fragments.any { it is F && it.isResumed && it.view != null } }
        waitFor { shown() }
        assertTrue("${F::class.simpleName} resumed", shown())
        return home.childFragmentManager.fragments.filterIsInstance<F>().first { it.isResumed && it.view != null }
    }

    private fun tabIndex(home: HomeFragment, title: Int): Int {
        val tabs = home.requireView().findViewById<ViewGroup>(R.id.tabContainer)
        val wanted = RuntimeEnvironment.getApplication().getString(title)
        return (0 until tabs.childCount).firstOrNull { wanted in shownTexts(tabs.getChildAt(it)) } ?: -1
    }

    /** Taps the tab of [title] once the home page offers it (tabs such as Ask and Life come with the server's params). */
    /** Logs in, opens the home screen's Ask tab and sends the question from its input row. */
    private fun askInTheAskTab(phone: String, question: String): Pair<MainActivity, PritaRixFragment> {
        Screens.initNativeGraphics()
        login(phone)
        val (main, home) = openHome()
        tapTab(home, StringIds.pritaRixTitle)
        val ask = page<PritaRixFragment>(home)
        ask.requireView().findViewById<TextView>(R.id.o2).text = question
        tap(ask.requireView().findViewById(R.id.O5))
        return main to ask
    }

    private fun tapTab(home: HomeFragment, title: Int) {
        waitFor { tabIndex(home, title) >= 0 }
        val index = tabIndex(home, title)
        assertTrue("tab ${RuntimeEnvironment.getApplication().getString(title)} shown", index >= 0)
        tap(home.requireView().findViewById<ViewGroup>(R.id.tabContainer).getChildAt(index))
        waitFor { home.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).currentItem == index }
    }

    /** The description of the video a home playback page shows. */
    private fun playing(container: Fragment): String? = playingItem(container)?.description

    private fun playingItem(container: Fragment): com.dx.show.app.model.FeedVideoItem? {
        val detail = container.childFragmentManager.fragments.filterIsInstance<FeedDetailFragment>().firstOrNull { it.view != null } ?: return null
        return detail.pagerAdapter.getResolvedItemAt(0)
    }

    /** The nearby feed shows the server's videos newest first, and with no further page it loads no more. */
    @Test fun theNearbyFeedShowsTheServersVideos() {
        login("13800000024")
        val state = runAsApp(Dispatchers.Main) {
            val viewModel = NearbyViewModel()
            viewModel.refresh()
            viewModel.state.first { it.hasLoaded && !it.isRefreshing }.also { viewModel.loadMore() }
        }
        val newest = server.state.catalogue.getAsJsonArray("videos").map { it.asJsonObject["id"].asLong }
            .sortedDescending().map { it.toString() }
        assertEquals(newest, state.items.map { it.id })
        assertEquals(false, state.hasMore)
    }

    /** The following feed lists the videos of the users one follows, and no one else's. */
    @Test fun theFollowingFeedListsTheVideosOfFollowedUsers() {
        val followed = login("13800000026")
        val theirs = publish("Rooftop garden")
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000027")
        publish("Someone else's clip")
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000028")
        runAsApp(Dispatchers.IO) { ContentRepository.updateFollowStatus(followed, true) }
        val state = runAsApp(Dispatchers.Main) {
            val viewModel = FollowViewModel()
            viewModel.refresh()
            viewModel.state.first { it.hasLoaded && !it.isRefreshing }
        }
        assertEquals(listOf(theirs.id.toString()), state.items.map { it.id })
    }

    /** The texts of [view] drawn on the screen (not typed into a field): shown, with some of their area inside the window. */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown || view is android.widget.EditText -> emptyList()
        view is TextView -> if (view.getGlobalVisibleRect(android.graphics.Rect())) listOf(view.text.toString()) else emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
