package com.dx.show.playable

import com.dx.show.loginBySms
import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import app.net.HttpClientFactory
import backend.BackendServer
import backend.EarnRoutes
import com.dx.show.ads.AdService
import com.dx.show.ads.awaitMain
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.foundation.FoundationTestApp
import com.dx.show.ui.activities.PlayableWebViewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The play-and-earn page opens from Mine's card, loads the session's entry and its bridge answers the page. */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = FoundationTestApp::class,
    instrumentedPackages = ["androidx.webkit"],
    shadows = [ShadowWebViewFeature::class, ShadowWebViewCompat::class],
)
class PlayableWebViewTest {
    /**
     * A field initialiser, so each test instance that JUnit creates starts a fresh server.
     */
    private val backend = BackendServer.start()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        System.setProperty(BackendServer.URL_PROPERTY, backend.baseUrl)
        HttpClientFactory.init()
        AdService.server
    }

    @After fun stop() {
        backend.stop()
    }

    /**
     * Runs block on the given dispatcher and polls with awaitMain, limit 25_000, until the
     * Deferred completes. getCompleted then returns the value or rethrows the block's exception.
     */
    private fun <T> onThread(dispatcher: kotlinx.coroutines.CoroutineDispatcher, block: suspend () -> T): T {
        val result = CoroutineScope(dispatcher).async { block() }
        awaitMain(25_000) { result.isCompleted }
        // getCompleted is experimental API in kotlinx.coroutines, hence the opt-in.
        @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
        return result.getCompleted()
    }

    @Test fun pageOpensAndItsBridgeAnswersThePage() {
        // Signed in by SMS, privacy notice acknowledged, the session's play/earn entry loaded.
        val phone = "13800000061"
        val login = loginBySms(backend, phone)
        CacheConfig.privacyNoticeAcknowledged = true
        // Only starts fetching the entry; the URL arrives later through playEarnEntryUrlFlow,
        // which is polled next.
        onThread(Dispatchers.Main) { AuthSessionManager.startPlayEarnEntry() }
        awaitMain(25_000) { AuthSessionManager.playEarnEntryUrlFlow.value != null }
        val entry = AuthSessionManager.playEarnEntryUrlFlow.value!!
        assertTrue(entry.startsWith(EarnRoutes.ENTRY_BASE))

        // Mine's play-and-earn card, tapped on a screen of the app.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // start only records an intent on the host's shadow. Robolectric launches nothing, so the
        // next line builds the activity from that recorded intent.
        PlayableWebViewActivity.start(host)
        val activity = Robolectric.buildActivity(PlayableWebViewActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        // The bridge listener is registered after setup, so this waits for it before anything
        // reads the WebView.
        awaitMain(25_000) { ShadowWebViewCompat.listeners.containsKey("ShowPlayableMessages") }
        val webView = activity.findViewById<WebView>(com.dx.show.R.id.webView)
        assertEquals(entry, shadowOf(webView).lastLoadedUrl)
        // Exactly one document-start script is expected. Its JSON names the same transport as the
        // listener key.
        assertTrue(ShadowWebViewCompat.scripts.single().contains("\"transportName\":\"ShowPlayableMessages\""))

        // The page greets the bridge, then asks for the device info.
        val replies = ArrayList<JSONObject>()
        // Collects each text reply as JSON; binary replies are ignored.
        val page = object : JavaScriptReplyProxy() {
            override fun postMessage(message: String) { replies += JSONObject(message) }
            override fun postMessage(arrayBuffer: ByteArray) {}
        }
        val listener = ShadowWebViewCompat.listeners.getValue("ShowPlayableMessages")
        val origin = Uri.parse("https://play.example")
        // The trailing true is passed as the main-frame flag. The hello's reply carries a session
        // value that the next call must echo.
        listener.onPostMessage(webView, WebMessageCompat("""{"kind":"hello"}"""), origin, true, page)
        // `single` also asserts that the hello produced exactly one reply.
        val session = replies.single().getString("session")
        // The call carries the session from the hello, a method name and one null argument.
        listener.onPostMessage(
            webView, WebMessageCompat("""{"kind":"call","session":"$session","method":"getDeviceInfo","args":[null]}"""),
            origin, true, page,
        )
        // The call is answered asynchronously, so this waits for the second reply.
        awaitMain { replies.size == 2 }
        // The reply's args read as [method, status, result JSON string]. For example
        // ["getDeviceInfo","success","{...}"] gives the result object at index 2.
        val result = replies[1].getJSONArray("args")
        assertEquals("getDeviceInfo", result.getString(0))
        assertEquals("success", result.getString(1))
        val info = JSONObject(result.getString(2))
        // Ties the device info to the account that signed in by SMS.
        assertEquals(login.userId, info.getString("channelUserId"))
        assertTrue(info.getString("deviceid").isNotBlank())
    }
}
