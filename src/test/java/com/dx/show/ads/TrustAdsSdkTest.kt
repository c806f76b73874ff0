/*
 * Runs the ad SDK under Robolectric against a local AdServer whose address is published as a
 * system property before init. Before every test, initSdk builds an activity and initializes the
 * process-wide AdSdk. Because only the first configuration sticks, the lazy AdService.server has
 * to be started before init so its address is the one the SDK keeps. The load helper hands a
 * request and a listener to one of the SDK's loaders, then pumps the main looper through awaitMain
 * until the listener stores an ad or an error. The assertions then read what the server recorded,
 * its ad requests and its reports.
 */
package com.dx.show.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import backend.AdServer
import com.ixlabex.trustads.sdk.api.AdDisplayRequest
import com.ixlabex.trustads.sdk.api.AdError
import com.ixlabex.trustads.sdk.api.AdLoadListener
import com.ixlabex.trustads.sdk.api.AdSdk
import com.ixlabex.trustads.sdk.api.AdShowListener
import com.ixlabex.trustads.sdk.api.CreativeAd
import com.ixlabex.trustads.sdk.api.InitListener
import com.ixlabex.trustads.sdk.api.SdkInitRequest
import com.ixlabex.trustads.sdk.core.CoreAdSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The ad SDK against the ad-service stand-in: init, the waterfall and bidding rules, show and the impression report. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrustAdsSdkTest {
    private lateinit var activity: Activity

    @Before fun initSdk() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Holds true on success or the AdError on failure, so null means the callback has not come
        // yet.
        var result: Any? = null
        // Reading server starts it once and sets the URL property, and this must happen before
        // AdSdk.init reads that property.
        AdService.server
        // The app's own ids (TrustAdsIdentity): the SDK is one per process and keeps the first configuration.
        val request = SdkInitRequest.builder(RuntimeEnvironment.getApplication(), "YOUR_TRUST_ADS_APP_ID", "YOUR_TRUST_ADS_APP_KEY")
            .privacyAuthorized(true).build()
        AdSdk.init(request, object : InitListener {
            override fun onSuccess() { result = true }
            override fun onFailed(error: AdError) { result = error }
        })
        // The init callback is delivered through the main looper, so the test must pump it rather
        // than only wait.
        awaitMain { result != null }
        assertEquals(true, result)
    }

    @Test fun waterfallFallsThroughNoFillAndShowReportsImpression() {
        val ad = load("reward_main") { r, l -> AdSdk.loadRewardVideoAd(r, l) }
        assertEquals("ad_reward_1", ad.creative.adId)
        // The first source had no fill, so the second was asked next, in priority order.
        val asked = AdService.server.adRequests.map { it.get("sourceSlotId").asString }
        // adRequests keeps every request of the run, across tests, so only the last two belong to
        // this load.
        assertEquals(listOf("10000009", "10000001"), asked.takeLast(2))

        var exposed = false
        ad.show(activity, object : AdShowListener {
            override fun onAdShow() {}
            override fun onAdExpose() { exposed = true }
            override fun onAdClicked() {}
            override fun onAdClosed() {}
            override fun onAdShowFailed(error: AdError) {}
        })
        // The impression report is sent asynchronously after the ad is exposed, so the test waits
        // until the server has recorded one for this ad.
        awaitMain { AdService.server.reports.any { it.get("adId").asString == "ad_reward_1" } }
        assertTrue(exposed)
        val report = AdService.server.reports.first { it.get("adId").asString == "ad_reward_1" }
        // The report after show carries event 1, the same value the queue test sees for an
        // impression.
        assertEquals(1, report.get("event").asInt)
        assertEquals("reward_main", report.get("slotId").asString)
    }

    @Test fun biddingSlotTakesTheHighestPrice() {
        val ad = load("feed_main") { r, l -> AdSdk.loadFeedAd(r, l) }
        // The bidding slot returns the candidate with the highest price, not the first one in
        // priority order.
        assertEquals("ad_feed_high", ad.creative.adId)
        // The winning price is carried in fen, here 300.
        assertEquals(300L, ad.bidPriceFen)
    }

    @Test fun splashSlotLoadsItsAd() {
        val ad = load("splash_main") { r, l -> AdSdk.loadSplashAd(r, l) }
        assertEquals("ad_splash", ad.creative.adId)
    }

    /**
     * The start parameter picks which SDK loader runs; the result is an ad, or an AdError that is
     * turned into an AssertionError naming that error.
     */
    private fun load(slotId: String, start: (AdDisplayRequest, AdLoadListener<CreativeAd>) -> Unit): CreativeAd {
        var result: Any? = null
        start(AdDisplayRequest.builder(activity, slotId).build(), object : AdLoadListener<CreativeAd> {
            override fun onAdLoaded(ad: CreativeAd, loadCostMs: Long) { result = ad }
            override fun onAdLoadFailed(error: AdError) { result = error }
        })
        awaitMain { result != null }
        return result as? CreativeAd ?: throw AssertionError("load failed: $result")
    }
}

/** One ad-service stand-in for the whole run: the SDK is a process-wide singleton that keeps its first server. */
internal object AdService {
    /**
     * Lazy, so the server starts and the property is set once per JVM, and every test class that
     * touches AdService.server shares the same instance.
     */
    val server: AdServer by lazy {
        AdServer.start().also { System.setProperty(CoreAdSdk.SERVER_URL_PROPERTY, it.baseUrl) }
    }
}

/** Runs the main looper until [done] holds; the SDK's network work happens on its own threads meanwhile. */
internal fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // Polls every 10 ms and pumps the main looper through idleMain each time; it throws after
    // timeoutMs, 10 s by default.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        com.dx.show.idleMain()
        Thread.sleep(10)
    }
}
