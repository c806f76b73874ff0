package com.dx.show.home

import com.dx.show.loginBySms
import com.dx.show.runAsApp

import app.net.HttpClientFactory
import app.result.LoadResult
import backend.BackendServer
import backend.HomeRoutes
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.entities.FeedbackTargetType
import com.dx.show.app.data.model.entities.FeedbackViolationType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.viewmodel.FeedShareViewModel
import com.dx.show.app.viewmodel.HomeVideoListViewModel
import com.dx.show.app.viewmodel.NearbyViewModel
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

/** J26: a reason picked in the share panel's report dialog reaches the server with the video and the reason;
 * the feedback page's text is stored as a suggestion of its sender, and an empty one comes back as a message. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class HomeJobsTest {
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

    /** J21: the home video feed loads the server's newest videos as its items. */
    @Test fun theVideoFeedShowsTheServersNewestVideos() {
        login("13800000023")
        val items = runAsApp(Dispatchers.Main) {
            val viewModel = HomeVideoListViewModel()
            viewModel.ensureLoaded()
            viewModel.uiState.first { it.hasLoaded }.items
        }
        val newest = server.state.catalogue.getAsJsonArray("videos").map { it.asJsonObject["id"].asLong }
            .sortedDescending().take(10).map { it.toString() }
        assertEquals(newest, items.map { it.id })
    }

    /** J22: the nearby feed shows the server's videos newest first, and with no further page it loads no more. */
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
}
