package com.dx.show.ads

import ads.sdk.TrustAdsIdentity
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.foundation.FoundationTestApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J84: the device identity the app's start asks TrustAdsIdentity for, through the ad SDK and its service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class TrustAdsIdentityTest {
    private fun onMain(block: suspend () -> Unit) {
        val job = CoroutineScope(Dispatchers.Main).launch { block() }
        awaitMain(25_000) { job.isCompleted }
    }

    @Test fun startUpStartsTheSdkAndFixesTheHeaderIdentity() {
        val server = AdService.server
        // A fresh install whose privacy notice has been acknowledged (the SDK is never started before that).
        CacheConfig.requestDeviceId = ""
        CacheConfig.fallbackDeviceId = ""
        CacheConfig.trustAdsOpenId = ""
        CacheConfig.trustAdsZxId = ""
        CacheConfig.privacyNoticeAcknowledged = true
        // What App does once its start-up tasks are done.
        onMain { TrustAdsIdentity.resetIdentity() }
        val openId = TrustAdsIdentity.observeOpenId().value
        assertNotNull(openId)
        assertEquals("YOUR_TRUST_ADS_APP_KEY", server.configRequests.last().get("appKey").asString)

        // The request headers carry that OpenID from now on, kept across starts.
        var headerId: String? = null
        onMain { headerId = TrustAdsIdentity.fetchOpenId() }
        assertEquals(openId, headerId)
        assertEquals(openId, CacheConfig.requestDeviceId)
    }
}
