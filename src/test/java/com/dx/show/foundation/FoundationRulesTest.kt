/*
 * Checks, in isolation, the rules the shared UI rests on. Clicks are debounced across views, not
 * per view. ErrorMapper and AppException turn throwables and codes into the texts users see.
 * launchRequest publishes results into the caller's flow and failures to uiChange. observeOnce
 * delivers one result and toasts an unhandled error unless its loading type is 0. Each flow has
 * replay 1, so a value emitted before collection starts is still seen.
 */
package com.dx.show.foundation

import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.error.AppException
import app.error.ErrorMapper
import app.error.LoadStatusEntity
import app.logging.setDebouncedClickListener
import app.result.LoadResult
import app.result.RequestParams
import app.result.launchRequest
import app.result.observeOnce
import com.dx.show.R
import com.dx.show.core.base.vm.BaseViewModel
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The rules the shared UI rests on: click debounce, error texts, request results. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class FoundationRulesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun clicksWithin500msOfTheLastAcceptedOneAreDropped() {
        // The sleep lets any click accepted by an earlier test leave the 500 ms window, so the
        // first click here is accepted.
        Thread.sleep(510)
        var clicks = 0
        val first = View(app).apply { setDebouncedClickListener { clicks++ } }
        val second = View(app).apply { setDebouncedClickListener { clicks++ } }
        first.performClick()
        second.performClick()
        assertEquals("a click on another view inside the window is dropped", 1, clicks)
        // 510 ms passes the 500 ms window with a small margin, so this click on the second view is
        // accepted.
        Thread.sleep(510)
        second.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun errorsShowTheAppsTextUnlessTheServersTextIsFitToShow() {
        assertEquals(app.getString(R.string.network_timeout), ErrorMapper.toAppException(SocketTimeoutException()).errorMessage)
        // An offline device cannot resolve the host: that is a network error, not a timeout.
        assertEquals(app.getString(R.string.network_error), ErrorMapper.toAppException(UnknownHostException()).errorMessage)
        // An AppException passed to the mapper keeps its own code "-1" instead of being given a
        // new one.
        assertEquals("-1", ErrorMapper.toAppException(AppException("-1", "x")).errorCode)
        // Session and server failures hide the server's own text.
        assertEquals(app.getString(R.string.session_expired), AppException.create(401, "token expired at node 7").errorMessage)
        // A business code keeps a readable server text.
        assertEquals("Video removed by its author", AppException.create(30001, "Video removed by its author").errorMessage)
        // Text carrying credentials falls back to the code's own string.
        assertEquals(app.getString(R.string.content_not_found), AppException.create(404, "password=hunter2").errorMessage)
    }

    @Test
    fun requestsPublishTheirResultAndFailuresTheirMappedError() = runBlocking {
        val vm = BaseViewModel()
        // replay = 1 keeps the single result, so first() still finds it even if the request
        // emitted before collection began.
        val ok = MutableSharedFlow<LoadResult<String>>(replay = 1)
        vm.launchRequest(RequestParams<String>().apply { flow = ok; onRequest { "data" } })
        assertEquals(LoadResult.Success("data"), withTimeout(5_000) { ok.first() })

        val failed = MutableSharedFlow<LoadResult<String>>(replay = 1)
        val dialogError = CompletableDeferred<String>()
        // The watcher starts before the failing request is launched and takes the first warning's
        // text from the view model's uiChange.
        val watcher = launch(Dispatchers.Default) { dialogError.complete(vm.uiChange.warningFlow.first().msg) }
        vm.launchRequest(RequestParams<String>().apply {
            // With type 2, the failure also sends its mapped text to the warning flow, as
            // dialogError shows below.
            type = 2; flow = failed; onRequest { throw SocketTimeoutException() }
        })
        val error = withTimeout(5_000) { failed.first() } as LoadResult.Error
        // A SocketTimeoutException maps to code "-1", and its text is network_timeout.
        assertEquals("-1", error.loadStatus.code)
        assertEquals(app.getString(R.string.network_timeout), withTimeout(5_000) { dialogError.await() })
        watcher.cancel()

        val cancelled = MutableSharedFlow<LoadResult<String>>(replay = 1)
        val started = CompletableDeferred<Unit>()
        val job = vm.launchRequest(RequestParams<String>().apply {
            // The request marks itself started and then suspends on a deferred nobody completes,
            // so the job is surely inside the request when it is cancelled.
            flow = cancelled; onRequest { started.complete(Unit); CompletableDeferred<String>().await() }
        })
        withTimeout(5_000) { started.await() }
        job.cancel()
        job.join()
        // A cancelled request publishes nothing: neither a success nor an error reaches its flow.
        assertTrue(cancelled.replayCache.isEmpty())
    }

    @Test
    fun aResultIsDeliveredOnceAndAnUnhandledErrorIsToastedUnlessSilent() {
        // A hand-made owner held at RESUMED lets observeOnce collect without any activity.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override val lifecycle: Lifecycle get() = registry
        }
        val results = MutableSharedFlow<LoadResult<Int>>(replay = 1)
        results.tryEmit(LoadResult.Success(1))
        val seen = mutableListOf<Int>()
        results.observeOnce(owner) { onSuccess { seen += it } }
        // idleMain runs main-thread work so the collector receives the replayed Success(1).
        // Success(2) is emitted later and never reaches the handler, since only one result is
        // delivered.
        com.dx.show.idleMain()
        results.tryEmit(LoadResult.Success(2))
        com.dx.show.idleMain()
        assertEquals(listOf(1), seen)

        val silent = MutableSharedFlow<LoadResult<Int>>(replay = 1)
        // loadingType 0 marks the error as silent, so an empty handler leads to no toast.
        silent.tryEmit(LoadResult.Error(status("quiet failure", loadingType = 0)))
        silent.observeOnce(owner) { }
        com.dx.show.idleMain()
        assertNull(ShadowToast.getTextOfLatestToast())

        val loud = MutableSharedFlow<LoadResult<Int>>(replay = 1)
        // With loadingType 1 and a handler that does not handle errors, the error's message is
        // shown as a toast.
        loud.tryEmit(LoadResult.Error(status("Load failed", loadingType = 1)))
        loud.observeOnce(owner) { }
        com.dx.show.idleMain()
        assertEquals("Load failed", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Builds an error entity with code "-1", using msg both as its text and as the message of its
     * exception.
     */
    private fun status(msg: String, loadingType: Int) =
        LoadStatusEntity("-1", msg, IllegalStateException(msg), loadingType)
}
