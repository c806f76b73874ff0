/*
 * Drives the SDK's reliable event reporter with a hand-moved clock and scripted network clients to
 * check its retry schedule, parking and persistence. Each reporter sits on a PersistentReportQueue
 * over a MemoryKeyValueStore, so a second reporter built on the same store acts as an app restart.
 * The observer collects retry delays, drop reasons and delivered ids across both reporters, and
 * the assertions read them in order. The clock is the mutable now field, which the test advances
 * before each flush, so due times are decided without real waiting.
 */
package com.dx.show.ads

import android.app.Application
import com.ixlabex.trustads.sdk.api.AdEvent
import com.ixlabex.trustads.sdk.api.AdEventType
import com.ixlabex.trustads.sdk.api.AdSource
import com.ixlabex.trustads.sdk.api.AdType
import com.ixlabex.trustads.sdk.network.NetworkClient
import com.ixlabex.trustads.sdk.network.NetworkResponse
import com.ixlabex.trustads.sdk.reporting.AdReportContext
import com.ixlabex.trustads.sdk.reporting.PersistentReportQueue
import com.ixlabex.trustads.sdk.reporting.ReliableEventReporter
import com.ixlabex.trustads.sdk.reporting.ReportObserver
import com.ixlabex.trustads.sdk.storage.MemoryKeyValueStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The SDK's report queue: retry back-off, parking after the last retry, survival across a restart, and drops. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrustAdsReportQueueTest {
    /**
     * Clock in milliseconds, passed to every reporter as a lambda; only the test moves it, so a
     * retry becomes due exactly when the test advances it far enough.
     */
    private var now = 1_000L
    /**
     * Copy-on-write lists because the observer can be called from the reporter's executor thread
     * while the test thread reads them.
     */
    private val retryDelays = CopyOnWriteArrayList<Long>()
    private val dropped = CopyOnWriteArrayList<String>()
    private val delivered = CopyOnWriteArrayList<String>()
    private val observer = object : ReportObserver {
        override fun onRetry(eventId: String, nextAttempt: Int, delayMs: Long, error: Throwable?) { retryDelays += delayMs }
        override fun onDropped(eventId: String, reason: String) { dropped += reason }
        override fun onDelivered(eventId: String) { delivered += eventId }
    }

    /**
     * Only the store, the clock and the observer are shared between reporters, which is what lets
     * a new instance pick up what an earlier one left queued.
     */
    private fun reporter(store: MemoryKeyValueStore, client: NetworkClient) = ReliableEventReporter(
        "http://ads.test/adreport", client, PersistentReportQueue(store),
        Executors.newSingleThreadScheduledExecutor(), { now }, observer,
    )

    /**
     * Only the ad id differs between reports, and later assertions tell the reports apart by it.
     */
    private fun context(adId: String) = AdReportContext(
        "show_channel", "reward_main", AdType.REWARD_VIDEO, AdSource("INTERNAL", "m", "10000001", 1, 3000),
        adId, "req_1", "ses_1", "0.1.0-java", null, null, null,
    )

    @Test fun failedReportBacksOffParksAndIsResentAfterRestart() {
        val store = MemoryKeyValueStore()
        // Every send is answered with HTTP 503, so every attempt fails and the report walks the
        // whole retry schedule.
        val down = NetworkClient { _, _, _, _, callback -> callback.onSuccess(NetworkResponse(503, "", null)) }
        val first = reporter(store, down)
        first.report(context("ad_1"), AdEvent.builder(AdEventType.IMPRESSION).build())
        // Sent at once and refused: each failure waits 1 s, 3 s, then 5 s, and nothing is resent early.
        now += 999
        // At 999 ms the first 1000 ms wait has not run out, so only the delay scheduled by the
        // immediate failed send has been recorded.
        first.flush()
        assertEquals(1, retryDelays.size)
        // The extra millisecond reaches 1000 ms and makes the retry due; its failure records the
        // 3000 ms wait.
        now += 1
        first.flush()
        now += 3_000
        first.flush()
        // 1000 + 3000 + 5000, so 9000 ms after the report the third retry fails, which is the
        // fourth failure in all.
        now += 5_000
        first.flush()
        assertEquals(listOf(1_000L, 3_000L, 5_000L), retryDelays)
        // The fourth failure parks the report: kept in the store, not retried until the next start.
        assertEquals(1, dropped.size)
        // The park fired onDropped, but the report still counts as pending, so parking is not
        // removal.
        assertEquals(1, first.pendingCount())
        first.shutdown()

        // Keeps each request body, parsed as JSON, so the test can check what was resent.
        val sent = CopyOnWriteArrayList<JSONObject>()
        val up = NetworkClient { _, _, body, _, callback ->
            val json = JSONObject(body)
            sent += json
            // The server refuses ad_2 for good (a business code that is not retried).
            val code = if (json.getString("adId") == "ad_2") 10001 else 0
            // HTTP 200 alone does not settle a report: with body code 0, ad_1 is delivered, and
            // with 10001, ad_2 is dropped.
            callback.onSuccess(NetworkResponse(200, """{"code":$code}""", null))
        }
        // Same store as the first reporter, so the parked ad_1 report is loaded back.
        val restarted = reporter(store, up)
        // start() resends the parked report on the executor thread, so the wait below runs on real
        // time, not on the fake clock.
        restarted.start()
        awaitTrue { delivered.size == 1 }
        assertEquals("ad_1", sent.single().getString("adId"))
        // The impression built in the first reporter arrives in the body as event 1.
        assertEquals(1, sent.single().getInt("event"))

        restarted.report(context("ad_2"), AdEvent.builder(AdEventType.CLICK).build())
        // Two drops in all: the park of ad_1 and the refusal of ad_2.
        awaitTrue { dropped.size == 2 }
        // A report refused by business code leaves the queue, unlike the parked one, which stayed.
        assertEquals(0, restarted.pendingCount())
        assertEquals(1, delivered.size)
        restarted.shutdown()
    }

    /**
     * Polls every 5 ms for up to five seconds of wall time, because delivery runs on the
     * reporter's own thread.
     */
    private fun awaitTrue(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(5)
        }
    }
}
